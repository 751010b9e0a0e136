/*
 * Shows a dialog listing the actions for one favorite: delete, edit, rename and create shortcut.
 * The listener and an optional ticket builder are kept in a Data object on the fragment arguments.
 * Each row forwards to the matching FavoriteActionListener method and then dismisses the dialog.
 * The edit row is hidden when there is no builder or ticket, and the shortcut row is hidden when H
 * reports that shortcuts cannot be created.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;

public class DialogFavoriteActions extends DialogBase
{
    //  Construction
    public static DialogFavoriteActions newInstance(FavoriteActionListener listener, TicketBuilder ticketBuilder)
    {
        DialogFavoriteActions fragment = new DialogFavoriteActions();
        Bundle arguments = new Bundle();
        Data data = new Data(listener, ticketBuilder);
        DialogFragmentBase.attachFragmentObject(arguments, data);
        fragment.setArguments(arguments);
        return fragment;
    }

    //  Create
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Load fragment data and create
        final Data data = getFragmentObject(Data.class);
        View contentView = inflateView(R.layout.dialog_favorite_actions, true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Hide/show shortcut option depending on whether we can make a shortcut or not
        boolean canCreateDesktopShortcut = H.canCreateDesktopShortcut();
        // Only visibility changes here. The shortcut click handler is still attached later, but a
        // GONE view receives no clicks.
        if(!canCreateDesktopShortcut){
            contentView.findViewById(R.id.shortcut).setVisibility(View.GONE);
        }

        contentView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so newInstance must be given a
                // non-null listener.
                data._listener.deleteFavorite();
                DialogFavoriteActions.this.dismiss();
            }
        });

        TextView edit = (TextView)contentView.findViewById(R.id.edit);
        // Both checks are needed: a builder whose getTicket returns null also hides the edit row,
        // because its label needs the ticket's name.
        if(data._ticketBuilder == null || data._ticketBuilder.getTicket() == null){
            edit.setVisibility(View.GONE);
        } else {
            // The label is filled with the ticket's name through the edit_1s format string.
            edit.setText(getString(R.string.edit_1s, data._ticketBuilder.getTicket().getName()));
            edit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    data._listener.editFavorite();
                    DialogFavoriteActions.this.dismiss();
                }
            });
        }

        contentView.findViewById(R.id.rename).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                data._listener.renameFavorite();
                DialogFavoriteActions.this.dismiss();
            }
        });

        contentView.findViewById(R.id.shortcut).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                data._listener.createShortcut();
                DialogFavoriteActions.this.dismiss();
            }
        });

        builder.setView(contentView);

        Dialog ret = builder.create();
        ret.setCanceledOnTouchOutside(true);

        return ret;
    }

    //  Data storage/persistence class
    protected static class Data
    {
        /**
         * Both are plain references passed in by newInstance; only _ticketBuilder may be null.
         */
        private FavoriteActionListener _listener;
        private TicketBuilder _ticketBuilder;
        public Data(FavoriteActionListener listener, TicketBuilder builder)
        {
            _listener = listener;
            _ticketBuilder = builder;
        }
    }

    /**
     * Each method is called from its row's click handler, right before the dialog dismisses
     * itself.
     */
    public interface FavoriteActionListener
    {
        void deleteFavorite();
        void editFavorite();
        void renameFavorite();
        void createShortcut();
    }

}
