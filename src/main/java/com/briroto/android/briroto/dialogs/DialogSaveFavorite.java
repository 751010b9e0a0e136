/*
 * Shows a dialog that names a ticket and saves it as a new favorite, optionally also creating a
 * desktop shortcut for it. newInstance places the ticket and listener into a DialogViewModel in
 * the current activity's ViewModelStore under the class's default key. onCreateDialog reads them
 * back through viewModelStoreOwner(), so both must reach the same store, and a second newInstance
 * call before the dialog is built replaces the first call's values. A text watcher enables the
 * save button only for a non-blank trimmed name. The click handler then stores the name, adds the
 * favorite, may create the shortcut, notifies the listener and closes the dialog.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;

import androidx.appcompat.app.AlertDialog;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Assert;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;

public class DialogSaveFavorite extends DialogBase implements TextWatcher
{
    /**
     * Receives the trimmed name after the favorite was added and any shortcut was requested.
     */
    public interface SaveFavoriteListener
    {
        void saveComplete(String name);
    }

    /**
     * Carries the ticket and listener from newInstance to onCreateDialog; the fragment itself
     * holds no copies.
     */
    public static class DialogViewModel extends ViewModel
    {
        private SaveFavoriteListener _listener;
        private GTicket _ticket;

        public void setTicket(GTicket ticket)
        {
            _ticket = ticket;
        }

        public void setListener(SaveFavoriteListener listener)
        {
            _listener = listener;
        }

        /**
         * When no listener was set, the notification is dropped; the save itself is unaffected.
         */
        public void saveComplete(String name)
        {
            if (null != _listener)
            {
                _listener.saveComplete(name);
            }
        }
    }

    /**
     * The fragment is returned without arguments; its inputs exist only in the shared view model.
     */
    public static DialogSaveFavorite newInstance(GTicket ticket, SaveFavoriteListener listener)
    {
        DialogSaveFavorite frag = new DialogSaveFavorite();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        // Shared view model, stored under the default key of its class
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity);
        // getQualifiedName is null only for local or anonymous classes; the nested DialogViewModel
        // has a name, so this branch is a guard.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null)
        {
            DialogViewModel model = (DialogViewModel)viewModelProvider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            model.setTicket(ticket);
            model.setListener(listener);
            return frag;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // This needs the same store that newInstance used; a different one yields a new model with
        // a null ticket, which leaves the field empty and makes the save click do nothing.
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

        final View view = inflateView(R.layout.dialog_save_favorite, true);
        final EditText editText = view.findViewById(R.id.edit_name);
        // The watcher is attached before setText, so the initial text triggers updateButton while
        // getDialog() is still null; that is why updateButton in this class checks each lookup for
        // null.
        editText.addTextChangedListener(this);
        // With no ticket the field starts empty, so the save button starts disabled once the
        // dialog shows.
        editText.setText(model._ticket != null ? Helpers.safeTrim(model._ticket.getName()) : "");

        View checkCreateShortcut = view.findViewById(R.id.check_desktop_shortcut);
        // The checkbox is hidden when H.canCreateDesktopShortcut() is false, but the click handler
        // reads its checked state either way.
        H.setVisibility(checkCreateShortcut, H.canCreateDesktopShortcut() ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.save_favorite_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                if (null != model._ticket)
                {
                    // Trimmed as in updateButton, so the saved name matches what enabled the
                    // button: "  Work " is saved as "Work".
                    String name = ((EditText)getDialog().findViewById(R.id.edit_name)).getText().toString().trim();
                    GFavoritesManager manager = G.get().getBriroto().getFavoritesManager();
                    // Without a favorites manager nothing is added and the ticket keeps its old
                    // name, but the shortcut step and the listener below still run with the typed
                    // name.
                    if (manager != null)
                    {
                        model._ticket.setName(name);
                        manager.addFavorite(model._ticket);
                    }

                    CheckBox checkBox = getDialog().findViewById(R.id.check_desktop_shortcut);
                    if (checkBox.isChecked())
                    {
                        // This passes both the ticket and the trimmed name; when the manager was
                        // present, the ticket already carries that name.
                        H.createDesktopShortcut(model._ticket, name);
                    }

                    model.saveComplete(name);
                    // The keyboard is hidden before dismissing, because the window asked for it to
                    // be visible when the dialog opened.
                    G.get().hideKeyboard(DialogSaveFavorite.this);
                    dismiss();
                }
            }
        });
        builder.setTitle(R.string.save_favorite_title);
        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Opens the soft keyboard as the dialog appears, so the name can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onStart()
    {
        // super.onStart shows the dialog and creates its buttons; the earlier call from setText
        // came before any button existed, so the button state is set here.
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

    private void updateButton()
    {
        // Each lookup is checked because this also runs from afterTextChanged during
        // onCreateDialog, before the dialog exists. For example, "  " trims to "" and disables
        // saving, while "x" enables it.
        AlertDialog dialog = Helpers.tryCast(getDialog(), AlertDialog.class);
        if (dialog != null)
        {
            EditText editText = getDialog().findViewById(R.id.edit_name);
            if (editText != null)
            {
                String str = editText.getText().toString().trim();
                View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null)
                {
                    button.setEnabled(!Helpers.isEmpty(str));
                }
            }
        }
    }
}
