/*
 * Shows a dialog for editing the signed-in user's own nickname and reports to a listener when the
 * user confirms. newInstance writes the listener and a sending flag into a DialogViewModel taken
 * from the current activity's store. onCreateDialog reads that model back through
 * viewModelStoreOwner() under the same key. It uses the flag to pick the confirm button's label.
 * On confirm, the trimmed text is saved as the nickname, then the model forwards the event to the
 * listener.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;

import androidx.appcompat.app.AlertDialog;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Assert;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;

public class DialogSetNickname extends DialogBase
{
    public interface SetNicknameListener
    {
        void onSetNicknameSend();
    }


    /**
     * Call before the dialog is shown: onCreateDialog reads the flag from the model that this call
     * fills. The listener lives in the ViewModel, not in the fragment, so it outlasts the fragment
     * being rebuilt.
     */
    public static DialogSetNickname newInstance(SetNicknameListener listener, boolean is_sending)
    {
        final DialogSetNickname prompt = new DialogSetNickname();

        // Obtain the dialog's view model from the current activity's store.
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        // The key is the provider's default-key prefix plus the class's qualified name. Repeated
        // calls on the same store therefore hand back the same model instance.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        // A Kotlin class has no qualified name only when it is local or anonymous. The nested
        // static DialogViewModel has one, so this branch returns null only in that case.
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel dialogModel = (DialogViewModel)provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        dialogModel.setListener(listener);
        dialogModel.setIsSending(is_sending);

        return prompt;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflate layout.
        View root_view = inflateView(R.layout.dialog_set_nickname, true);

        // Load the current nickname.
        GUserManager userMgr = G.get().getBriroto().getUserManager();
        // If there is no user manager or no self user, the field starts empty and nothing is
        // preloaded.
        if (userMgr != null)
        {
            GUser usr = userMgr.getSelf();
            if (usr != null)
            {
                EditText edit = root_view.findViewById(R.id.edit_name);
                edit.setText(Helpers.safeStr(usr.getNickname()));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.set_nickname_title);
        builder.setView(root_view);

        // Obtain the dialog's view model from the owner's store.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel dialogModel = (DialogViewModel)provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        // The label depends on the sending flag: true gives set_nickname_button, false gives
        // save_favorite_button.
        builder.setPositiveButton(DialogViewModel.isSending(dialogModel) ? R.string.set_nickname_button : R.string.save_favorite_button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                GUserManager userMgr = G.get().getBriroto().getUserManager();
                if (userMgr != null)
                {
                    GUser usr = userMgr.getSelf();
                    if (usr != null)
                    {
                        // The field is looked up through getDialog() when the click happens.
                        // Surrounding spaces are trimmed, so "  Ann " is saved as "Ann".
                        EditText edit = (EditText)getDialog().findViewById(R.id.edit_name);
                        if (edit != null)
                        {
                            usr.setNickname(edit.getText().toString().trim());
                        }
                    }
                }

                // The listener is told even when no user or field was found to save into.
                dialogModel.onSetNicknameSend();

                dismiss();
            }
        });

        Dialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }


    /**
     * Holds the listener and the sending flag for the dialog, so they outlive the fragment being
     * rebuilt.
     */
    public static class DialogViewModel extends ViewModel
    {
        private boolean _isSending;
        private SetNicknameListener _listener;

        public static boolean isSending(DialogViewModel instance) {
            return instance._isSending;
        }

        /**
         * With no listener set, confirming only saves the nickname.
         */
        public void onSetNicknameSend() {
            if (_listener != null)
                _listener.onSetNicknameSend();
        }

        public void setIsSending(boolean isSending) {
            _isSending = isSending;
        }

        public void setListener(SetNicknameListener listener) {
            _listener = listener;
        }
    }
}
