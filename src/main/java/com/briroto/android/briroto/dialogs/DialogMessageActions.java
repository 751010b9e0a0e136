/*
 * Shows an edit dialog for one saved message, from either the custom messages manager or the
 * default one, and lets the user delete it or save an edited version. newInstance puts the
 * listener, the message text and the custom flag into a DialogViewModel in the current activity's
 * store. onCreateDialog reads them back through viewModelStoreOwner() under the same key. Both
 * buttons pick a manager by the custom flag, change it, notify the listener through the model and
 * close the dialog. The static call helpers forward to the private delete and replace methods,
 * which reach the managers through G.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GDefaultMessagesManager;
import com.briroto.android.lib.GMessagesManager;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogMessageActions extends DialogBase
{
    /**
     * Forwards to the private method so the button listeners can run it on the given dialog
     * instance.
     */
    public static void callDeleteCustomMessage(DialogMessageActions dialogMessageActions, String message)
    {
        dialogMessageActions.deleteCustomMessage(message);
    }

    /**
     * Matching ignores case and removes only the first match; when nothing matches, the list is
     * left as it is.
     */
    private void deleteCustomMessage(String message)
    {
        GMessagesManager messagesManager = G.get().getBriroto().getMessagesManager();
        GArray<String> messages = messagesManager.getMessages();
        for (int i = 0; i < messages.length(); i++)
        {
            if (messages.at(i).equalsIgnoreCase(message))
            {
                messagesManager.removeMessage(i);
                return;
            }
        }
    }

    /**
     * Same search as the custom case, but on the default messages manager.
     */
    private void deleteDefaultMessage(String message)
    {
        GDefaultMessagesManager defaultManager = G.get().getBriroto().getDefaultMessagesManager();
        GArray<String> messages = defaultManager.getMessages();
        for (int i = 0; i < messages.length(); i++)
        {
            if (messages.at(i).equalsIgnoreCase(message))
            {
                defaultManager.removeMessage(i);
                return;
            }
        }
    }

    public static void callDeleteDefaultMessage(DialogMessageActions dialogMessageActions, String message)
    {
        dialogMessageActions.deleteDefaultMessage(message);
    }

    /**
     * Parameters are kept in the activity-scoped model, not in fragment arguments. A second call
     * overwrites the values of the first because both use the same model key.
     */
    public static DialogMessageActions newInstance(FavoriteActionListener listener, String message, boolean isCustom)
    {
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        // Without a qualified name no key can be built; the assertion fires and no dialog is
        // returned.
        if (null == qualifiedName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
        viewModel.setListener(listener);
        viewModel.setMessage(message);
        viewModel.setIsCustom(isCustom);
        return new DialogMessageActions();
    }

    public static void callReplaceCustomMessage(DialogMessageActions dialogMessageActions, String oldMessage, String newMessage) {
        dialogMessageActions.replaceCustomMessage(oldMessage, newMessage);
    }

    public static void callReplaceDefaultMessage(DialogMessageActions dialogMessageActions, String oldMessage, String newMessage) {
        dialogMessageActions.replaceDefaultMessage(oldMessage, newMessage);
    }

    /**
     * Equal messages are skipped, so saving without an edit does not delete the message and add it
     * again.
     */
    private void replaceCustomMessage(String oldMessage, String newMessage)
    {
        if (Helpers.safeEquals(oldMessage, newMessage))
        {
            return;
        }

        deleteCustomMessage(oldMessage); // first, make sure to delete the existing message

        // and add new one
        G.get().getBriroto().getMessagesManager().addMessage(newMessage);
    }

    /**
     * The same equality check applies, and the default manager does the replacement itself.
     */
    private void replaceDefaultMessage(String oldMessage, String newMessage)
    {
        if (Helpers.safeEquals(oldMessage, newMessage))
        {
            return;
        }

        // replaces the default message in place
        G.get().getBriroto().getDefaultMessagesManager().replaceMessage(oldMessage, newMessage);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // State set by newInstance is visible here only when this owner resolves to the activity's
        // store.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (null == qualifiedName)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        View view = inflateView(R.layout.dialog_message_actions, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Title
        TextView title = view.findViewById(R.id.title);
        // The title is the edit_1s string formatted with the message_title string as its argument.
        title.setText(G.getStr(R.string.edit_1s, G.getStr(R.string.message_title)));

        // Edit message
        final EditText edit = (EditText) view.findViewById(R.id.edit);
        // The field starts with the stored text, which is also the key used to find the message
        // when it is deleted or replaced.
        edit.setText(DialogViewModel.getMessage(viewModel));

        // Handle clicking on a "delete-button".
        View deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The custom flag from newInstance decides which manager loses the message.
                if (DialogViewModel.isCustom(viewModel))
                {
                    callDeleteCustomMessage(DialogMessageActions.this, DialogViewModel.getMessage(viewModel));
                }
                else
                {
                    callDeleteDefaultMessage(DialogMessageActions.this, DialogViewModel.getMessage(viewModel));
                }
                // The listener is notified after the change and before the dialog closes, so it
                // sees the updated list.
                viewModel.messageModified();
                dismiss();
            }
        });

        // Handle clicking on a "save-button".
        View saveButton = view.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (DialogViewModel.isCustom(viewModel))
                {
                    // The edited text is trimmed before the comparison, so added or removed
                    // surrounding spaces alone do not count as a change; text of only spaces
                    // becomes an empty string, and that is passed on as the new message.
                    callReplaceCustomMessage(DialogMessageActions.this, DialogViewModel.getMessage(viewModel), edit.getText().toString().trim());
                }
                else
                {
                    callReplaceDefaultMessage(DialogMessageActions.this, DialogViewModel.getMessage(viewModel), edit.getText().toString().trim());
                }
                viewModel.messageModified();
                dismiss();
            }
        });

        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Holds the listener, the message and the flag between newInstance and the dialog. The static
     * getters read the fields of the given model directly.
     */
    public static class DialogViewModel extends ViewModel
    {
        private FavoriteActionListener _listener;

        public void setListener(FavoriteActionListener listener) { _listener = listener; }

        /**
         * Notifies only when a listener has been set; with none, the change still applies without
         * notice.
         */
        public void messageModified()
        {
            if (null != _listener)
            {
                _listener.messageModified();
            }
        }

        private String _message;
        public static String getMessage(DialogViewModel model) { return model._message; }
        public void setMessage(String message) { _message = message; }

        private boolean _isCustom;
        public static boolean isCustom(DialogViewModel model) { return model._isCustom; }
        public void setIsCustom(boolean isCustom) { _isCustom = isCustom; }
    }

    /**
     * Callback run after a message has been deleted or saved from this dialog.
     */
    public interface FavoriteActionListener
    {
        void messageModified();
    }
}
