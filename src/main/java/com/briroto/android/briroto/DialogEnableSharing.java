/*
 * Asks the user to turn on location sharing. Enable switches it on in the app config and then
 * notifies the EnableSharingListener passed to newInstance, which is carried in a Data object in
 * the fragment arguments.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.api.GConfig;

public class DialogEnableSharing extends DialogBase
{
    public static DialogEnableSharing newInstance(EnableSharingListener listener)
    {
        DialogEnableSharing dialog = new DialogEnableSharing();
        Bundle args = new Bundle();
        DialogEnableSharing.attachFragmentObject(args, new Data(listener));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                GConfig config = G.get().getBriroto().getConfig();
                // With no config the click neither enables sharing, notifies nor dismisses, so the
                // dialog stays open.
                if (null != config)
                {
                    // Toggle the sharing on.
                    config.allowLocationSharing(true);

                    // Toggle the base UI.
                    Data state = getFragmentObject(Data.class);
                    // The listener is optional; the config is already updated, so a null listener
                    // only skips the caller's UI refresh.
                    if ((null != state) &&
                        (null != state._listener))
                    {
                        state._listener.sharingEnabled();
                    }

                    dismiss();
                }
            }
        });
        builder.setTitle(R.string.enable_sharing_title);
        builder.setMessage(R.string.enable_sharing_message);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Callback that lets the caller update its own UI once sharing is on; it runs inside the
     * click, before dismiss.
     */
    public interface EnableSharingListener
    {
        public void sharingEnabled();
    }

    public static class Data
    {
        public Data(EnableSharingListener listener)
        {
            _listener = listener;
        }

        EnableSharingListener _listener;
    }
}
