package com.briroto.android.briroto.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.RemoteConfigManager;
import com.briroto.android.briroto.dialogs.DialogUpgradeRequired;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.google.firebase.remoteconfig.RemoteConsole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** A required version above this build, published remotely, stops the app with the update prompt. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForcedUpdateTest {

    @After
    public void unpublish() {
        RemoteConsole.clear();
    }

    @Test
    public void newerRequiredVersionShowsTheUpdatePromptThatCannotBeLeft() throws Exception {
        RemoteConsole.publish(RemoteConfigManager.REQUIRED_VERSION_CODE, "999999");
        try (MainScreen screen = MainScreen.launch()) {
            assertTrue(G.get().isUpdateRequired());
            // it waits under the tour's first dialog, and cannot be cancelled
            DialogUpgradeRequired prompt = (DialogUpgradeRequired) screen.activity.getSupportFragmentManager().getFragments()
                    .stream().filter(f -> f instanceof DialogUpgradeRequired).findFirst().get();
            assertTrue(prompt.getDialog().isShowing());
            assertFalse(prompt.isCancelable());
        }
    }
}
