/*
 * Shows a dialog that lets the user edit a name and then create a desktop shortcut for a ticket.
 * newInstance stores the ticket in a Data object attached to the fragment arguments, and
 * onCreateDialog reads it back to prefill the text field with the ticket's name. The fragment
 * listens to the field itself, so every edit and onStart call updateButton, which enables OK only
 * while the trimmed text is non-empty. On OK the ticket and trimmed name go to
 * H.createDesktopShortcut, the keyboard is hidden and the dialog is dismissed.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

public class DialogCreateShortcut extends DialogBase implements TextWatcher
{
    public static DialogCreateShortcut newInstance(GTicket ticket)
    {
        DialogCreateShortcut dialog = new DialogCreateShortcut();
        Bundle args = new Bundle();
        DialogCreateShortcut.attachFragmentObject(args, new Data(ticket));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // When no Data is attached, no dialog is built and the method returns null.
        Data state = getFragmentObject(Data.class);
        Dialog dialog = null;

        if (null != state)
        {
            View customView = inflateView(R.layout.view_dialog_create_shortcut, true);
            EditText nameField = (EditText)customView.findViewById(R.id.text);
            // The cast requires the ticket passed to newInstance to be a GTicketPrivate; its name
            // goes through Helpers.safeStr before filling the field.
            GTicketPrivate ticketPrivate = (GTicketPrivate)state._ticket;
            nameField.setText(Helpers.safeStr(ticketPrivate.getName()));
            nameField.addTextChangedListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // State is fetched again at click time rather than captured, and the field is
                    // looked up on the live dialog so the edited text is what gets used.
                    Data state = getFragmentObject(Data.class);
                    if (null != state && null != state._ticket)
                    {
                        EditText nameField = (EditText)getDialog().findViewById(R.id.text);
                        String newName = nameField.getText().toString().trim();
                        H.createDesktopShortcut(state._ticket, newName);
                        G.get().hideKeyboard(DialogCreateShortcut.this);
                        dismiss();
                    }
                }
            });
            builder.setTitle(R.string.favorite_create_shortcut_title);
            builder.setView(customView);

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            // Asks for the soft keyboard to be shown when the dialog opens, so the name can be
            // typed at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // AlertDialog buttons are available once the dialog has been created and shown, so the
        // initial enabled state is set here; a prefilled name of only spaces trims to empty and
        // starts the button disabled.
        updateButton();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
        // Intentional Do Nothing
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
        // Intentional Do Nothing
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        updateButton();
    }

    private void updateButton()
    {
        // Returns early when the fragment has no dialog, as happens when onCreateDialog returned
        // null.
        if (null == getDialog())
        {
            return;
        }
        EditText nameField = (EditText)getDialog().findViewById(R.id.text);
        String oldName = nameField.getText().toString().trim();
        AlertDialog d = (AlertDialog)getDialog();
        Button button = d.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(!Helpers.isEmpty(oldName));
    }

    /**
     * Holder put into the fragment arguments that carries the ticket from newInstance to the
     * dialog callbacks.
     */
    public static class Data
    {
        public Data(GTicket ticket)
        {
            _ticket = ticket;
        }

        GTicket _ticket;
    }
}
