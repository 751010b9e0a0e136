package com.briroto.android.external;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/** P10: a share sent from the map reaches the analytics stand-in as events and user properties. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnalyticsTest {

    @Test
    public void aQuickShareReachesAnalyticsAsEventsAndUserProperties() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // the first run gives consent, so the main screen starts analytics
        try (MainScreen main = MainScreen.launch()) {
            answer(main, AlertDialog.BUTTON_NEGATIVE); // first-run intro
            main.activity.findViewById(R.id.quick_share_fab).performClick();
            main.idle();
            answer(main, AlertDialog.BUTTON_POSITIVE); // the quick share intro sends at once
            assertTrue(G.get().getBriroto().getHistoryManager().getTickets().at(0).isActive());

            List<String> received = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
                received.add(item.msg); // the stand-in logs each event and user property it is given
            }
            assertTrue(received.toString(), received.contains("event quick_share_first_time Bundle[{sent=true}]"));
            assertTrue(received.toString(), received.contains("event quick_share_sent Bundle[{}]"));
            assertTrue(received.toString(), received.contains("user property total_shares=1"));
        }
    }

    private static void answer(MainScreen main, int button) throws InterruptedException {
        ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(button).performClick();
        main.idle();
    }
}
