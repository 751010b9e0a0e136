/*
 * Shows a notification's title and body as a dialog, with optional action and cancel buttons. An
 * empty title falls back to a default string. The action button appears only when the notification
 * has an action and a non-empty URL, and it opens that URL with a VIEW intent. The negative button
 * appears only when the cancel text is non-empty.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GNotification;

public class DialogMotd extends DialogBase
{
    public static class Data
    {
        public Data(GNotification notification)
        {
            _notification = notification;
        }

        GNotification _notification;
    }

    public static DialogMotd newInstance(GNotification notification)
    {
        DialogMotd f = new DialogMotd();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(notification));
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Data obj = getFragmentObject(Data.class);

        // Without Data there is nothing to show, so no dialog is built.
        if (obj == null)
        {
            return null;
        }

        String title = obj._notification.getTitle();
        String message = obj._notification.getBody();
        String secondary = obj._notification.getCancelText();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Helpers.isEmpty(title) ? getString(R.string.ui_dialog_motd_title) : title);
        builder.setMessage(message);
        // hasAction alone is not enough; an empty action URL also suppresses the button.
        if (obj._notification.hasAction() && !Helpers.isEmpty(obj._notification.getActionUrl()))
        {
            builder.setPositiveButton(obj._notification.getActionText(), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Data obj = getFragmentObject(Data.class);
                    if (obj != null)
                    {
                        String url = obj._notification.getActionUrl();
                        // The action string is the standard view action, so the system picks an
                        // app that can open the parsed URL.
                        getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    }
                    dismiss();
                }
            });
        }
        if (!Helpers.isEmpty(secondary))
        {
            builder.setNegativeButton(secondary, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Touching outside closes the dialog, which matters when neither optional button was
        // added.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
