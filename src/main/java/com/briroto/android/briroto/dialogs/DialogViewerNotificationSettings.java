/*
 * Shows the viewer-notification settings component in a dialog with its all-section visible. It
 * adds only a Done button that closes the dialog, and outside touches do not close it.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.components.ViewerNotificationConfigView;

import androidx.appcompat.app.AlertDialog;

public class DialogViewerNotificationSettings extends DialogBase
{
    public static DialogViewerNotificationSettings newInstance()
    {
        return new DialogViewerNotificationSettings();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflate layout.
        View root_view = inflateView(R.layout.dialog_viewer_notification_settings, false);

        // Make sure the right viewer notification settings section is shown.
        ViewerNotificationConfigView viewerNotificationSettings = root_view.findViewById(R.id.viewer_notification_settings);
        // Forces the all-section of the settings component to show in this dialog.
        viewerNotificationSettings.setShowAllSection(true);

        // Build dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The empty listener still closes the alert, since an alert closes after a button's
        // listener runs.
        builder.setPositiveButton(R.string.done, (dialogInterface, i) -> {
        });
        builder.setView(root_view);
        Dialog alert = builder.create();
        // Unlike the other dialogs here, a touch outside does not close this one.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }
}
