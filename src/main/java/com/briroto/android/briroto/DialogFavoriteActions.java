/*
 * Presents a custom-view menu of delete, rename and create-shortcut actions for a favorite and
 * forwards the chosen one to the FavoriteActionListener given to newInstance. Each button calls
 * its listener method first and then dismisses the dialog. The shortcut row is hidden when
 * H.canCreateDesktopShortcut returns false.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class DialogFavoriteActions extends DialogBase
{
    public static DialogFavoriteActions newInstance(FavoriteActionListener listener)
    {
        DialogFavoriteActions dialog = new DialogFavoriteActions();
        Bundle args = new Bundle();
        DialogFavoriteActions.attachFragmentObject(args, new Data(listener));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Read once and captured as final by the three click handlers below; they dereference
        // state and its listener without a check, so newInstance needs a non-null listener.
        final Data state = getFragmentObject(Data.class);
        View customView = inflateView(R.layout.view_dialog_favorite_actions, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (false == H.canCreateDesktopShortcut())
        {
            // GONE removes the row from the layout; its click listener is still set below but
            // cannot be tapped.
            customView.findViewById(R.id.shortcut).setVisibility(View.GONE);
        }

        customView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                state._listener.deleteFavorite();

                DialogFavoriteActions.this.dismiss();
            }
        });
        customView.findViewById(R.id.rename).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                state._listener.renameFavorite();

                DialogFavoriteActions.this.dismiss();
            }
        });
        customView.findViewById(R.id.shortcut).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                state._listener.createShortcut();

                DialogFavoriteActions.this.dismiss();
            }
        });
        builder.setView(customView);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface FavoriteActionListener
    {
        void deleteFavorite();
        void renameFavorite();
        void createShortcut();
    }

    public static class Data
    {
        public Data(FavoriteActionListener listener)
        {
            _listener = listener;
        }
        FavoriteActionListener _listener;
    }
}
