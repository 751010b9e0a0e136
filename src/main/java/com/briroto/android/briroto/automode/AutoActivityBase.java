/*
 * Base for the auto-mode screens: it makes the window full screen, marks auto mode on each resume,
 * and when the auto link goes off it sends the user back to the main Briroto activity.
 */
package com.briroto.android.briroto.automode;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.briroto.android.briroto.ActivityBase;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.partners.AutoState;

public class AutoActivityBase extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onAutoLinkOff() {
        super.onAutoLinkOff();

        final Intent intent = new Intent(this, Briroto.class);

        // Returns to the main Briroto activity and clears the auto screens stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK goes with CLEAR_TOP so the main activity comes forward and the auto screens
        // above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to any auto screen sets auto mode on again.
        AutoState.getInstance().setAutoMode(true);
    }
}
