package com.briroto.android.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.map.WearMapControl;
import com.briroto.android.briroto.map.WearMarker;
import com.briroto.android.briroto.partners.projectb.WearProviderService;
import com.briroto.android.briroto.service.NotificationIntentService;
import com.briroto.android.briroto.ui.ActionProgressActivity;
import com.briroto.android.briroto.ui.ConfirmActivity;
import com.briroto.android.briroto.ui.MapViewActivity;
import com.briroto.android.briroto.ui.RecipientActivity;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.wearable.DataLayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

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

    /** The posted notifications with this title whose text has this. */
    private static List<Notification> posted(String title, String text)
    {
        List<Notification> found = new ArrayList<Notification>();
        NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications())
        {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text))
            {
                found.add(notification);
            }
        }
        return found;
    }

    /** The expiry of this share as its watch notification shows it. */
    private static String expiry(GTicket ticket)
    {
        return DateUtils.formatDateTime(RuntimeEnvironment.getApplication(), ticket.getExpireTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }

    /** Runs the watch notifications' action with this title as the watch does, and opens the screen it starts. */
    private static Activity act(Application app, List<Notification> notifications, String action, Class<? extends Activity> screen) throws Exception
    {
        while (null != shadowOf(app).getNextStartedService() || null != shadowOf(app).getNextStartedActivity());
        for (Notification notification : notifications)
        {
            for (Notification.Action button : new Notification.WearableExtender(notification).getActions())
            {
                if (action.equals(button.title.toString()))
                {
                    button.actionIntent.send();
                }
            }
        }
        Robolectric.buildService(NotificationIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Shares.waitFor(() -> null != shadowOf(app).peekNextStartedActivity());
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * The phone comes in reach: the watch's share screen reaches the app's phone end and shows the
     * phone's favorite; picked and confirmed on the watch, the phone sends it. My active share and
     * the friend sharing with me show as notifications on the watch, the one sent from the watch too;
     * +15 on mine adds 15 minutes and its notification shows the new expiry, Expire ends it on the
     * phone and removes its notification. "View" on the friend opens the watch's map.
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
            String active = app.getString(R.string.active_briroto);
            Shares.waitFor(() -> !posted(active, "").isEmpty() && !posted(app.getString(R.string.briroto_from), "Bob").isEmpty());

            ((View)find(watch.getWindow().getDecorView(), "Dana").getParent()).performClick();
            Activity confirm = Robolectric.buildActivity(ConfirmActivity.class, shadowOf(watch).getNextStartedActivity()).setup().get();
            find(confirm.getWindow().getDecorView(), app.getString(R.string.send)).performClick();
            Shares.waitFor(() -> Shares.sentTo("+15550100"));
            assertTrue(confirm.isFinishing());
            Shares.waitFor(() -> 2 == posted(active, "").size());

            long expires = shares.mine.getExpireTime();
            act(app, posted(active, expiry(shares.mine)), app.getString(R.string.plus_fifteen_short), ActionProgressActivity.class);
            Shares.waitFor(() -> shares.mine.getExpireTime() != expires);
            assertEquals(15 * 60000, shares.mine.getExpireTime() - expires, 5000);
            String shown = expiry(shares.mine);
            Shares.waitFor(() -> !posted(active, shown).isEmpty());
            act(app, posted(active, shown), app.getString(R.string.expire), ActionProgressActivity.class);
            Shares.waitFor(() -> !shares.mine.isActive());
            Shares.waitFor(() -> posted(active, shown).isEmpty());

            Activity map = act(app, posted(app.getString(R.string.briroto_from), "Bob"), app.getString(R.string.view_nickname, "Bob"), MapViewActivity.class);
            assertFalse(map.isFinishing());
            DataLayer.unlink();
        }
    }

    /** A watch map marker given a stacking order has it on the map, when made and when changed. */
    @Test
    public void watchMarkerTakesItsStackingOrder()
    {
        // The maps library's side, as the map hands it on: what the marker was made with and given.
        List<Object> given = new ArrayList<Object>();
        zzt made = (zzt)Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class<?>[] {zzt.class},
                (proxy, method, args) -> { given.add(method.getName() + " " + args[0]); return null; });
        BitmapDescriptorFactory.zza((zze)Proxy.newProxyInstance(zze.class.getClassLoader(), new Class<?>[] {zze.class},
                (proxy, method, args) -> ObjectWrapper.wrap(args[0])));
        WearMapControl control = WearMapControl.newInstance(null);
        control.setGoogleMap(new GoogleMap((IGoogleMapDelegate)Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class},
                (proxy, method, args) -> { given.add("zIndex " + ((MarkerOptions)args[0]).getZIndex()); return made; })));
        WearMarker marker = new WearMarker(control);
        marker.setImageResource(R.drawable.marker_64_destination);
        marker.setPosition(47.61, -122.33);
        marker.setZIndex(5);
        marker.applyChanges();
        marker.setZIndex(7);
        marker.applyChanges();
        assertEquals(List.of("zIndex 5.0", "setZIndex 7.0"), given);
    }
}
