/*
 * Builds a dialog that lists the tickets in the history manager that are active. Each row shows
 * the ticket's name, or its first invite's name, with two counts: invites ever viewed and invites
 * viewed in the last five minutes. Tapping a row passes the ticket to the FitApp. When no ticket
 * is active, a label with an empty-state message is shown instead of the list. onCreate sets the
 * title and colours, builds the list, adds the back button, and then registers the dialog in the
 * app's dialog list.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.GTicketPrivate;
import com.samsung.android.sdk.cup.ScupLabel;
import com.samsung.android.sdk.cup.ScupListBox;

public class FitActiveBrirotoListDialog extends FitDialogBase
{
    public FitActiveBrirotoListDialog(Context context, FitApp fitApp)
    {
        super(context, 4);

        _fitApp = fitApp;
        _context = context;
    }

    private void showActiveBrirotoList()
    {
        ScupListBox listBox		= new ScupListBox(this);
        listBox.setWidth(-1);
        listBox.setHeight(-1);
        listBox.setItemMainTextSize(7.0f);
        listBox.setItemSubTextSize(5.0f);
        listBox.setItemBackgroundColor(new int[] { NORMAL_BG, PRESSED_BG });
        listBox.setItemSubTextColor(_context.getResources().getColor(R.color.fit_title_color));

        Iterable<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();

        // Tickets are added here in the same order as the rows, since both advance only for active
        // tickets, so a row position indexes its ticket in this vector.
        final GVector<GTicket> actives = new GVector<GTicket>();
        int itemPosition = 0;
        for(GTicket ticket : tickets)
        {
            if(!ticket.isActive())
            {
                continue;
            }
            actives.add(ticket);

            GTicketPrivate ticketPrivate = (GTicketPrivate)ticket;

            String brirotoName = ticketPrivate.getName();
            // A ticket without its own name falls back to its first invite's name, so a nameless
            // ticket must have at least one invite.
            if(brirotoName == null)
            {
                GInvite invite = ticket.getInvites().at(0);
                brirotoName = invite.getName();
            }

            listBox.addItem(itemPosition, brirotoName);

            // Views within the last five minutes count as recent.
            long cutoff = G.get().getBriroto().getTime() - 300000L;

            // Both counts restart for each ticket and cover only that ticket's invites.
            int viewedCount = 0;
            int recentlyViewedCount = 0;

            for (GInvite invite : ticketPrivate.getInvites())
            {
            	long lastTime = invite.getLastViewTime();
            	// A last view time of zero or less counts as never viewed. For example, with the
            	// cutoff at now minus 300000 ms, a view two minutes ago counts in both totals, and
            	// a view ten minutes ago counts only in viewedCount.
            	if (lastTime > 0)
                {
                    viewedCount++;
                }
            	if (lastTime > cutoff)
                {
                    recentlyViewedCount++;
                }
            }

            String subText = viewedCount + " " + _context.getString(R.string.common_watched) + ", " + recentlyViewedCount + " " + _context.getString(R.string.common_watched_recent);
            listBox.setItemSubText(itemPosition, subText);

            itemPosition++;
        }

        listBox.setItemClickListener(new ScupListBox.ItemClickListener() {
			public void onClick(ScupListBox listBox, int tabIndex, int itemIndex, boolean state) {
				GTicket ticket = actives.at(tabIndex);
                _fitApp.showActiveBrirotoDialog(ticket);
			}
        });

        // The list is filled even when it has no rows, but only one of the two widgets is shown.
        if(actives.length() == 0)
        {
            ScupLabel emptyLabel	= new ScupLabel(this);
            emptyLabel.setWidth(-1);
            emptyLabel.setHeight(-1);
            emptyLabel.setAlignment(240);
            emptyLabel.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
            emptyLabel.setTextSize(9.0f);

            String title = _context.getResources().getString(R.string.viewers_title_empty);
            emptyLabel.setText(title);
            emptyLabel.show();
        }
        else
        {
            listBox.show();
        }
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();
        setWidgetAlignment(3);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

        String title = _context.getResources().getString(R.string.fit_select_a_briroto);
        setTitle(title);

        setTitleBackgroundColor(_context.getResources().getColor(R.color.fit_title_bg));
        setTitleTextColor(_context.getResources().getColor(R.color.fit_title_color));

        showActiveBrirotoList();
        showBackButton(_context, _fitApp);

        // Registration comes last, after the widgets and the back button exist; the back listener
        // removes the dialog from this same list.
        _fitApp._dialogList.add(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private final Context _context;
    private final FitApp _fitApp;
}
