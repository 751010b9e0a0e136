/*
 * Shows an explanation dialog whose two buttons report a yes or no answer to a listener, and saves
 * the state of its checkbox as a preference whenever the dialog goes away. newInstance stores the
 * listener in DialogViewModel inside the current activity's ViewModelStore. onCreateDialog fetches
 * the view model from viewModelStoreOwner() under the same key, so the buttons reach the listener
 * only when both calls resolve to the same store. The fragment itself never holds the listener.
 * onDismiss runs after either button and after a cancel, so the preference is written in each of
 * those cases.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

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

public class DialogBatteryWhitelistExplanation extends DialogBase {
    /**
     * Preference key under which onDismiss stores whether the checkbox was ticked.
     */
    public static final String DONT_SHOW_AGAIN_KEY = "dont_show_whitelist_explanation";

    public interface ExplanationResponseListener {
        void onResponse(boolean accepted);
    }

    /**
     * Assigned in onCreateDialog and read in onDismiss, so onDismiss depends on onCreateDialog
     * having run first.
     */
    private CheckBox _checkBox;

    /**
     * Holds the listener in a ViewModel, which outlives recreation of the fragment. onResponse
     * drops the answer when no listener was set, for example when the store reached in
     * onCreateDialog is not the one newInstance filled.
     */
    public static class DialogViewModel extends ViewModel {
        private ExplanationResponseListener _listener;

        public void onResponse(boolean accepted) {
            if (_listener != null) {
                _listener.onResponse(accepted);
            }
        }

        public void setListener(ExplanationResponseListener listener) {
            _listener = listener;
        }
    }

    /**
     * The returned fragment carries no arguments; all state travels through the view model. It
     * returns null only if Assert.fail returns.
     */
    public static DialogBatteryWhitelistExplanation newInstance(ExplanationResponseListener listener) {
        DialogBatteryWhitelistExplanation dialog = new DialogBatteryWhitelistExplanation();

        // the view model lives in the current activity's store
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        // A static nested class has a qualified name, so this branch guards only against the view
        // model class becoming local or anonymous.
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // The key matches the one ViewModelProvider builds by default for a class, so a plain
        // get(DialogViewModel.class) would find this same instance. A second call reuses the
        // existing instance and replaces its listener.
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        viewModel.setListener(listener);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Looks the view model up again under the identical key to recover the listener that
        // newInstance set.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        View dlgView = inflateView(R.layout.dialog_whitelist_explain, true);
        _checkBox = dlgView.findViewById(R.id.checkbox);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dlgView);
        // The negative slot carries the OK label and reports false, while the positive slot,
        // labelled allow, reports true.
        alertDialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int i) {
                viewModel.onResponse(false);
                dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int i) {
                viewModel.onResponse(true);
                dismiss();
            }
        });

        Dialog alertDialog = alertDialogBuilder.create();
        // An outside tap closes the dialog without calling the listener, but onDismiss still saves
        // the checkbox.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Written on every dismissal whichever button was used, so ticking the box and pressing OK
        // still records it.
        G.get().putPref(DONT_SHOW_AGAIN_KEY, _checkBox.isChecked());
        G.get().commitPrefs();
    }
}
