package com.briroto.android.briroto.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogBase;
import com.briroto.android.briroto.DialogLowBattery;
import com.briroto.android.briroto.dialogs.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** While a share runs and the battery drops low, coming back to the app shows the low-battery warning. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LowBatteryTest {

    private static AlertDialog top() {
        DialogBase dialog = G.get().getWindowManager().getCurrentDialog();
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static void battery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true));
    }

    @Test
    public void lowBatteryDuringAShareWarnsAndKeepSharingForcesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        battery(80);
        try (MainScreen s = MainScreen.launch()) {
            top().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the tour's intro: not now
            s.idle();
            s.activity.findViewById(R.id.quick_share_fab).performClick();
            s.idle();
            top().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // quick share sends at once
            for (int i = 0; i < 40 && G.get().getBriroto().getHistoryManager().getTickets().length() == 0; i++) {
                s.idle();
            }
            assertTrue(G.get().getBriroto().getHistoryManager().getTickets().at(0).isActive());
            G.get().getWindowManager().getCurrentDialog().dismiss(); // the send progress
            s.idle();

            battery(20);
            s.idle();
            assertFalse(G.get().getBriroto().getBatteryManager().isBatteryOk());
            // the user leaves the app and comes back to it
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(s.activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(s.activity);
            s.idle();

            // it shows under the what's-new dialog this resume also brings
            android.app.AlertDialog warning = (android.app.AlertDialog) s.activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof DialogLowBattery).map(f -> ((DialogLowBattery) f).getDialog()).findFirst().get();
            assertTrue(warning.isShowing());
            assertEquals(s.activity.getString(R.string.ui_dialog_low_battery_message),
                    ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // keep sharing
            s.idle();
            assertTrue(G.get().getBriroto().getBatteryManager().isBatteryForce());
        }
    }
}
