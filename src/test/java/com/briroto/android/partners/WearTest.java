package com.briroto.android.partners;

import static org.junit.Assert.assertEquals;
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
import com.briroto.android.briroto.partners.projectb.WearProviderService;
import com.briroto.android.briroto.service.NotificationIntentService;
import com.briroto.android.briroto.ui.ActionProgressActivity;
import com.briroto.android.briroto.ui.ConfirmActivity;
import com.briroto.android.briroto.ui.RecipientActivity;
import com.google.android.gms.wearable.DataLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The watch companion, linked to the app's phone end over the Wearable data layer. */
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

    /** Runs the watch notification's action (0 Expire, 1 +15) as the watch does, through its progress screen. */
    private static void act(Application app, int action) throws Exception
    {
        while (null != shadowOf(app).getNextStartedService() || null != shadowOf(app).getNextStartedActivity());
        new Notification.WearableExtender(posted(app.getString(R.string.active_briroto))).getActions().get(action).actionIntent.send();
        Robolectric.buildService(NotificationIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Shares.waitFor(() -> null != shadowOf(app).peekNextStartedActivity());
        Robolectric.buildActivity(ActionProgressActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * The phone comes in reach: the watch's share screen reaches the app's phone end and shows the
     * phone's favorite; picked and confirmed on the watch, the phone sends it. My active share and
     * the friend sharing with me show as notifications on the watch; +15 on mine adds 15 minutes,
     * Expire ends it on the phone.
     */
    @Test
    public void watchGetsRecipientsSendsOneAndShowsNotifications() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        try (Shares shares = new Shares())
        {
            DataLayer.link(WearProviderService.class.getName());
            Activity watch = Robolectric.buildActivity(RecipientActivity.class).setup().get();
            Shares.waitFor(() -> null != find(watch.getWindow().getDecorView(), "Dana"));
            Shares.waitFor(() -> null != posted(app.getString(R.string.active_briroto)) && null != posted(app.getString(R.string.briroto_from)));
            assertTrue(posted(app.getString(R.string.briroto_from)).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Bob"));

            ((View)find(watch.getWindow().getDecorView(), "Dana").getParent()).performClick();
            Activity confirm = Robolectric.buildActivity(ConfirmActivity.class, shadowOf(watch).getNextStartedActivity()).setup().get();
            find(confirm.getWindow().getDecorView(), app.getString(R.string.send)).performClick();
            Shares.waitFor(() -> Shares.sentTo("+15550100"));
            assertTrue(confirm.isFinishing());

            long expires = shares.mine.getExpireTime();
            act(app, 1);
            Shares.waitFor(() -> shares.mine.getExpireTime() != expires);
            assertEquals(15 * 60000, shares.mine.getExpireTime() - expires, 5000);
            act(app, 0);
            Shares.waitFor(() -> !shares.mine.isActive());
            DataLayer.unlink();
        }
    }
}
