/*
 * Shows one saved ticket, picked from the favorites or history list by an index passed in the
 * launch intent, on a full-screen auto-mode screen with buttons that act on it. onCreate resolves
 * the ticket and shows the send button for an inactive ticket, or the expire, update and extend
 * buttons for an active one. Sending goes through startSend, which may push location, sharing, GPS
 * and nickname dialogs in that order; each dialog's callback calls startSend again until doSend
 * runs. Every action ends by finishing the activity, and a send also raises a local broadcast.
 */
package com.briroto.android.briroto.automode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briroto.android.api.GConfig;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.DialogEnableSharing;
import com.briroto.android.briroto.DialogGpsPreferred;
import com.briroto.android.briroto.DialogLocationRequired;
import com.briroto.android.briroto.DialogSetNickname;
import com.briroto.android.briroto.DialogViewers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

public class ActivityAutoTicketSend extends AutoActivityBase {
    /**
     * Action of the local broadcast that doSend sends after a ticket goes out, so listening
     * activities in this process can react.
     */
    public static final String AUTO_TICKET_SENT = "AutoTicketSent";

    /**
     * Intent extra keys carrying a list index; onCreate checks the favorite key first, so if both
     * are present the favorites list wins.
     */
    private static final String HISTORY_ITEM    = "hist_item";
    private static final String FAVORITE_ITEM   = "fav_item";

    /**
     * Set in onCreate only when the index is inside the chosen list; if it stays null the activity
     * finishes at once.
     */
    private GTicket _ticket;
    /**
     * Set when the nickname dialog is pushed, so the next startSend pass goes straight to doSend
     * instead of asking again.
     */
    private boolean _shownNicknameDialog;
    /**
     * Set only when the GPS dialog was actually pushed, so that check runs at most once per
     * activity instance.
     */
    private boolean _shownGpsPreferredDialog;



    /**
     * Opens this screen for the ticket at position idx in the history list; launchFavorite does
     * the same for the favorites list.
     */
    public static void launchHistory(Context context, int idx) {
        final Intent intent = new Intent(context, ActivityAutoTicketSend.class);

        intent.putExtra(HISTORY_ITEM, idx);

        context.startActivity(intent);
    }

    public static void launchFavorite(Context context, int idx) {
        final Intent intent = new Intent(context, ActivityAutoTicketSend.class);

        intent.putExtra(FAVORITE_ITEM, idx);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auto_ticket_send);

        GArray<GTicket> tickets = null;
        int idx;

        final Bundle extras = getIntent().getExtras();

        // When the favorite key is absent the history key is read; if it is absent too,
        // Bundle.getInt returns 0, so the first history ticket is used.
        if (extras.containsKey(FAVORITE_ITEM)) {
            idx = extras.getInt(FAVORITE_ITEM);
            final GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
            if (null != favoritesManager) {
                tickets = favoritesManager.getFavorites();
            }
        } else {
            idx = extras.getInt(HISTORY_ITEM);
            final GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
            if (null != historyManager) {
                tickets = historyManager.getTickets();
            }
        }

        if (null != tickets) {
            // Rejects indexes outside the list, for example idx 3 when the list holds 3 tickets,
            // leaving _ticket null.
            if (idx >= 0 && idx < tickets.length()) {
                _ticket = tickets.at(idx);
            }
        }

