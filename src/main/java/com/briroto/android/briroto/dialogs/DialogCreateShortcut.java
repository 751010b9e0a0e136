/*
 * Asks for a name and creates a desktop shortcut for a ticket, which newInstance stores in an
 * activity-scoped view model rather than in the fragment. onCreateDialog reads the ticket back,
 * prefills the field with the ticket's name and listens for edits. Each edit, and onStart, runs
 * updateButton, which enables Create only while the trimmed name is non-empty. Clicking Create
 * builds the shortcut, hides the keyboard and dismisses.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.Helpers;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogCreateShortcut extends DialogBase implements TextWatcher
{
    public static class DialogViewModel extends ViewModel {
        public static GTicket getTicket(DialogViewModel viewModel) {
            return viewModel._ticket;
        }

        public void setTicket(GTicket ticket) {
            _ticket = ticket;
        }

        private GTicket _ticket;
    }

    public static DialogCreateShortcut newInstance(GTicket ticket)
    {
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            // Uses the same key as ViewModelProvider's default for this class, so onCreateDialog
            // finds this instance when its owner shares the activity's store. A newer call
            // replaces the stored ticket.
            DialogViewModel viewModel = (DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass);
            viewModel.setTicket(ticket);

            DialogCreateShortcut dialog = new DialogCreateShortcut();
            return dialog;
        }

        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            final DialogViewModel viewModel = (DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass);
            View content = inflateView(R.layout.dialog_create_shortcut, true);

            TextView editName = (EditText) content.findViewById(R.id.edit_name);
            // The name is set before the watcher is added, so filling the field does not call
            // updateButton. updateButton needs getDialog(), and there is no dialog yet during
            // onCreateDialog.
            editName.setText(Helpers.safeStr(H.getTicketName(DialogViewModel.getTicket(viewModel))));
            editName.addTextChangedListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setPositiveButton(R.string.create_shortcut_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // With no ticket nothing is created; the builder-set button still closes the
                    // dialog.
                    if (DialogViewModel.getTicket(viewModel) != null) {
                        // Reads the field through getDialog() and trims it, so " Trip " becomes
                        // "Trip".
                        EditText edit = (EditText) getDialog().findViewById(R.id.edit_name);
                        String name = edit.getText().toString().trim();
                        H.createDesktopShortcut(DialogViewModel.getTicket(viewModel), name);

                        // Close keyboard if it is open.
                        G.get().hideKeyboard(DialogCreateShortcut.this);

                        DialogCreateShortcut.this.dismiss();
                    }
                }
            });

            builder.setTitle(R.string.create_shortcut_title);
            builder.setView(content);

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            // Shows the soft keyboard as soon as the dialog opens so the name can be edited at
            // once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            return dialog;
        }

        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public void onStart()
    {
        // The button exists only after super.onStart has shown the dialog, so updateButton must
        // follow it to set the initial state from the prefilled name.
        super.onStart();
        updateButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // do not care about this event.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // do not care about this event.
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        updateButton();
    }

    /**
     * Called on every edit. A name made only of spaces trims to empty and disables the positive
     * button.
     */
    private void updateButton()
    {
        Dialog dialog = getDialog();
        EditText edit = dialog.findViewById(R.id.edit_name);
        String name = edit.getText().toString().trim();
        AlertDialog d = (AlertDialog)dialog;
        d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!Helpers.isEmpty(name));
    }
}
