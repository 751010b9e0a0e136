/*
 * Shows a dialog that lets the user name a ticket and save it as a favorite, with an optional
 * desktop shortcut. newInstance packs the ticket and listener into a Data object attached to the
 * fragment arguments, and onCreateDialog and the OK handler read it back with getFragmentObject.
 * The dialog registers itself as a TextWatcher on the name field, so each edit runs updateButton,
 * which enables OK only while the trimmed name is non-empty; onStart runs it once to set the first
 * state. Pressing OK renames the ticket and adds it when a favorites manager is available, creates
 * the shortcut if ticked, notifies the listener, hides the keyboard and dismisses.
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
import android.widget.CheckBox;
import android.widget.EditText;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

public class DialogSaveFavorite
    extends DialogBase
    implements TextWatcher
{
    public static DialogSaveFavorite newInstance(GTicket ticket, SaveFavoriteListener listener)
    {
        DialogSaveFavorite dialog = new DialogSaveFavorite();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(ticket, listener));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Data data = getFragmentObject(Data.class);
        // Without Data, onCreateDialog returns no dialog at all.
        if (null == data)
        {
            return null;
        }

        View view = inflateView(R.layout.dialog_save_favorite, true);

        // Add ourselves as a text change listener on the name entry field
        EditText nameField = (EditText)view.findViewById(R.id.text_view);
        // Registering before the field is seeded means the setText below also reaches
        // afterTextChanged.
        nameField.addTextChangedListener(this);

        // Seed with the ticket name
        nameField.setText((null != data._ticket) ? Helpers.safeTrim(((GTicketPrivate)data._ticket).getName()) : "");

        // Only add desktop shortcut option if it's supported
        View desktopView = view.findViewById(R.id.desktop_shortcut);
        // The checkbox is hidden with GONE when shortcuts are unsupported, so it takes no space in
        // the layout.
        H.setVisibility(desktopView, (H.canCreateDesktopShortcut()) ? View.VISIBLE : View.GONE);

        // Set up the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                Data data = getFragmentObject(Data.class);
                // Data is fetched again here rather than captured, so the handler sees what is
                // attached to the fragment now. Without a ticket nothing is saved and the listener
                // is not told.
                if ((null == data) || (null == data._ticket))
                {
                    return;
                }

                // Read the entered name
                EditText view = (EditText)getDialog().findViewById(R.id.text_view);
                // Surrounding spaces are dropped, so "  Home " is saved as "Home". updateButton
                // keeps OK disabled for a blank name, so this is normally non-empty.
                String name = view.getText().toString().trim();

                // Add to the global list of favorites
                GFavoritesManager manager = G.get().getBriroto().getFavoritesManager();
                // The name is written onto the ticket only when a manager exists, but the shortcut
                // below still uses the entered name either way.
                if (null != manager)
                {
                    ((GTicketPrivate)data._ticket).setName(name);
                    manager.addFavorite(data._ticket);
                }

                // Add desktop shortcut
                if (((CheckBox)getDialog().findViewById(R.id.desktop_shortcut)).isChecked())
                {
                    H.createDesktopShortcut(data._ticket, name);
                }

                // The listener is optional and is called only after the favorite and shortcut
                // steps have run.
                if (null != data._listener)
                {
                    data._listener.saveComplete();
                }

                G.get().hideKeyboard(DialogSaveFavorite.this);
                dismiss();
            }
        });

        builder.setTitle(R.string.create_favorite);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // A tap outside closes the dialog without saving.
        dialog.setCanceledOnTouchOutside(true);

        // Show the keyboard when the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Done
        return dialog;
    }

    @Override
    public void onStart()
    {
        // The positive button only exists once super.onStart has shown the AlertDialog, so the
        // first enable state is set after it, not in onCreateDialog.
        super.onStart();

        // Seed OK button state
        updateButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Ignored
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Ignored
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        updateButton();
    }

    private void updateButton()
    {
        // Each lookup is null-checked because this runs from text callbacks that can fire before
        // the dialog, the field or the button exist.
        AlertDialog dialog = Helpers.tryCast(getDialog(), AlertDialog.class);
        if (null != dialog)
        {
            EditText nameField = (EditText)getDialog().findViewById(R.id.text_view);
            if (null != nameField)
            {
                String name = nameField.getText().toString().trim();

                // Enable button if name field is populated
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (null != okButton)
                {
                    okButton.setEnabled(!Helpers.isEmpty(name));
                }
            }
        }
    }

    /**
     * Holds the ticket to save and the optional listener, carried with the fragment through
     * attachFragmentObject.
     */
    public static class Data
    {
        public Data(GTicket ticket, SaveFavoriteListener listener)
        {
            _ticket = ticket;
            _listener = listener;
        }

        GTicket _ticket;
        SaveFavoriteListener _listener;
    }

    /**
     * saveComplete is called after a successful OK, just before the keyboard is hidden and the
     * dialog dismissed.
     */
    interface SaveFavoriteListener
    {
        void saveComplete();
    }
}
