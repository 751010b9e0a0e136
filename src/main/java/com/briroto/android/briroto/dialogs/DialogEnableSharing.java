/*
 * Asks the user to turn on location sharing and, when they accept, updates the configuration and
 * notifies a listener supplied by the caller. The listener travels through an activity-scoped view
 * model set by newInstance. The click handler therefore reaches it through viewModelStoreOwner()
 * instead of a fragment field.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.api.GConfig;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/*
 * Asks user to enable location sharing configuration
 */
public class DialogEnableSharing extends DialogBase
{
    public interface EnableSharingListener {
        void sharingEnabled();
    }

    /**
     * Forwarding wrapper. sharingEnabled does nothing when no listener was set, so newInstance
     * accepts a null listener.
     */
    public static class DialogViewModel extends ViewModel {
        public void setListener(EnableSharingListener listener) {
            _listener = listener;
        }

        public void sharingEnabled() {
            if (_listener != null) {
                _listener.sharingEnabled();
            }
        }

        private EnableSharingListener _listener;
    }

    public static DialogEnableSharing newInstance(EnableSharingListener listener)
    {

        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            // Default-key lookup shared with the click handler; a later newInstance replaces the
            // listener stored here.
            DialogViewModel viewModel = (DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass);
            viewModel.setListener(listener);

            DialogEnableSharing dialog = new DialogEnableSharing();
            return dialog;
        }

        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    // Fragment methods

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // create builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // configure buttons
        builder.setPositiveButton(R.string.enable_sharing_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // With no config, nothing is changed and no listener is called, yet the
                // builder-set button still closes the dialog.
                GConfig config = G.get().getBriroto().getConfig();
                if (null != config) {
                    // Sharing is switched on first, so the listener runs only after the setting
                    // has been applied.
                    config.allowLocationSharing(true);

                    ViewModelStoreOwner owner = viewModelStoreOwner();
                    ViewModelProvider provider = new ViewModelProvider(owner);
                    KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                    String canonicalName = kClass.getQualifiedName();
                    if (canonicalName != null) {
                        ((DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass)).sharingEnabled();
                        dismiss();
                    } else {
                        Assert.fail("Local and anonymous classes can not be ViewModels");
                    }
                }
            }
        });

        // add content
        builder.setTitle(R.string.enable_sharing_title);
        builder.setMessage(R.string.enable_sharing_prompt);

        // create dialog
        Dialog dialog = builder.create();
        // No negative button is set, so tapping outside is the other way to close the dialog.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
