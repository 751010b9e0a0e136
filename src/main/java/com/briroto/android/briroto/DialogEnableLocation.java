/*
 * Prompts the user, at most once per process, to open the system location settings when the device
 * has location providers but none is switched on. queueDialogIfNeeded makes that decision and
 * queues the dialog on the app's window manager. Creating the fragment records an error event
 * named location_disabled, and the positive button starts the location settings intent and
 * dismisses. The static flag _shownPromopt is shared by all calls and is set just before queuing.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.briroto.android.briroto.localytics.LocalyticsScreenEvent;
import com.briroto.android.briroto.partners.gogo.GogoExtension;
import com.briroto.android.lib.Debug;

public class DialogEnableLocation extends DialogBase
{
    public static DialogEnableLocation newInstance()
    {
        DialogEnableLocation dialog = new DialogEnableLocation();
        Bundle args = new Bundle();
        DialogEnableLocation.attachFragmentObject(args, new Data());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LocalyticsScreenEvent.instance().postError("location_disabled");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.send_from_map_menu, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getActivity().startActivity(H.getLocationSettingsIntent());
                dismiss();
            }
        });
        builder.setTitle(R.string.enable_location_title);
        builder.setMessage(R.string.enable_location_promopt_message);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static boolean queueDialogIfNeeded(Context context)
    {
        // Has anyone seen the dialog this application yet?
        if (false == _shownPromopt)
        {
            // Ugly hacky gogo integration.
            GogoExtension extension = GogoExtension.instance();
            // The prompt is skipped entirely when the partner extension exists and reports itself
            // available.
            boolean isGogoAvailable = ((null != extension) && (extension.isAvailable()));
            if (false == isGogoAvailable)
            {
                // Check if the system can handle the intent.
                // If it's choked from some reason it wouldn't handle our setting.
                G app = G.get();
                Intent locationSettingsIntent = H.getLocationSettingsIntent();
                // Only prompts when some activity can handle the settings intent, since the
                // positive button would otherwise have nowhere to go.
                if (H.isActivityIntentAvailable(locationSettingsIntent))
                {
                    // Test the system's services.
                    try
                    {
                        H.BuiltInSupport providers = H.getBuiltInSupport(context);
                        // Worked case: GPS present but off and network absent gives gpsAvailable
                        // true and both enabled flags false, so the dialog is queued; if either
                        // provider is enabled, or neither exists, it returns false.
                        if ((true == providers._gpsAvailable) ||
                            (true == providers._networkAvailable))
                        {
                            if ((false == providers._gpsEnabled) &&
                                (false == providers._networkEnabled))
                            {
                                // Set before queuing, so later calls return false even if the
                                // queued dialog is never shown.
                                _shownPromopt = true;
                                app.getWindowManager().queueDialog(newInstance());
                                return true;
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        // Any failure while probing providers is logged and treated as no prompt
                        // needed; the flag stays false, so a later call may try again.
                        Debug.ex(t, false);
                    }
                }
            }
        }

        return false;
    }

    public static class Data
    {
    }

    /**
     * Static, so it lasts for the life of the process and starts false again after a restart.
     */
    private static boolean _shownPromopt = false;
}
