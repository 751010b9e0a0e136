package com.briroto.android.briroto.partners.fit;

import android.content.Context;
import android.view.ViewGroup;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.GVector;
import com.samsung.android.sdk.cup.ScupLabel;
import com.samsung.android.sdk.cup.ScupListBox;

/**
 * Lists received users who have an active briroto. Tapping a row opens that briroto.
 */
public class FitReceivedBrirotoListDialog extends FitDialogBase {

    private final FitApp _fitApp;
    private final Context _context;

    public FitReceivedBrirotoListDialog(Context context, FitApp fitApp) {
        super(context, 1);
        _fitApp = fitApp;
        _context = context;
    }

    private void showReceivedBrirotoList() {
        // Configure list box
        final ScupListBox list = new ScupListBox(this);
        list.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        list.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        list.setItemMainTextSize(7);
        list.setItemSubTextSize(5);
        int[] color = new int[]{NORMAL_BG, PRESSED_BG};
        list.setItemBackgroundColor(color);
        list.setItemSubTextColor(_context.getResources().getColor(R.color.fit_title_color));

        // Add items to scup list box
        int index = 0;
        GUserManager manager = G.get().getBriroto().getUserManager();
        Iterable<GUser> users = manager.getStandaloneUsers();
        final GVector <GTicket> active_tickets = new GVector<GTicket>();
        for (GUser user : users) {
            // If user has active briroto, show in list
            GTicket ticket = user.getActive();
            if (null != ticket && ticket.isActive()) {
                // Add to list of active tickets, and store internal reference
                active_tickets.add(ticket);

                // Add to list
                list.addItem(index, user.getNickname());

                // Determine remaining time string for friend
                long now = G.get().getBriroto().getTime();
                // For example, 5,400,000 ms remaining gives hoursLeft 1 and minsLeft 30. An
                // expired ticket gives zero or negative values, and both parts are skipped.
                long remainingDuration = ticket.getExpireTime() - now;
                int hoursLeft = (int)(remainingDuration / (1000 * 60 * 60));
                // Total minutes modulo 60, so 90 minutes gives 30.
                int minsLeft = (int)(remainingDuration / (1000 * 60)) % 60;

                StringBuilder sb = new StringBuilder();
                // Under one minute remaining, only the remaining text is shown.
                if (hoursLeft > 0) {
                    sb.append(hoursLeft).append(" ").append(hoursLeft > 1 ? _context.getString(R.string.timer_hours) : _context.getString(R.string.timer_hour)).append(" ");
                }
                if (minsLeft > 0) {
                    sb.append(minsLeft).append(" ").append(minsLeft > 1 ? _context.getString(R.string.timer_minutes) : _context.getString(R.string.timer_minute)).append(" ");
                }
                // Lowercased because it follows the numbers in the same phrase.
                sb.append(_context.getString(R.string.history_text_remaining).toLowerCase());

                // Add active ticket remaining text
                list.setItemSubText(index, sb.toString());

                index++;
            }
        }

        // Open the selected briroto
        list.setItemClickListener(new ScupListBox.ItemClickListener() {
            @Override
            public void onClick(ScupListBox scupListBox, int i, int i2, boolean b) {
                // i is used as the row index into active_tickets.
                GTicket ticket = active_tickets.at(i);
                _fitApp.showReceivedBrirotoDialog(ticket);
            }
        });

        // Either add the items, or add a "no received glympses" label
        if (active_tickets.length() == 0) {
            // Add "no users" label
            ScupLabel label = new ScupLabel(this);
            label.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            label.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            label.setAlignment(240);
            label.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
            label.setTextSize(9);
            label.setText(_context.getString(R.string.fit_no_received_glympses));
            label.show();
        }
        else {
            list.show();
        }
    }

    @Override
    protected void onDestroy() {
        // No additional code needed
        super.onDestroy();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Main view layout configuration
        setWidgetAlignment(3);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

        // Set title properties
        setTitle(_context.getString(R.string.fit_select_received));
        setTitleBackgroundColor(_context.getResources().getColor(R.color.fit_title_bg));
        setTitleTextColor(_context.getResources().getColor(R.color.fit_title_color));

        // Show received briroto list
        showReceivedBrirotoList();

        // Main view widgets
        showBackButton(_context, _fitApp);

        // Add to list of dialogs
        _fitApp._dialogList.add(this);
    }
}
