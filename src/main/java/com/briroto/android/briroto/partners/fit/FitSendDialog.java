/*
 * Shows a list of contacts that the user's location can be sent to. Favourites come first, then
 * history tickets that are not favourites and started within the last two days. onCreate loads the
 * tickets into _tickets and records where each group ends. It then builds either an empty-state
 * label or a list box whose item ids are positions in _tickets. Tapping an item passes the
 * matching ticket to the app's confirm-send dialog, and onDestroy empties and releases the list.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.GTicketPrivate;
import com.samsung.android.sdk.cup.ScupLabel;
import com.samsung.android.sdk.cup.ScupListBox;

/**
 * The send dialog allowing the selection of a friend to send to
 */

public class FitSendDialog extends FitDialogBase
{
	private final FitApp _fitApp;
	private final Context _context;
	/**
	 * Holds the favourites first, then the recent non-favourites. Each list item id equals its
	 * index here.
	 */
	private GVector<GTicket> _tickets;
    /**
     * These are exclusive end positions in _tickets that decide which icon each row gets.
     */
    private int _favEndIndex = 0;
    private int _recentEndIndex = 0;
    private int _callLogEndIndex = 0;

	public FitSendDialog(Context context, FitApp fitApp)
	{
		super(context, 3);
		_fitApp = fitApp;
		_context = context;
	}

    private void loadContacts()
    {
        GFavoritesManager gFavoritesManager = G.get().getBriroto().getFavoritesManager();
        GHistoryManager gHistoryManager = G.get().getBriroto().getHistoryManager();
        GVector<GTicket> nonFavoritedTickets = new GVector<GTicket>();
        // Each history ticket is compared with every favourite, so the cost grows with history
        // size times favourites count.
        for (GTicket gTicket : gHistoryManager.getTickets()) {
            boolean isFavorite = false;
            for (GTicket favorite : gFavoritesManager.getFavorites()) {
                if (favorite.isEqual(gTicket)) {
                    isFavorite = true;
                    break;
                }
            }

            if (!isFavorite) {
                // 172,800,000 ms is 48 × 3,600,000 ms, which is two days.
                long twoDaysMillis = 172800000;
                long twoDaysAgo = G.get().getBriroto().getTime() - twoDaysMillis;
                // Only tickets that started strictly after that cutoff, measured on the Briroto
                // clock, are kept.
                if (gTicket.getStartTime() > twoDaysAgo) {
                    nonFavoritedTickets.add(gTicket);
                }
            }
        }

        // The capacity is set to the combined size of both groups before they are filled.
        _tickets = new GVector<GTicket>(gFavoritesManager.getFavorites().length() + nonFavoritedTickets.length());
        for (GTicket favorite : gFavoritesManager.getFavorites()) {
            _tickets.add(favorite);
        }
        // Recorded after the favourites are added, so positions below this value are favourites.
        _favEndIndex = _tickets.length();
        for (GTicket callLogTicket : nonFavoritedTickets) {
            _tickets.add(callLogTicket);
        }
        // Both later boundaries equal the total length, so every non-favourite row falls below
        // _recentEndIndex and gets the history icon.
        _recentEndIndex = _tickets.length();
        _callLogEndIndex = _tickets.length();
    }

	private void showContactList()
	{
		// A null or empty list shows only a full-size "no favourites" label, and no title or list
		// box.
		if (_tickets == null || _tickets.length() == 0) {
			ScupLabel title = new ScupLabel(this);
			title.setWidth(-1);
			title.setHeight(-1);
			title.setAlignment(240);
			title.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
			title.setTextSize(9);
			title.setText(_context.getString(R.string.fit_no_favorites));
			title.show();
		} else {
            setTitle(_context.getString(R.string.fit_send_location_to)+":");
            setTitleTextColor(_context.getResources().getColor(R.color.fit_title_color));
            setTitleTransparencyEnabled(true);
			ScupListBox list = new ScupListBox(this);
			list.setWidth(-1);
			list.setHeight(-1);
			list.setItemBackgroundColor(new int[] {NORMAL_BG, PRESSED_BG});
			list.setItemMainTextSize(8);
			list.setItemSubTextColor(_context.getResources().getColor(R.color.fit_title_color));
			for (int i = 0; i < _tickets.length(); i++) {
				GTicketPrivate ticket = (GTicketPrivate)_tickets.at(i);
				// The row title is the ticket name if it is not null, else the first invite's
				// name. The subtitle is always the first invite's name, so each ticket needs at
				// least one invite.
				list.addItem(i, ticket.getName() != null ? ticket.getName() : ticket.getInvites().at(0).getName());
				list.setItemSubText(i, ticket.getInvites().at(0).getName());
				list.setItemButtonType(i, 6);
				if (i < _favEndIndex) {
					// The same icon is given in all six slots, so the button looks the same in
					// each of its states.
					list.setItemButtonImage(i, new int[]{R.drawable.ic_fit_list_favorites,
							R.drawable.ic_fit_list_favorites,
							R.drawable.ic_fit_list_favorites,
							R.drawable.ic_fit_list_favorites,
							R.drawable.ic_fit_list_favorites,
							R.drawable.ic_fit_list_favorites});
				} else if (i < _recentEndIndex) {
					list.setItemButtonImage(i, new int[]{R.drawable.ic_fit_list_history,
							R.drawable.ic_fit_list_history,
							R.drawable.ic_fit_list_history,
							R.drawable.ic_fit_list_history,
							R.drawable.ic_fit_list_history,
							R.drawable.ic_fit_list_history});
				} else if (i < _callLogEndIndex) {
					list.setItemButtonImage(i, new int[]{R.drawable.ic_fit_list_call,
							R.drawable.ic_fit_list_call,
							R.drawable.ic_fit_list_call,
							R.drawable.ic_fit_list_call,
							R.drawable.ic_fit_list_call,
							R.drawable.ic_fit_list_call});
				}
            }

			list.setItemClickListener(new ScupListBox.ItemClickListener() {
				@Override
				public void onClick(ScupListBox listBox, int itemId, int index, boolean state) {
					// Relies on itemId matching the index used in addItem.
					GTicketPrivate ticket = (GTicketPrivate)_tickets.at(itemId);
					_fitApp.showConfirmSendDialog(ticket);
				}
			});

			list.show();
		}
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();

		setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

		loadContacts();
		showContactList();

		showBackButton(_context, _fitApp);

		_fitApp._dialogList.add(this);
	}

	@Override
	protected void onDestroy()
	{
		// Emptied and set to null when the dialog is destroyed; showContactList treats null the
		// same as an empty list.
		if (_tickets != null) {
			_tickets.clear();
			_tickets = null;
		}
		super.onDestroy();
	}
}
