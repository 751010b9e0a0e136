package com.briroto.android.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.automode.ActivityAutoMain;
import com.briroto.android.briroto.partners.ford.FordService;
import com.smartdevicelink.HeadUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Car mode: the phone's own car screens, started when a car links. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CarModeTest
{
    /** The next activity started from the app, or from the given screen, of the given class. */
    private static Intent started(Activity from, String name)
    {
        for (Intent next; null != (next = (null == from) ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : shadowOf(from).getNextStartedActivity()); )
        {
            if (next.getComponent().getClassName().endsWith(name))
            {
                return next;
            }
        }
        return null;
    }

    private static Activity open(Intent intent) throws Exception
    {
        assertNotNull(intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Activity press(Activity screen, int button, String next) throws Exception
    {
        screen.findViewById(button).performClick();
        return open(started(screen, next));
    }

    private static LinearLayout tickets(Activity screen)
    {
        return screen.findViewById(R.id.horizontalLayout);
    }

    /**
     * A car links (the SYNC head unit stand-in opens the app): car mode starts; its favorites show
     * the favorite and send it, its history shows my share, and its map opens.
     */
    @Test
    public void carLinkOpensCarModeThatSendsFavorite() throws Exception
    {
        try (Shares shares = new Shares())
        {
            Robolectric.buildService(FordService.class).create().startCommand(0, 1);
            HeadUnit.get().openApp();
            Intent[] main = new Intent[1];
            Shares.waitFor(() -> null != (main[0] = started(null, ".ActivityAutoMain")));
            Activity home = open(main[0]);
            assertTrue(home instanceof ActivityAutoMain);

            Activity history = press(home, R.id.button_history, ".ActivityAutoHistory");
            assertTrue(tickets(history).getChildCount() > 0);

            press(home, R.id.button_map, ".ActivityAutoMap");

            Activity favorites = press(home, R.id.button_favorites, ".ActivityAutoFavorites");
            assertEquals(1, tickets(favorites).getChildCount());
            tickets(favorites).getChildAt(0).performClick();
            Activity send = open(started(favorites, ".ActivityAutoTicketSend"));
            View button = send.findViewById(R.id.ticket_send_button);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            Shares.waitFor(() -> Shares.sentTo("+15550100"));
            assertTrue(send.isFinishing());
        }
    }
}