        if (null == _ticket) {
            finish();
        } else {
            final LinearLayout layout  = (LinearLayout) findViewById(R.id.ticket_send_detail);
            final AutoTicketDetail detail = new AutoTicketDetail(this);

            // AutoTicketDetail builds its row ids as getId() * 100 plus a counter, so this id
            // gives child rows 500000, 500001 and so on.
            detail.setId(5000);
            detail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Both calls must come before setTicket: setTicket calls updateTime, which reads the
            // inactive-time flag.
            detail.setContainedMode(true);
            detail.showTimeForInactiveTicket(false);
            detail.setTicket(_ticket);

            layout.addView(detail);

            // 0x10 is the ticket's active state bit
            final boolean active     = ((_ticket.getState() & 0x10) != 0);
            final Button expireBtn = (Button)findViewById(R.id.ticket_send_expire_btn);
            final Button sendBtn   = (Button)findViewById(R.id.ticket_send_button);
            final Button updateBtn = (Button)findViewById(R.id.ticket_send_stop_sharing_btn);
            final Button extendBtn = (Button)findViewById(R.id.ticket_send_extend_btn);

            // An active ticket can only be expired, updated or extended; an inactive one can only
            // be sent again.
            sendBtn.setVisibility(active ? View.GONE : View.VISIBLE);
            expireBtn.setVisibility(active ? View.VISIBLE : View.GONE);
            updateBtn.setVisibility(active ? View.VISIBLE : View.GONE);
            extendBtn.setVisibility(active ? View.VISIBLE : View.GONE);

            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSend();
                }
            });

            expireBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expireTicket();
                }
            });

            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A delta of 0 takes the branch of updateTicket that sets the duration now
                    // chosen on the timer control.
                    updateTicket(0);
                }
            });

            extendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extend by 15 minutes
                    updateTicket(900000);
                }
            });

            setActionBarTitle(((GTicketPrivate) _ticket).getName());

            setAllowUseWhileDriving(true);

            final TimerControl timerControl = (TimerControl)findViewById(R.id.timer_control);
            // The timer starts at the ticket's stored duration; doSend and updateTicket read
            // whatever value the user leaves on it.
            timerControl.setDurationMode(_ticket.getDuration());

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_auto, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_viewers: {
                G.get().getWindowManager().pushDialog(DialogViewers.newInstance());
                break;
            }
            default:

                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Each check that needs the user pushes a dialog and returns; the dialog's callback re-enters
     * here, so the checks run again from the top until doSend is reached.
     */
    public void startSend() {
        if (!DialogLocationRequired.pushDialogIfNeeded(this)) {
            final GConfig config = G.get().getBriroto().getConfig();

            // A null config skips the sharing check and lets the flow continue to the GPS check.
            if (null != config && !config.isSharingLocation()) {
                G.get().getWindowManager().pushDialog(DialogEnableSharing.newInstance(new DialogEnableSharing.EnableSharingListener() {
                    @Override
                    public void sharingEnabled() {
                        startSend();
                    }
                }));
            } else if (!_shownGpsPreferredDialog && DialogGpsPreferred.pushDialogIfNeeded(this, new DialogGpsPreferred.GpsPreferredListener() {
                        @Override
                        public void onGpsPreferredSend() {
                            startSend();
                        }
                    })) {
                // If pushDialogIfNeeded returns false, no dialog was shown, the flag stays false
                // and the nickname check runs in the same pass.
                _shownGpsPreferredDialog = true;
            } else if (!_shownNicknameDialog) {
                // If one is not already set, then show the
                // "Set Nickname" dialog.
                final GUserManager userManager = G.get().getBriroto().getUserManager();
                final GUser self = (null != userManager) ? userManager.getSelf() : null;
                // Treated as fine when there is no user manager or no self user, so only a known
                // user with an empty nickname gets the dialog.
                final boolean nicknameOk = (null == self || !Helpers.isEmpty(self.getNickname()));
                if (!nicknameOk) {
                    _shownNicknameDialog = true;
                    G.get().getWindowManager().pushDialog(DialogSetNickname.newInstance(new DialogSetNickname.SetNicknameListener() {
                        @Override
                        public void onSetNicknameSend() {
                            startSend();
                        }
                    }));
                } else {
                    doSend();
                }
            } else {
                // Once the nickname dialog has been shown, the send goes ahead whether or not a
                // nickname was entered.
                doSend();
            }
        }
    }

    /**
     * Sends a new ticket built from the saved one's message, destination and invites, with the
     * duration from the timer control, rather than resending the saved ticket object.
     */
    private void doSend() {
        final TimerControl timerControl = (TimerControl)findViewById(R.id.timer_control);
        GTicket ticketCopy = BrirotoFactory.createTicket(timerControl.getDuration(), _ticket.getMessage(), _ticket.getDestination());

        GArray<GInvite> invites = _ticket.getInvites();
        for (GInvite invite : invites) {
            ticketCopy.addInvite(invite);
        }

        G.get().sendTicket(ticketCopy);

        // Broadcast the event that a ticket was sent
        // to notify other Activities that are listening.
        Intent intent = new Intent(AUTO_TICKET_SENT);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
    }

    /**
     * A positive delta adds to the time still left: with expiry 5 minutes away and delta 900000,
     * duration becomes 300000 + 900000 = 1200000 ms. A delta of 0 or less uses the timer control's
     * duration instead.
     */
    public void updateTicket(int deltaMillis) {
        if (deltaMillis > 0) {
            // Extending the ticket, so add the delta to the remaining expiration time
            final long now = G.get().getBriroto().getTime();
            long duration = _ticket.getExpireTime() - now;

            if (duration < 0) {
                // An already expired ticket counts as 0 ms left, so extending it gives exactly the
                // delta.
                duration = 0;
            }

            duration += deltaMillis;

            _ticket.modify((int)duration, null, null);
        } else {
            final TimerControl timerControl = (TimerControl)findViewById(R.id.timer_control);
            _ticket.modify(timerControl.getDuration(), null, null);
        }

        finish();
    }

    public void expireTicket() {
        // Expires the ticket
        _ticket.modify(0, null, null);

        finish();
    }
}
