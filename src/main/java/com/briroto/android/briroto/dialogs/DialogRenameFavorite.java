/*
 * Shows a one-field dialog that renames a saved favorite ticket and writes the new name back
 * through the favorites manager. newInstance stores the listener, ticket and list index in a
 * DialogViewModel kept in the current activity's ViewModelStore under the class's default key.
 * onCreateDialog fetches that model again through viewModelStoreOwner() and reads those values, so
 * both calls must reach the same store. Because the key is fixed per class, a later newInstance
 * call overwrites the values of an earlier one. The positive button stays disabled while the
 * trimmed name is blank.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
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

public class DialogRenameFavorite extends DialogBase implements TextWatcher
{
    /**
     * Called after a rename click that had a ticket, whether or not a favorites manager was there
     * to store the change.
     */
    public interface RenameFavoriteListener
    {
        void renameComplete();
    }

    /**
     * Carries the dialog's inputs from newInstance to onCreateDialog; the fragment keeps no copies
     * of its own and reads them back from the store each time the dialog is built.
     */
    public static class DialogViewModel extends ViewModel
    {
        private RenameFavoriteListener _listener;
        private GTicket _ticket;
        /**
         * Position passed to updateFavorite together with the ticket; it is stored as given, with
         * no range check here.
         */
        private int _index;

        public void setTicket(GTicket ticket)
        {
            _ticket = ticket;
        }

        public void setIndex(int index)
        {
            _index = index;
        }

        public void setListener(RenameFavoriteListener listener)
        {
            _listener = listener;
        }

        /**
         * With a null listener the rename itself still happens; only the notification is dropped.
         */
        public void renameComplete()
        {
            if (null != _listener)
            {
                _listener.renameComplete();
            }
        }
    }

    /**
     * Returns a fragment with no arguments, since its inputs live only in the shared view model,
     * so show it before calling newInstance again for another favorite.
     */
    public static DialogRenameFavorite newInstance(RenameFavoriteListener listener, GTicket ticket, int index)
    {
        DialogRenameFavorite frag = new DialogRenameFavorite();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        // Shared view model, stored under the default key of its class
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity);
        // KClass.getQualifiedName is null only for local or anonymous classes; DialogViewModel is
        // a named nested class, so the branch below is a guard.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null)
        {
            DialogViewModel model = (DialogViewModel)viewModelProvider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            model.setListener(listener);
            model.setTicket(ticket);
            model.setIndex(index);
            return frag;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // This must resolve to the same ViewModelStore the activity used in newInstance; otherwise
        // a fresh model with a null ticket is created, the field stays empty and the click does
        // nothing.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel model = (DialogViewModel)viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        View view = inflateView(R.layout.dialog_rename_favorite, true);
        // The field is filled before the watcher is attached, because afterTextChanged calls
        // updateButton, which needs getDialog() and its button, and neither exists while
        // onCreateDialog is still running.
        if (null != model._ticket)
        {
            ((EditText)view.findViewById(R.id.edit_name)).setText(Helpers.safeStr(model._ticket.getName()));
        }
        ((EditText)view.findViewById(R.id.edit_name)).addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.rename_favorite_button, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (null != model._ticket)
                {
                    // Trimmed the same way as in updateButton, so "  Home " is saved as "Home",
                    // and a blank name cannot get here while the button is disabled.
                    String name = ((EditText)getDialog().findViewById(R.id.edit_name)).getText().toString().trim();
                    GFavoritesManager manager = G.get().getBriroto().getFavoritesManager();
                    // With no favorites manager the ticket is left unchanged, yet the listener is
                    // still told the rename completed.
                    if (manager != null)
                    {
                        model._ticket.setName(name);
                        manager.updateFavorite(model._ticket, model._index);
                    }
                    model.renameComplete();
                    dismiss();
                }
            }
        });
        builder.setTitle(R.string.rename_favorite_title);
        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart()
    {
        // super.onStart shows the dialog, which is when AlertDialog creates its buttons, so
        // updateButton has to come after it.
        super.onStart();

        updateButton();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        updateButton();
    }

    /**
     * Enables the positive button only for a non-blank name: "a " trims to "a" and enables it,
     * while "   " trims to "" and disables it. The dialog and its button must already exist.
     */
    private void updateButton()
    {
        String str = ((EditText)getDialog().findViewById(R.id.edit_name)).getText().toString().trim();
        AlertDialog alertDialog = (AlertDialog)getDialog();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!Helpers.isEmpty(str));
    }

}
