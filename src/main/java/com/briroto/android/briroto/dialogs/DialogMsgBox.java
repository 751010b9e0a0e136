/*
 * Shows a message box with up to three buttons and reports which one closed it. newInstance fills
 * a DialogViewModel in the current activity's ViewModel store. onCreateDialog and onDismiss fetch
 * the model again under the same key. Each button click records an action code in the model, and
 * onDismiss uses that code to decide whether the listener still needs a call. Because the store
 * keeps one model per key, each newInstance call overwrites the content of any box created
 * earlier.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.Helpers;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogMsgBox extends DialogBase {
    /**
     * The action codes are 0 when the box closed without a button, 1 for positive, 2 for negative
     * and 3 for neutral. Returning true makes the button handler call dismiss().
     */
    public interface MsgBoxListener {
        boolean onAction(DialogMsgBox dialog, int action);
    }

    /**
     * Holds the box content and listener outside the fragment, so the fragment itself carries no
     * arguments.
     */
    public static class DialogViewModel extends ViewModel {
        private String _title;
        private String _message;
        private String _button1;
        private String _button2;
        private String _button3;
        private boolean _monospaceFont;
        /**
         * Stays 0 until a button handler sets it, which lets onDismiss tell button closes from
         * other closes.
         */
        private int _action;
        private MsgBoxListener _listener;

        /**
         * Returns false when no listener is set, so the button handlers do not call dismiss()
         * themselves.
         */
        public boolean onAction(DialogMsgBox dialog, int action) {
            if (_listener != null) {
                return _listener.onAction(dialog, action);
            }
            return false;
        }

        public void setTitle(String title) {
            _title = title;
        }

        public void setMessage(String message) {
            _message = message;
        }

        public void setButton1(String button1) {
            _button1 = button1;
        }

        public void setButton2(String button2) {
            _button2 = button2;
        }

        public void setButton3(String button3) {
            _button3 = button3;
        }

        public void setMonospaceFont(boolean monospaceFont) {
            _monospaceFont = monospaceFont;
        }

        public void setListener(MsgBoxListener listener) {
            _listener = listener;
        }

        public void setAction(int action) {
            _action = action;
        }
    }

    /**
     * Passes null as the third button, which leaves out the neutral button.
     */
    public static DialogMsgBox newInstance(String title, String message, String button1, String button2, boolean monospace, final MsgBoxListener listener) {
        return newInstance(title, message, button1, button2, null, monospace, listener);
    }

    public static DialogMsgBox newInstance(String title, String message, String button1, String button2, String button3, boolean monospace, final MsgBoxListener listener) {
        final DialogMsgBox dialog = new DialogMsgBox();

        // The view model lives in the current activity's store
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // This key is the default key that ViewModelProvider.get(Class) builds, so it names the
        // same entry that a plain get(DialogViewModel.class) would return.
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        viewModel.setTitle(title);
        viewModel.setMessage(message);
        viewModel.setButton1(button1);
        viewModel.setButton2(button2);
        viewModel.setButton3(button3);
        viewModel.setMonospaceFont(monospace);
        viewModel.setListener(listener);
        // Resetting to 0 stops an action left over from an earlier box from suppressing this box's
        // dismiss callback.
        viewModel.setAction(0);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the model under the same key that newInstance used to fill it.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog.Builder params = builder;

        // A null or empty label leaves that button out entirely.
        if (Helpers.isEmpty(viewModel._button1) == false) {
            params.setPositiveButton(viewModel._button1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    viewModel._action = 1;
                    // For example, tapping the button labelled with _button2 stores 2 and calls
                    // the listener with 2. It dismisses only if the listener returns true.
                    if (viewModel.onAction(DialogMsgBox.this, viewModel._action)) {
                        dismiss();
                    }
                }
            });
        }
        if (Helpers.isEmpty(viewModel._button2) == false) {
            params.setNegativeButton(viewModel._button2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    viewModel._action = 2;
                    if (viewModel.onAction(DialogMsgBox.this, viewModel._action)) {
                        dismiss();
                    }
                }
            });
        }
        if (Helpers.isEmpty(viewModel._button3) == false) {
            params.setNeutralButton(viewModel._button3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    viewModel._action = 3;
                    if (viewModel.onAction(DialogMsgBox.this, viewModel._action)) {
                        dismiss();
                    }
                }
            });
        }
        if (Helpers.isEmpty(viewModel._title) == false) {
            params.setTitle(viewModel._title);
        }

        // The message is set even when it is empty, unlike the title and buttons.
        params.setMessage(viewModel._message);

        Dialog dialog = builder.create();
        // A touch outside cancels the box. That close reaches onDismiss with the action still 0.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        // make sure onAction is fired in the event of
        // something other than the ok or cancel buttons
        // being clicked for dismissing this dialog.
        if (viewModel._action == 0) {
            // For example, a back press leaves _action at 0, so the listener receives
            // onAction(this, 0). After button 2 was tapped, _action is 2 and the listener is not
            // called a second time.
            viewModel.onAction(this, viewModel._action);
        }
    }
}
