package com.briroto.android.briroto.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.notifications.NotificationService;
import com.briroto.android.briroto.notifications.PermissionsRequiredNotification;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Tapping the permission notification brings the app forward and asks for the permissions it names. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionPromptTest {

    @Test
    public void notificationTapAsksForTheMissingPermission() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            screen.idle();
            // the map's own location prompt comes first: denied
            assertEquals(1, answerPrompts(screen, false));
            Robolectric.buildService(NotificationService.class).create();
            new PermissionsRequiredNotification(NotificationService._service, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            NotificationManager notifications = (NotificationManager) screen.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = shadowOf(notifications).getAllNotifications().get(shadowOf(notifications).size() - 1);

            // the app is running: the tap reaches it as a new intent
            screen.activity.onNewIntent(shadowOf(shown.contentIntent).getSavedIntent());
            screen.idle();
            assertEquals(1, answerPrompts(screen, true));

            // once granted, a second tap asks nothing
            screen.activity.onNewIntent(shadowOf(shown.contentIntent).getSavedIntent());
            screen.idle();
            assertEquals(0, answerPrompts(screen, true));
        }
    }

    /** Answers the system permission prompts the app has opened; gives how many there were. */
    private static int answerPrompts(MainScreen screen, boolean allow) throws Exception {
        int count = 0;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null || !DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
                continue;
            }
            DexterActivity prompt = Robolectric.buildActivity(DexterActivity.class, next).setup().get();
            String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            }
            int[] results = new int[asked.length];
            java.util.Arrays.fill(results, allow ? 0 : -1);
            prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked, results);
            screen.idle();
            count++;
        }
        return count;
    }
}
