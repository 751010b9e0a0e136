/*
 * Builds the home screen with three buttons: sent, send and received. The sent and received
 * buttons show live counts of active tickets. A tap on sent or received opens a detail dialog when
 * exactly one active ticket is found, and a list dialog otherwise. onCreate builds the buttons
 * before anything reads them: it fills the counts, joins the shared dialog list, subscribes to
 * Briroto events and then checks for a network error. Each event can refresh either count.
 * onDestroy destroys the buttons and unsubscribes. Both counts and both tap handlers read fresh
 * data from the history and user managers every time.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.samsung.android.sdk.cup.ScupButton;

/**
 * Home dialog with sent, send and received buttons. It listens to Briroto events to keep the two
 * counts current and removes itself as a listener in onDestroy.
 */
public class FitMainDialog extends FitDialogBase implements GEventListener {

    private final FitApp _fitApp;
    private final Context _context;

    /**
     * These are assigned only in onCreate, and the refresh methods and onDestroy dereference them,
     * so none of those may run before onCreate.
     */
    private ScupButton _activeButton;
    private ScupButton _receivedButton;
    private ScupButton _sendButton;

    public FitMainDialog(Context context, FitApp fitApp) {
        super(context, 3);
        _fitApp = fitApp;
        _context = context;
    }

    /**
     * Called last in onCreate, so any network error dialog opens after this dialog is built,
     * listed and reported as created.
     */
    private void checkErrorConditions() {
        // Check for network errors
        if (G.get().getBriroto().getNetworkManager().isNetworkError()) {
            _fitApp.showNetworkError();
        }
    }

    private void showActiveButton() {
        // Add active button
        _activeButton = new ScupButton(this);
        _activeButton.setIcon(R.drawable.fit_main_active);
        _activeButton.setIconPosition(3);
        _activeButton.setWidth(33);
        int[] normalColor = new int[]{NORMAL_BG, PRESSED_BG, NORMAL_BG};
        _activeButton.setBackgroundColor(normalColor);
        _activeButton.setClickListener(new ScupButton.ClickListener() {
            @Override
            public void onClick(ScupButton scupButton) {
                // Get list of tickets
                GHistoryManager manager = G.get().getBriroto().getHistoryManager();
                Iterable<GTicket> tickets = manager.getTickets();

                // Search list for active tickets
                GTicket activeTicket = null;
                // The loop keeps the first active ticket and stops at the second, clearing it. For
                // example, tickets [A inactive, B active, C active] store B with count 1; then C
                // makes the count 2, which sets activeTicket to null and breaks.
                int activeCount = 0;
                for (GTicket ticket : tickets) {
                    if (ticket.isActive()) {
                        if (null == activeTicket) {
                            activeTicket = ticket;
                        }
                        activeCount++;
                        if (activeCount > 1) {
                            activeTicket = null;
                            break;
                        }
                    }
                }

                // Show active briroto details dialog, or list dialog
                if (null != activeTicket) {
                    _fitApp.showActiveBrirotoDialog(activeTicket);
                }
                else {
                    // Reached when no ticket is active or when more than one is, since both cases
                    // leave activeTicket null.
                    _fitApp.showActiveBrirotoListDialog();
                }
            }
        });
        _activeButton.show();
    }

    private void showButtons() {
        // Main view buttons and listeners
        showActiveButton();
        showSendButton();
        showReceivedButton();
    }

    private void showReceivedButton() {
        // Add received button
        _receivedButton = new ScupButton(this);
        _receivedButton.setIcon(R.drawable.fit_main_received);
        _receivedButton.setIconPosition(3);
        _receivedButton.setWidth(33);
        int[] normalColor = new int[]{NORMAL_BG, PRESSED_BG, NORMAL_BG};
        _receivedButton.setBackgroundColor(normalColor);
        _receivedButton.setClickListener(new ScupButton.ClickListener() {
            @Override
            public void onClick(ScupButton scupButton) {
                // Get list of users
                GUserManager manager = G.get().getBriroto().getUserManager();
                Iterable<GUser> users = manager.getStandaloneUsers();

                // Search list for active glympses associated with each user
                GTicket activeTicket = null;
                int activeCount = 0;
                // This is the same single-or-many search as the sent button, but over each
                // standalone user's getActive() ticket instead of the history list.
                for (GUser user : users) {
                    // getActive() can return null for a user with no briroto, hence the null check
                    // before isActive().
                    GTicket ticket = user.getActive();
                    if (null != ticket && ticket.isActive()) {
                        if (null == activeTicket) {
                            activeTicket = ticket;
                        }
                        activeCount++;
                        if (activeCount > 1) {
                            activeTicket = null;
                            break;
                        }
                    }
                }

                // Show active briroto details dialog, or list dialog
                if (null != activeTicket) {
                    _fitApp.showReceivedBrirotoDialog(activeTicket);
                }
                else {
                    _fitApp.showReceivedBrirotoListDialog();
                }
            }
        });
        _receivedButton.show();
    }

