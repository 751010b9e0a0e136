package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentSettings;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.notifications.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The rules a share's length rests on: the configurator's timer, the server's maximum and expiry. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareRulesTest {

    /** Taps the configurator's ring timer at this angle (radians clockwise from 3 o'clock) and returns the length shown. */
    private static String tapTimer(MainScreen s, double angle) throws InterruptedException {
        View timer = s.activity.findViewById(R.id.circle_timer);
        float r = Math.min(timer.getWidth(), timer.getHeight()) * 0.4f;
        float x = timer.getWidth() / 2f + (float) (r * Math.cos(angle)), y = timer.getHeight() / 2f + (float) (r * Math.sin(angle));
        long t = SystemClock.uptimeMillis();
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        s.idle();
        return ((TextView) s.activity.findViewById(R.id.text_duration)).getText().toString();
    }

    /** A new share lasts 30 minutes; the timer runs up to 12 hours, and the ring's end goes back to a check-in. */
    @Test
    public void timerRunsFromCheckInToTwelveHours() throws Exception {
        try (MainScreen s = Screens.open()) {
            Screens.tap(s, R.id.g_button);
            Screens.tap(s, s.activity.getString(R.string.share_location));
            String shareFor = s.activity.getString(R.string.share_for) + " ";
            assertEquals(shareFor + "30 " + s.activity.getString(R.string.min_short), ((TextView) s.activity.findViewById(R.id.text_duration)).getText().toString());
            assertEquals(shareFor + "1 hour", tapTimer(s, Math.PI)); // half the ring is the first hour
            assertEquals(shareFor + "12 hours", tapTimer(s, 5.7)); // past the last tick
            assertEquals(s.activity.getString(R.string.timer_check_in), tapTimer(s, 6.1)); // near the ring's start
        }
    }

    /** +15 on a share already as long as the server allows leaves it at that length. */
    @Test
    public void extensionStopsAtTheServersMaximum() throws Exception {
        try (MainScreen s = Screens.open()) {
            long max = G.get().getBriroto().getConfig().getMaximumTicketDuration();
            GTicket share = BrirotoFactory.createTicket(max, "On my way", null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
            G.get().getBriroto().sendTicket(share);
            Screens.waitFor(s, () -> share.getId() != null);
            long expires = share.getExpireTime();
            assertTrue(share.extend(15 * 60000));
            s.idle();
            assertEquals(expires, share.getExpireTime(), 60000);
        }
    }

    /** A proximity alert counts as arrival only near the destination; with "expire on arrival" set, arriving ends the share. */
    @Test
    public void arrivalNearTheDestinationEndsTheShareWhenSet() throws Exception {
        try (MainScreen s = Screens.open()) {
            FragmentSettings.applyExpireOnArrival(true);
            GTicket share = BrirotoFactory.createTicket(3600000, "On my way", BrirotoFactory.createPlace(47.6097, -122.3422, "Pike Market"));
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
            G.get().getBriroto().sendTicket(share);
            Screens.waitFor(s, () -> share.getId() != null);

            Screens.arriveAt(s, 47.70, -122.34); // 10 km off: the alert is not believed
            assertTrue(share.isActive());
            Screens.arriveAt(s, 47.6097, -122.3422);
            Screens.waitFor(s, () -> !share.isActive());
        }
    }

    /** A share past its expiry is no longer active and its ongoing notification goes away. */
    @Test
    public void expiredShareLeavesTheOngoingNotification() throws Exception {
        try (MainScreen s = Screens.open()) {
            ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, Screens.startedNotificationService(false)).create();
            GTicket share = BrirotoFactory.createTicket(10000, "On my way", null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
            G.get().getBriroto().sendTicket(share);
            Screens.waitFor(s, () -> share.getId() != null && share.isActive());
            assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null && !shadowOf(service.get()).isForegroundStopped());

            // Expiry reads the wall clock, the expire timer runs on the looper's (here ten times faster); fired early it is not
            // set again, and the watchdog left stops at the next post. So the wall clock passes the end before the looper runs on.
            Thread.sleep(Math.max(0, share.getExpireTime() - System.currentTimeMillis() + 500));
            Screens.waitFor(s, () -> !share.isActive());
            Screens.waitFor(s, () -> shadowOf(service.get()).isForegroundStopped());
        }
    }
}
