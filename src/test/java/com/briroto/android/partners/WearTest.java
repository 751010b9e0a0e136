package com.briroto.android.partners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.service.NotificationIntentService;
import com.briroto.android.briroto.ui.ActionProgressActivity;
import com.briroto.android.briroto.ui.ConfirmActivity;
import com.briroto.android.briroto.ui.RecipientActivity;
import com.briroto.devices.WearPhoneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The watch companion, linked to the phone over the Wearable data layer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WearTest
{
    /** The shown text view under this view whose text has this, or null. */
    private static View find(View view, String text)
    {
        if (view instanceof TextView && view.isShown() && ((TextView)view).getText().toString().contains(text))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
        {
            View found = find(((ViewGroup)view).getChildAt(i), text);
            if (null != found)
            {
                return found;
            }
        }
        return null;
    }

    /** The posted notification with this title, or null. */
    private static Notification posted(String title)
    {
        NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications())
        {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE))))
            {
                return notification;
            }
        }
        return null;
    }

    /**
     * The watch's share screen links to the phone and shows the phone's favorite; picked and
     * confirmed on the watch, the phone sends it. My active share and the friend sharing with me
     * show as notifications on the watch; Expire on mine ends it on the phone.
     */
    @Test
    public void watchGetsRecipientsSendsOneAndShowsNotifications() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        try (Shares shares = new Shares())
        {
            WearPhoneStandIn phone = new WearPhoneStandIn(app);
            phone.connect();
            Activity watch = Robolectric.buildActivity(RecipientActivity.class).setup().get();
            Shares.waitFor(() -> null != find(watch.getWindow().getDecorView(), "Dana"));
            Shares.waitFor(() -> null != posted(app.getString(R.string.active_briroto)) && null != posted(app.getString(R.string.briroto_from)));
            assertTrue(posted(app.getString(R.string.briroto_from)).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Bob"));

            ((View)find(watch.getWindow().getDecorView(), "Dana").getParent()).performClick();
            Activity confirm = Robolectric.buildActivity(ConfirmActivity.class, shadowOf(watch).getNextStartedActivity()).setup().get();
            find(confirm.getWindow().getDecorView(), app.getString(R.string.send)).performClick();
            Shares.waitFor(() -> Shares.sentTo("+15550100"));
            assertTrue(confirm.isFinishing());

            // Expire on my share's notification on the watch ends the share on the phone.
            while (null != shadowOf(app).getNextStartedService() || null != shadowOf(app).getNextStartedActivity());
            new Notification.WearableExtender(posted(app.getString(R.string.active_briroto))).getActions().get(0).actionIntent.send();
            Robolectric.buildService(NotificationIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            Shares.waitFor(() -> null != shadowOf(app).peekNextStartedActivity());
            Robolectric.buildActivity(ActionProgressActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            Shares.waitFor(() -> !shares.mine.isActive());
            phone.disconnect();
        }
    }
}