    private void showSendButton() {
        // Add send button
        _sendButton = new ScupButton(this);
        _sendButton.setIcon(R.drawable.fit_main_send);
        _sendButton.setIconPosition(3);
        _sendButton.setWidth(33);
        _sendButton.setText(_context.getString(R.string.fit_send_location));
        int[] normalColor = new int[]{NORMAL_BG, PRESSED_BG, NORMAL_BG};
        _sendButton.setBackgroundColor(normalColor);
        _sendButton.setClickListener(new ScupButton.ClickListener() {
            @Override
            public void onClick(ScupButton scupButton) {
                // The send button carries no count, so it needs no refresh and simply opens the
                // send dialog.
                _fitApp.showSendDialog();
            }
        });
        _sendButton.show();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int infoI, Object infoO)
    {
        // Only type 1 events are handled. Sent and received bits are checked separately, so an
        // event with bits for both refreshes both counts.
        if (1 == type)
        {
            // Within each pair the else-if means an event refreshes that count at most once, even
            // if both bits of the pair are set. Passing true makes the refresh call update() so
            // the new text is shown.
            if (0 != (infoI & 0x8000)) {
                refreshActiveBrirotoCount(true);
            }
            else if (0 != (infoI & 0x20000)) {
                refreshActiveBrirotoCount(true);
            }
            if (0 != (infoI & 0x800)) {
                refreshReceivedBrirotoCount(true);
            }
            else if (0 != (infoI & 0x2000)) {
                refreshReceivedBrirotoCount(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops later events from calling the refresh methods on buttons
        // that have just been destroyed.
        _activeButton.destroy();
        _sendButton.destroy();
        _receivedButton.destroy();

        G.get().getBriroto().removeListener(this);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Main view layout configuration
        setWidgetGap(0);
        setWidgetAlignment(3);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

        // Buttons must exist before the counts are refreshed, because both refresh methods write
        // into their text.
        showButtons();
        showBackButton(_context, _fitApp);

        // Update button text
        refreshActiveBrirotoCount(false);
        refreshReceivedBrirotoCount(false);

        // The listener is added only after the buttons exist and their counts are filled, because
        // eventsOccurred writes to the buttons.
        _fitApp._dialogList.add(this);

        // Listen for briroto events
        G.get().getBriroto().addListener(this);

        // Send notification back to briroto
        if (null != _callback) {
            _callback.created();
        }

        checkErrorConditions();
    }

    /**
     * Counts every active ticket in the history and writes the sent label, a newline, the count
     * and the active label. With 2 active tickets the text becomes "<fit_sent>\n2 <fit_active>",
     * and with none it shows 0.
     */
    public void refreshActiveBrirotoCount(boolean update) {
        // Get list of tickets
        GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
        Iterable<GTicket> tickets = historyManager.getTickets();

        // Count active tickets
        int count = 0;
        for (GTicket ticket : tickets) {
            if (ticket.isActive()) {
                count++;
            }
        }

        String sent = _context.getString(R.string.fit_sent);
        String active = _context.getString(R.string.fit_active);
        _activeButton.setText(sent + "\n" + count + " " + active);

        if (update) {
            update();
        }
    }

    /**
     * Counts one ticket at most per standalone user, via getActive(). A user whose getActive() is
     * null or inactive adds nothing, so 3 users with one active ticket give a count of 1.
     */
    public void refreshReceivedBrirotoCount(boolean update) {
        // Get list of users
        GUserManager manager = G.get().getBriroto().getUserManager();
        Iterable<GUser> users = manager.getStandaloneUsers();

        // Count active tickets
        int count = 0;
        for (GUser user : users) {
            GTicket ticket = user.getActive();
            if (null != ticket && ticket.isActive()) {
                count++;
            }
        }

        String received = _context.getString(R.string.fit_received);
        String active = _context.getString(R.string.fit_active);
        _receivedButton.setText(received + "\n" + count + " " + active);

        if (update) {
            update();
        }
    }
}
