/*
 * Asks the user to confirm deleting a favorite and, on confirmation, removes the ticket given to
 * newInstance from the favorites manager. The ticket travels in a Data object attached to the
 * fragment arguments and is read back only when Delete is pressed.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;

public class DialogDeleteFavorite extends DialogBase
{
    public static DialogDeleteFavorite newInstance(GTicket ticket)
    {
        DialogDeleteFavorite dialog = new DialogDeleteFavorite();
        Bundle args = new Bundle();
        DialogDeleteFavorite.attachFragmentObject(args, new Data(ticket));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Data state = getFragmentObject(Data.class);
                // Without state or ticket the click does nothing and the dialog stays open; a
                // missing manager still dismisses, just without removing anything.
                if (null != state && null != state._ticket)
                {
                    GFavoritesManager manager = G.get().getBriroto().getFavoritesManager();
                    if (null != manager)
                    {
                        manager.removeFavorite(state._ticket);
                    }
                    dismiss();
                }
            }
        });
        builder.setTitle(R.string.favorite_delete_title);
        builder.setMessage(R.string.favorite_delete_message);

        AlertDialog dialog = builder.create();
        // Tapping outside cancels the dialog without deleting anything.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static class Data
    {
        public Data(GTicket ticket)
        {
            _ticket = ticket;
        }
        GTicket _ticket;
    }
}
