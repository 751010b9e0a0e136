package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.components.ViewerNotificationConfigView;

import unnamed.bo2;
import unnamed.i6;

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
        // Shows the full settings section.
        viewerNotificationSettings.setShowAllSection(true);

        // Build dialog.
        bo2 builder = new bo2(getActivity());
        // The Done handler is empty and does nothing itself.
        builder.v(R.string.done, (dialogInterface, i) -> {
        });
        ((i6)builder.c).r = root_view;
        Dialog alert = builder.c();
        // Unlike the other dialogs here, a touch outside does not close it.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }
}
