/*
 * Asks the user to turn on GPS when the device reports GPS hardware but has it switched off.
 * pushDialogIfNeeded decides whether to show the dialog. newInstance stores the caller's listener
 * in an activity-scoped view model before the fragment is pushed. The positive button looks up
 * that same view model again and forwards onGpsPreferredSend to the listener. The negative button
 * starts the intent from H.getLocationSettingsIntent and never reaches the listener.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.lib.Debug;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;

public class DialogGpsPreferred extends DialogBase {
    public interface GpsPreferredListener {
        void onGpsPreferredSend();
    }

    /**
     * A ViewModel is kept across configuration changes of its owner, so the listener stays
     * reachable after this dialog fragment is recreated.
     */
    public static class DialogViewModel extends ViewModel {
        private GpsPreferredListener _listener;

        public void setListener(GpsPreferredListener listener) {
            _listener = listener;
        }

        public void onGpsPreferredSend() {
            // With no listener set, the send click does nothing beyond dismissing the dialog.
            if (_listener != null) {
                _listener.onGpsPreferredSend();
            }
        }
    }

    public static DialogGpsPreferred newInstance(GpsPreferredListener listener) {
        DialogGpsPreferred dialog = new DialogGpsPreferred();

        // The listener is kept in the view model scoped to the current activity.
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        // The prefix plus the qualified name is the key ViewModelProvider.get(Class) uses by
        // default, so each lookup in this class reaches the same instance per store owner. The
        // qualified name is null only for local or anonymous classes, and DialogViewModel is a
        // named nested class.
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            ((DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass))
                    .setListener(listener);
            return dialog;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    /**
     * Returns true only when a dialog was pushed. It returns false when the settings intent cannot
     * be resolved, when GPS is missing or already enabled, and when the query throws.
     */
    public static boolean pushDialogIfNeeded(Context context, GpsPreferredListener listener) {
        if (H.isActivityIntentAvailable(H.getLocationSettingsIntent())) {
            try {
                H.BuiltInSupport builtIn = H.getBuiltInSupport(context);
                // For example, GPS available and disabled pushes the dialog and returns true,
                // while available and enabled falls through to false.
                if ((builtIn._gpsAvailable) && (!builtIn._gpsEnabled)) {
                    G.get().getWindowManager().pushDialog(newInstance(listener));
                    return true;
                }
            } catch (Throwable t) {
                // Any throwable is logged and treated as no dialog needed.
                Debug.ex(t, false);
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.gps_preferred_button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().startActivity(H.getLocationSettingsIntent());
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.gps_preferred_button_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener set in newInstance is found only if viewModelStoreOwner() yields
                // the same store as the activity used there, because the view model was created in
                // that store.
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                String qualifiedName = modelClass.getQualifiedName();
                if (qualifiedName != null) {
                    ((DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass))
                            .onGpsPreferredSend();
                    dismiss();
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        });
        builder.setTitle(R.string.gps_preferred_title);
        builder.setMessage(R.string.gps_preferred_prompt_kitkat);
        Dialog dialog = builder.create();
        // An outside tap cancels the dialog without calling the listener, since no cancel handler
        // is set.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static class Data {
        private GpsPreferredListener _listener;

        public Data(GpsPreferredListener listener) {
            _listener = listener;
        }
    }
}
