package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

/**
 * Renames a favorite. Save is enabled only while the trimmed name is non-empty, and saving writes
 * the name back through the favorites manager at the stored index.
 */
public class DialogRenameFavorite extends DialogBase implements TextWatcher
{
    interface RenameFavoriteListener
    {
        /**
         * Called after the renaming of a favorite has completed.
         */
        public void renameComplete();
    }

    /**
     * _index is the favorite's position, passed unchanged to updateFavorite.
     */
    public static class Data
    {
        public Data(GTicket ticket, int index, RenameFavoriteListener listener)
        {
            _ticket = ticket;
            _index = index;
            _listener = listener;
        }

        GTicket                 _ticket;
        int                     _index;
        RenameFavoriteListener  _listener;
    }

    public static DialogRenameFavorite newInstance(GTicket ticket, int index, RenameFavoriteListener listener)
    {
        DialogRenameFavorite fragment = new DialogRenameFavorite();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(ticket, index, listener));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Get dialog object.
        Data data = getFragmentObject(Data.class);

        // Create the view and add listeners.
        View view = inflateView(R.layout.dialog_rename_favorite, true);
        // The initial text is set before this dialog registers as text watcher, so updateButton
        // does not run during onCreateDialog, before the dialog exists. Without data the field
        // starts empty and Save starts disabled.
        if (data != null)
        {
            ((EditText) view.findViewById(R.id.name)).setText(Helpers.safeStr(((GTicketPrivate)data._ticket).getName()));
        }
        ((EditText) view.findViewById(R.id.name)).addTextChangedListener(this);

        // Create the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The name is read from getDialog() at click time, not captured when the dialog was built.
        builder.setPositiveButton(R.string.modal_save, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which)
            {
                Data data = getFragmentObject(Data.class);
                // Nothing happens without a ticket. The name is trimmed here, matching the check
                // that enabled Save.
                if ((data != null) && (data._ticket != null))
                {
                    // Get the updated name.
                    String name = ((EditText) getDialog().findViewById(R.id.name)).getText().toString().trim();

                    // Get favorites manager.
                    GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();

                    // We shouldn't really ever get a null favorites manager, but just in case...
                    if (favoritesManager != null)
                    {
                        // Update label and update favorite.
                        ((GTicketPrivate)data._ticket).setName(name);
                        // The ticket's name is set first, so updateFavorite stores the new label
                        // at _index.
                        favoritesManager.updateFavorite(data._ticket, data._index);
                    }

                    // Let the listener know the renaming is done.
                    if (data._listener != null)
                    {
                        // The listener is told even when the favorites manager was null and
                        // nothing was saved.
                        data._listener.renameComplete();
                    }

                    // Close the dialog.
                    DialogRenameFavorite.this.dismiss();
                }
            }
        });
        builder.setTitle(R.string.favorite_rename_title);
        builder.setView(view);

        // Create the dialog.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Called when the dialog is starting.
     */
    @Override
    public void onStart()
    {
        // Allow base to handle first.
        super.onStart();

        // Update the button state.
        updateButton();
    }

    /**
     * Updates the state of the button depending on if it can be clicked or not.
     */
    private void updateButton()
    {
        // Needs the shown dialog and its buttons, so it runs from onStart after super.onStart()
        // and from afterTextChanged. Whitespace-only text counts as empty and disables Save.
        String name = ((EditText) getDialog().findViewById(R.id.name)).getText().toString().trim();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
            .setEnabled(!Helpers.isEmpty(name));
    }

    /**
     * This method is called to notify you that, within s, the count characters beginning at start have just replaced
     * old text that had length before. It is an error to attempt to make changes to s from this callback.
     *
     * @param s       The current text.
     * @param start   The character position the new text was inserted.
     * @param before  The length of the previous text that was replaced.
     * @param count   The length of the new text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * This method is called to notify you that, within s, the count characters beginning at start are about to be
     * replaced by new text with length after. It is an error to attempt to make changes to s from this callback.
     *
     * @param s     The current text.
     * @param start The character position where the replacement starts.
     * @param count The length of the text about to be replaced.
     * @param after The length of the new text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * This method is called to notify you that, somewhere within s, the text has been changed. It is legitimate to make
     * further changes to s from this callback, but be careful not to get yourself into an infinite loop, because any
     * changes you make will cause this method to be called again recursively. (You are not told where the change took
     * place because other afterTextChanged() methods may already have made other changes and invalidated the offsets.
     * But if you need to know here, you can use Spannable.setSpan() in onTextChanged(CharSequence, int, int, int) to
     * mark your place and then look up from here where the span ended up.
     * @param s The text which has just changed.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        // Update the button state.
        updateButton();
    }
}
