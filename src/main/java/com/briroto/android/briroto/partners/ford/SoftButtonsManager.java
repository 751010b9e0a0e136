/*
 * Drives the in-car menus over a SmartDeviceLink connection. It builds the homescreen soft
 * buttons, the voice and menu commands and the choice sets, and turns button presses, commands and
 * interaction answers into sending, extending, expiring or inspecting tickets. Control enters
 * through onOnHMIStatus, onOnButtonPress and onOnCommand; the first HMI_FULL status runs one-time
 * setup. After that, presses and commands open choice sets whose response blocks call the send
 * helpers, which finish with completion blocks that show alerts and redraw the homescreen. Ticket
 * and image events reach eventsOccurred, which rebuilds per-ticket commands, persists name
 * overrides and uploads map snapshots. After cleanup the lists and the name cache are null, so no
 * other method here should run after it.
 */
package com.briroto.android.briroto.partners.ford;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GStorageUnit;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCP;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.ui.GDrawableExt;
import com.smartdevicelink.proxy.RPCRequestFactory;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.ButtonPressMode;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.ImageType;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Manage soft buttons, OnButtonPress, and OnCommand callbacks.  Create the
 * Favorites, Social, History, and Modify choice sets, and implement the
 * commands for sending and modifying Glympses.  Inherit from InteractionManager.
 */
public class SoftButtonsManager extends InteractionManager
{
    /**
     * Soft button IDs 1 to 5 select fixed actions. IDs from 6 upward are favorite tiles, so
     * onOnButtonPress turns an ID into a favorite index by subtracting 6; for example, ID 8
     * selects favorite 2. updateHomescreen creates at most four such tiles, with IDs 6 to 9.
     */
    private static int SOFT_BUTTON_ID_FAVORITES = 1;
    private static int SOFT_BUTTON_ID_HISTORY = 2;
    private static int SOFT_BUTTON_ID_SOCIAL = 3;
    private static int SOFT_BUTTON_ID_ADD_15 = 4;
    private static int SOFT_BUTTON_ID_EXPIRE = 5;
    private static int SOFT_BUTTON_ID_FAVORITE = 6;

    /**
     * Command IDs share one number space split into ranges: active-ticket commands start at 1,
     * recent-recipient commands at 101, favorite commands at 201, and the four fixed menu commands
     * use 301 to 304. onOnCommand must test the fixed IDs before the ranges, and the ranges from
     * highest to lowest, because 301 also passes the favorite range test.
     */
    private static int COMMAND_ID_FAVORITES = 301;
    private static int COMMAND_ID_HISTORY = 302;
    private static int COMMAND_ID_SOCIAL = 303;
    private static int COMMAND_ID_CUSTOM = 304;
    /**
     * Maps the zero-based position of a ticket in availableActive to its command ID, so position 0
     * gives 1; onOnCommand reverses this by subtracting COMMAND_ID_ACTIVE(0).
     */
    private static int COMMAND_ID_ACTIVE(int i) {
        return i + 1;
    }
    /**
     * Recent recipient i maps to 101 + i, and onOnCommand subtracts 101 to get i back; for
     * example, 104 gives index 3.
     */
    private static int COMMAND_ID_RECIPIENT(int i) {
        return 101 + i;
    }
    /**
     * Favorite i maps to 201 + i; for example, 203 is favorite 2.
     */
    private static int COMMAND_ID_FAVORITE(int i) {
        return 201 + i;
    }

    /**
     * Offsets inside the social choice set's block of 100 IDs, kept for the Facebook and Twitter
     * entries. createSocialChoiceSet stops adding people at 98 choices, so their offsets stay
     * within 0 to 97 and never collide with these two.
     */
    private static int CHOICE_ID_INDEX_FACEBOOK = 98;
    private static int CHOICE_ID_INDEX_TWITTER = 99;

    /**
     * Base choice set IDs for the social and history sets, each taken from the shared counter. A
     * social ID of 0 means no social set exists, and showSocial then shows an alert instead of a
     * menu.
     */
    private int _choiceSetIdSocial = 0;
    private int _choiceSetIdHistory = 0;

    /**
     * Id of the ticket shown on the graphic homescreen at the last refresh. updateHomescreen
     * compares against it to decide whether the uploaded map image still belongs to the ticket now
     * shown, and resets it to null on the default homescreen.
     */
    private String _activeTicketId = null;

    /**
     * Bound to the main looper, so each timed homescreen refresh runs on the main thread. cleanup
     * removes the pending runnable and nulls it.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());
    private Runnable _refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateHomescreen();
        }
    };

    // array and hash of history GTickets
    private GVector<Object> _availableHistory = CoreFactory.createVector();
    /**
     * Each list is paired with a hash of keyForTicket keys. The vector keeps the order that choice
     * and command IDs are built from, while the hash makes later tickets with an already seen key
     * get skipped. The hash values are only Boolean.TRUE markers.
     */
    private Hashtable<String, Object> _availableHistoryHash = new Hashtable<String, Object>();

    // array and hash of active GTickets
    private GVector<Object> _availableActive = CoreFactory.createVector();
    /**
     * Positions in this vector map directly to COMMAND_ID_ACTIVE IDs, and onOnCommand indexes into
     * it. The commands and the vector stay matched only because createActiveCommands rebuilds both
     * together.
     */
    private Hashtable<String, Object> _availableActiveHash = new Hashtable<String, Object>();

    /**
     * GPrimitive to cache ticket name overrides, keyed by ticket id.
     */
    private GStorageUnit _ticketNameStore;
    /**
     * Maps ticket id to a name override. The constructor loads it from the storage unit, the first
     * HMI_FULL prunes and re-saves it, and eventsOccurred updates it whenever a ticket event
     * carries a name.
     */
    private GPrimitive _ticketNameCache;

    /**
     * Shared completion used after favorite sends and history resends. It is built once in the
     * constructor and passed to sendFavorite and sendRecentTicket.
     */
    private GCompletionBlock _onFavoriteComplete;

    /**
     * Loads the persisted name overrides, falling back to a new empty primitive when the store
     * returns nothing. It also builds the shared favorite completion block, so the block exists
     * before any callback needs it.
     */
    public SoftButtonsManager() {
        super();

        // load ticket name overrides
        _ticketNameStore = CoreFactory.createStorage(G.get(), "ford_ticket_names");
        _ticketNameCache = _ticketNameStore.load();
        if (_ticketNameCache == null) {
            _ticketNameCache = CoreFactory.createPrimitive(2);
        }

        _onFavoriteComplete = new GCompletionBlock() {
            @Override
            public void run() {
                // Callers in this class call setResponse with the sent ticket and completion flags
                // before run, so _ticket and _flags describe the ticket just sent. A null ticket
                // means there is nothing to announce.
                if (_ticket != null) {
                    // ticket is not null
                    int durationInMinutes = (int) (_ticket.getDuration() / 60000);

                    String name = _ticket.getName() != null ? _ticket.getName() : FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_APP_NAME);
                    String alertText;
                    // The duration is truncated to whole minutes; for example, 3,600,000 ms gives
                    // 60 and picks the plural string. Only durations from 60,000 to 119,999 ms
                    // give exactly 1 and pick the singular string.
                    if (durationInMinutes == 1) {
                        alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_FAVORITE_SENT_MINUTE), name);
                    } else {
                        alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_FAVORITE_SENT_MINUTES), name, durationInMinutes);
                    }

                    // Runs once the first "sending" alert has been answered. If the send dropped
                    // social invites, a second alert names the dropped services, and only that
                    // alert's success redraws the homescreen. Otherwise the redraw happens
                    // directly on success.
                    FMResponseBlock alertResponse = new FMResponseBlock() {
                        @Override
                        public void run() {
                            FMResponseBlock onUploadComplete = new FMResponseBlock() {
                                @Override
                                public void run() {
                                    if (_response.getSuccess()) {
                                        updateHomescreen();
                                    }
                                }
                            };

                            // Both removal flags are tested together first. Testing either flag
                            // alone first would report only one service when both were dropped;
                            // with both bits set, the flags would fall into the Twitter-only
                            // branch.
                            if ((_flags & FordManager.COMPLETION_FLAGS_TWITTER_REMOVED) != 0 &&
                                    (_flags & FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED) != 0) { // Both Twitter and Facebook.
                                showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_UNABLE_TO_SEND),
                                        FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER_FACEBOOK),
                                        null, 5, onUploadComplete);
                            } else if ((_flags & FordManager.COMPLETION_FLAGS_TWITTER_REMOVED) != 0) { // Twitter only.
                                showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_UNABLE_TO_SEND),
                                        FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER),
                                        null, 5, onUploadComplete);
                            } else if ((_flags & FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED) != 0) { // Facebook only.
                                showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_UNABLE_TO_SEND),
                                        FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK),
                                        null, 5, onUploadComplete);
                            } else if (_response.getSuccess()) {
                                updateHomescreen();
                            }
                        }
                    };

                    // The display line uses the ticket name as it is, while the spoken text was
                    // built with the fallback app name when the ticket has none.
                    showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING), _ticket.getName(), alertText, 5, alertResponse);
                }
            }
        };
    }

    /**
     * Tears down in order: first the timer, so no refresh runs after release starts, then the
     * ticket listeners and view entries, then the lists, and last the base class.
     */
    @Override
    protected void cleanup() {
        // remove local references
        _onFavoriteComplete = null;
        _ticketNameCache = null;
        _ticketNameStore = null;

        // remove postDelayed call, we don't need this anymore
        if (_refreshRunnable != null && _handler != null) {
            _handler.removeCallbacks(_refreshRunnable);
            // Nulling the runnable makes the guarded cancel in updateHomescreen skip it
            // afterwards.
            _refreshRunnable = null;
        }

        // remove ticket listeners
        GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
        // Listeners may remain on any non-card ticket, including ones that expired during the
        // session, so every non-card ticket is visited.
        for (int i = 0; i < tickets.length(); i++) {
            GTicketPrivate ticket = (GTicketPrivate)tickets.at(i);
            // Card tickets are skipped here, as they are in the setup loop that adds listeners.
            if (HelperCards.getCardIdForTicket(ticket) != null) {
                continue;
            }

            _viewHelper.removeTicket(ticket);
            ticket.removeListener(this);
        }

        // The clear helpers check for null, so running cleanup a second time does not throw at
        // this step.
        clearAvailableHistory();
        _availableHistory = null;
        _availableHistoryHash = null;

        clearAvailableActive();
        _availableActive = null;
        _availableActiveHash = null;

        super.cleanup();
    }

    /**
     * Reacts to HMI level changes. NONE deactivates; FULL activates, redraws the homescreen and,
     * the first time only, loads contacts, restores ticket names, builds choice sets and commands
     * and subscribes to the preset buttons. The other levels only log.
     */
    @Override
    public void onOnHMIStatus(OnHMIStatus notification) {
        super.onOnHMIStatus(notification);

        if(notification.getHmiLevel() == HMILevel.HMI_NONE) {
            FordManager.sharedManager().logString("SYNC proxy status changed: HMI_NONE");

            // mark as deactivated
            FordManager.sharedManager().deactivate();
        } else if (notification.getHmiLevel() == HMILevel.HMI_FULL) {
            FordManager.sharedManager().logString("SYNC proxy status changed: HMI_FULL");

            // mark as activated
            FordManager.sharedManager().activate();

            // update homescreen
            updateHomescreen();

            // initialize/load resources and commands/choiceSets
            if(!_initialized) {
                // Setting this flag gates the one-time setup, so every later HMI_FULL only
                // activates and redraws.
                _initialized = true;

                // populate available contacts
                _contactList = G.get().getContactsManager().getContactsList(null, 268436275, null);

                // A fresh cache is filled only with names of tickets still in history. When it
                // replaces the loaded cache, entries for tickets that have since left the history
                // are dropped.
                GPrimitive ticketNameCache = CoreFactory.createPrimitive(2);
                // update all tickets; observe the active ones
                GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
                for (int i = 0; i < tickets.length(); i++) {
                    GTicketPrivate ticket = (GTicketPrivate)tickets.at(i);
                    if (HelperCards.getCardIdForTicket(ticket) != null) {
                        continue;
                    }

                    // update ticket with name cache override if present
                    String ticketName;
                    // A cached override replaces the ticket's current name, restoring a name that
                    // eventsOccurred saved in an earlier session.
                    ticketName = _ticketNameCache.getString(ticket.getId());
                    if (ticketName != null) {
                        FordManager.sharedManager().logString("Restoring " + ticketName);
                        ticket.setName(ticketName);

                        // save into new cache
                        ticketNameCache.put(ticket.getId(), ticketName);
                    }

                    // Only active tickets are added to the view helper and observed by this class.
                    if (ticket.isActive()) {
                        _viewHelper.addTicket(ticket);
                        ticket.addListener(this);
                    }
                }

                // save new cache
                _ticketNameCache = ticketNameCache;
                _ticketNameStore.save(_ticketNameCache);

                // load available recipients and call log
                populateRecentRecipients();
                populateCallLog();

                // create choice sets and commands
                if (!FordManager.sharedManager().graphicsSupported()) {
                    createFavoritesChoiceSet();
                    createModifyChoiceSet(true);
                }
                createConfirmChoiceSet();
                createRecipientChoiceSet();
                // The social set is built once, at setup, with no completion. When it has no
                // entries the ID is reset to 0, so showSocial reports that no recipients were
                // found instead of performing a set that was never created.
                boolean choiceSetCreated = createSocialChoiceSet(null);
                if (!choiceSetCreated) {
                    _choiceSetIdSocial = 0;
                }

                // Runs after the ticket loop above, so restored names are already in place; only
                // named active tickets get commands.
                createActiveCommands();

                // Presets 1 to 9 and then 0 map to favorite indices 0 to 9 in onOnButtonPress.
                registerForButton(ButtonName.PRESET_1);
                registerForButton(ButtonName.PRESET_2);
                registerForButton(ButtonName.PRESET_3);
                registerForButton(ButtonName.PRESET_4);
                registerForButton(ButtonName.PRESET_5);
                registerForButton(ButtonName.PRESET_6);
                registerForButton(ButtonName.PRESET_7);
                registerForButton(ButtonName.PRESET_8);
                registerForButton(ButtonName.PRESET_9);
                registerForButton(ButtonName.PRESET_0);

                // Each fixed command gets one voice phrase and a menu label. These are the IDs
                // that onOnCommand tests before its range checks.
                Vector<String> commands = new Vector<String>();
                commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_FAVORITES));
                addCommand(COMMAND_ID_FAVORITES, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FAVORITES), commands, -1);

                commands = new Vector<String>();
                commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_HISTORY));
                addCommand(COMMAND_ID_HISTORY, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_HISTORY), commands, -1);

                commands = new Vector<String>();
                commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SOCIAL));
                addCommand(COMMAND_ID_SOCIAL, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SOCIAL), commands, -1);

                commands = new Vector<String>();
                commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_BRIROTO));
                addCommand(COMMAND_ID_CUSTOM, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SEND_BRIROTO), commands, -1);
            }
        } else if(notification.getHmiLevel() == HMILevel.HMI_BACKGROUND) {
            FordManager.sharedManager().logString("SYNC proxy status changed: HMI_BACKGROUND");
        } else if(notification.getHmiLevel() == HMILevel.HMI_LIMITED) {
            FordManager.sharedManager().logString("SYNC proxy status changed: HMI_LIMITED");
        } else {
            FordManager.sharedManager().logString("SYNC proxy status changed: UNKNOWN");
        }
    }

    /**
     * Resolves a press to either a fixed action or a favorite index. The index stays -1 for fixed
     * actions and for unknown buttons, and any other value starts a favorite send.
     */
    @Override
    public void onOnButtonPress(OnButtonPress notification) {
        super.onOnButtonPress(notification);

        if(notification.getButtonPressMode() == ButtonPressMode.SHORT) {
        }

        int index;

        if(notification.getButtonName().equals(ButtonName.CUSTOM_BUTTON)) {
            if (notification.getCustomButtonName() == SOFT_BUTTON_ID_FAVORITES) {
                index = -1;
                showFavorites(InteractionMode.MANUAL_ONLY);
            } else if (notification.getCustomButtonName() == SOFT_BUTTON_ID_HISTORY) {
                index = -1;
                showHistory(InteractionMode.MANUAL_ONLY);
            } else if (notification.getCustomButtonName() == SOFT_BUTTON_ID_SOCIAL) {
                index = -1;
                showSocial(InteractionMode.MANUAL_ONLY);
            } else if (notification.getCustomButtonName() == SOFT_BUTTON_ID_ADD_15) {
                // Add 15 acts on the first non-card ticket only if that ticket is active. The loop
                // breaks on that ticket either way, so a later active ticket is never chosen.
                index = -1;

                // find and extend first active ticket
                GTicket ticket = null;
                GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
                for (int i = 0; i < tickets.length(); i++) {
                    GTicket t = tickets.at(i);
                    if (HelperCards.getCardIdForTicket(t) != null) {
                        continue;
                    }

                    if (!t.isActive()) {
                        break;
                    }

                    ticket = t;
                    break;
                }
                if (ticket != null) {
                    String name = ticket.getName() != null ? ticket.getName() : G.get().getString(R.string.app_name);
                    // 900,000 ms is 15 minutes.
                    ticket.extend(900000);
                    showAlert(name, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_ADDING_15_MINUTES), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_ADDING_15_MINUTES), 5, null);
                }
            } else if (notification.getCustomButtonName() == SOFT_BUTTON_ID_EXPIRE) {
                // Uses the same first-ticket rule as Add 15: only an active first non-card ticket
                // is expired, and nothing is shown otherwise.
                index = -1;

                // find and expire first active ticket
                GTicket ticket = null;
                GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
                for (int i = 0; i < tickets.length(); i++) {
                    GTicket t = tickets.at(i);
                    if (HelperCards.getCardIdForTicket(t) != null) {
                        continue;
                    }

                    if (!t.isActive()) {
                        break;
                    }

                    ticket = t;
                    break;
                }
                if (ticket != null) {
                    String name = ticket.getName() != null ? ticket.getName() : G.get().getString(R.string.app_name);
                    ticket.expire();
                    showAlert(name, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_EXPIRING), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_EXPIRING), 5, null);
                }
            } else {
                // Soft button IDs from 6 upward become zero-based favorite indices; for example,
                // ID 7 gives index 1.
                index = notification.getCustomButtonName() - SOFT_BUTTON_ID_FAVORITE;
            }
        } else if(notification.getButtonName().equals(ButtonName.PRESET_1)) {
            // Presets map to zero-based favorite indices, with PRESET_0 last at index 9.
            index = 0;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_2)) {
            index = 1;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_3)) {
            index = 2;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_4)) {
            index = 3;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_5)) {
            index = 4;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_6)) {
            index = 5;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_7)) {
            index = 6;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_8)) {
            index = 7;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_9)) {
            index = 8;
        } else if(notification.getButtonName().equals(ButtonName.PRESET_0)) {
            index = 9;
        } else {
            index = -1;
        }

        if(index != -1) {
            // Copied into a final local so the anonymous block below can capture it.
            final int finalIndex = index;

            // send the favorite once the confirmation is answered with yes
            FMResponseBlock buttonResponse = new FMResponseBlock() {
                public void run() {
                    if (_response.getSuccess()) {
                        PerformInteractionResponse response = (PerformInteractionResponse)_response;
                        if (response.getChoiceID().equals(CHOICE_ID_CONFIRM_YES)) {
                            sendFavorite(InteractionMode.MANUAL_ONLY, availableFavorites(), finalIndex, false, null, _onFavoriteComplete);
                        }
                    }
                }
            };
            // The first call passes buttonResponse. The call inside that block passes null in the
            // same position, with the same favorite index and completion.
            sendFavorite(InteractionMode.MANUAL_ONLY, availableFavorites(), finalIndex, false, buttonResponse, _onFavoriteComplete);
        }
    }

    /**
     * Dispatches commands by ID. A voice trigger switches the follow-up interaction to VR_ONLY;
     * otherwise it stays MANUAL_ONLY.
     */
    @Override
    public void onOnCommand(OnCommand notification) {
        super.onOnCommand(notification);

        int index;
        // The fixed IDs 301 to 304 are checked before the range tests below, which would otherwise
        // treat them as favorites.
        if (notification.getCmdID().equals(COMMAND_ID_FAVORITES)) {
            InteractionMode mode = InteractionMode.MANUAL_ONLY;
            if (notification.getTriggerSource().equals(TriggerSource.TS_VR)) {
                mode = InteractionMode.VR_ONLY;
            }

            showFavorites(mode);
        } else if (notification.getCmdID().equals(COMMAND_ID_HISTORY)) {
            InteractionMode mode = InteractionMode.MANUAL_ONLY;
            if (notification.getTriggerSource().equals(TriggerSource.TS_VR)) {
                mode = InteractionMode.VR_ONLY;
            }

            showHistory(mode);
        } else if (notification.getCmdID().equals(COMMAND_ID_SOCIAL)) {
            InteractionMode mode = InteractionMode.MANUAL_ONLY;
            if (notification.getTriggerSource().equals(TriggerSource.TS_VR)) {
                mode = InteractionMode.VR_ONLY;
            }

            showSocial(mode);
        } else if (notification.getCmdID().equals(COMMAND_ID_CUSTOM)) {
            InteractionMode mode = InteractionMode.MANUAL_ONLY;
            // With more than 30 available contacts the contact picker is voice-only, whatever
            // triggered the command.
            if (_availableContacts.length() > 30) {
                mode = InteractionMode.VR_ONLY;
            } else if (notification.getTriggerSource().equals(TriggerSource.TS_VR)) {
                mode = InteractionMode.VR_ONLY;
            }

            GCompletionBlock onContactComplete = new GCompletionBlock() {
                @Override
                public void run() {
                    if(_ticket != null) {
                        // ticket is not null
                        FMResponseBlock alertResponse = new FMResponseBlock() {
                            @Override
                            public void run() {
                                if (_response.getSuccess()) {
                                    updateHomescreen();
                                }
                            }
                        };
                        String alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_CUSTOM_SENT), _ticket.getName());
                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO), _ticket.getName(), alertText, 5, alertResponse);
                    }
                }
            };
            sendToContact(mode, onContactComplete);
        } else if (notification.getCmdID() >= COMMAND_ID_FAVORITE(0)) {
            index = notification.getCmdID() - COMMAND_ID_FAVORITE(0);
            if (index < availableFavorites().length()) {
                InteractionMode mode = InteractionMode.MANUAL_ONLY;
                if (notification.getTriggerSource().equals(TriggerSource.TS_VR)) {
                    mode = InteractionMode.VR_ONLY;
                }

                sendFavorite(mode, availableFavorites(), index, false, null, _onFavoriteComplete);
            }
        } else if (notification.getCmdID() >= COMMAND_ID_RECIPIENT(0)) {
            index = notification.getCmdID() - COMMAND_ID_RECIPIENT(0);
            if (index < recentRecipients().length()) {
                GCompletionBlock onRecentComplete = new GCompletionBlock() {
                    @Override
                    public void run() {
                        if (_ticket != null) {
                            // ticket is not null
                            FMResponseBlock alertResponse = new FMResponseBlock() {
                                @Override
                                public void run() {
                                    if (_response.getSuccess()) {
                                        updateHomescreen();
                                    }
                                }
                            };

                            String alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_CUSTOM_SENT), _ticket.getName());
                            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO), _ticket.getName(), alertText, 5, alertResponse);
                        }
                    }
                };

                // A voice trigger sets the VR source, so the sent ticket's source shows it was
                // started by voice.
                String source;
                if (notification.getTriggerSource().equals(TriggerSource.TS_VR)) {
                    source = GCP.SOURCE_NEW_VR();
                } else {
                    source = GCP.SOURCE_NEW();
                }
                sendToRecentRecipient(source, recentRecipients(), index, onRecentComplete);
            }
        } else if (notification.getCmdID() >= COMMAND_ID_ACTIVE(0)) {
            // Command ID 3 gives active index 2. An ID beyond the rebuilt list is ignored.
            index = notification.getCmdID() - COMMAND_ID_ACTIVE(0);
            if (index < availableActive().length()) {
                InteractionMode mode = InteractionMode.MANUAL_ONLY;
                if (notification.getTriggerSource().equals(TriggerSource.TS_VR)) {
                    mode = InteractionMode.VR_ONLY;
                }

                modifyActiveTicket((GTicketPrivate)availableActive().at(index), mode);
            }
        }
    }

    /**
     * Rebuilds the homescreen each time. With no active ticket, or no layout support, it shows the
     * menu buttons and up to four favorite tiles. Otherwise it switches to the graphic layout with
     * add-15 and expire buttons, the map snapshot, the remaining time and the viewer counts, and
     * schedules itself again in 15 seconds.
     */
    @Override
    protected void updateHomescreen() {
        // create array for soft buttons
        Vector<SoftButton> buttons = new Vector<SoftButton>();

        // determine if we have an active Briroto
        int countActive = 0;
        GTicket activeTicket = null;
        GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
        // Counts active non-card tickets up to the first inactive one and keeps the first active
        // ticket for display; for example, [active, active, inactive, active] counts 2.
        for (GTicket ticket : Helpers.emptyIfNull(tickets)) {
            if (HelperCards.getCardIdForTicket(ticket) != null)
                continue;

            if (!ticket.isActive())
                break;

            if (activeTicket == null)
                activeTicket = ticket;
            ++countActive;
        }

        // Without layout support the default screen is used even while tickets are active, so the
        // pending refresh is cancelled in both cases.
        if (!FordManager.sharedManager().layoutsSupported() || countActive == 0) {
            if (_refreshRunnable != null && _handler != null) {
                _handler.removeCallbacks(_refreshRunnable);
            }

            // Clearing the id makes the next graphic refresh treat its ticket as new and clear the
            // old map images.
            _activeTicketId = null;

            // show default homescreen

            // favorites
            SoftButton softButton = new SoftButton();
            softButton.setType(SoftButtonType.SBT_TEXT);
            softButton.setText(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FAVES));
            softButton.setIsHighlighted(false);
            softButton.setSoftButtonID(SOFT_BUTTON_ID_FAVORITES);
            softButton.setSystemAction(SystemAction.DEFAULT_ACTION);
            buttons.add(softButton);
            // Each button starts as text only and switches to text plus image only when that icon
            // has been registered with the manager.
            if (FordManager.sharedManager().getImage("icon_favorites") != null) {
                softButton.setType(SoftButtonType.SBT_BOTH);
                softButton.setImage(FordManager.sharedManager().getImage("icon_favorites"));
            }

            // history
            softButton = new SoftButton();
            softButton.setType(SoftButtonType.SBT_TEXT);
            softButton.setText(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_HISTORY));
            softButton.setIsHighlighted(false);
            softButton.setSoftButtonID(SOFT_BUTTON_ID_HISTORY);
            softButton.setSystemAction(SystemAction.DEFAULT_ACTION);
            buttons.add(softButton);
            if (FordManager.sharedManager().getImage("icon_history") != null) {
                softButton.setType(SoftButtonType.SBT_BOTH);
                softButton.setImage(FordManager.sharedManager().getImage("icon_history"));
            }

            // social
            softButton = new SoftButton();
            softButton.setType(SoftButtonType.SBT_TEXT);
            softButton.setText(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SOCIAL));
            softButton.setIsHighlighted(false);
            softButton.setSoftButtonID(SOFT_BUTTON_ID_SOCIAL);
            softButton.setSystemAction(SystemAction.DEFAULT_ACTION);
            buttons.add(softButton);
            if (FordManager.sharedManager().getImage("icon_social") != null) {
                softButton.setType(SoftButtonType.SBT_BOTH);
                softButton.setImage(FordManager.sharedManager().getImage("icon_social"));
            }

            // if we support layouts, create custom buttons
            if (FordManager.sharedManager().layoutsSupported()) {
                // custom buttons
                for (int i = 0; i < 4; i++) {
                    // Tiles take the first four favorites in order. Fewer favorites give fewer
                    // tiles, with IDs counting up from 6.
                    if (_availableFavorites.length() > i) {
                        GTicket ticket = (GTicket) _availableFavorites.at(i);

                        String title = ticket.getName();

                        softButton = new SoftButton();
                        softButton.setType(SoftButtonType.SBT_TEXT);
                        softButton.setText(title);
                        softButton.setIsHighlighted(false);
                        softButton.setSoftButtonID(SOFT_BUTTON_ID_FAVORITE + i);
                        softButton.setSystemAction(SystemAction.DEFAULT_ACTION);
                        buttons.add(softButton);
                        if (FordManager.sharedManager().getImage("icon_favorite") != null) {
                            softButton.setType(SoftButtonType.SBT_BOTH);
                            softButton.setImage(FordManager.sharedManager().getImage("icon_favorite"));
                        }
                    }
                }
                // TILES_ONLY is requested only on units that support layouts.
                SetDisplayLayout setDisplayLayout = RPCRequestFactory.BuildSetDisplayLayout("TILES_ONLY", FordManager.sharedManager().getCorrelationId());
                FordManager.sharedManager().sendProxyRequest(setDisplayLayout);
            }

            String launcherText;
            // Only a count of exactly 1 uses the singular string. A count of 0, or several tickets
            // on a unit without layouts, goes through the count format; for example, 3 is inserted
            // as the number 3.
            if (countActive == 1) {
                launcherText = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_ONE_ACTIVE_BRIROTO);
            } else {
                launcherText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_MULTIPLE_ACTIVE_GLYMPSES), countActive);
            }

            showMessage(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_MAIN), launcherText, buttons);
        } else {
            // graphics capable unit, load a Briroto image as the homescreen

            SetDisplayLayout setDisplayLayout = RPCRequestFactory.BuildSetDisplayLayout("GRAPHIC_WITH_TEXT_AND_SOFTBUTTONS", FordManager.sharedManager().getCorrelationId());
            // The graphic layout is requested before the buttons and message for it are sent.
            FordManager.sharedManager().sendProxyRequest(setDisplayLayout);

            // add 15
            SoftButton softButton = new SoftButton();
            softButton.setType(SoftButtonType.SBT_TEXT);
            softButton.setText(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_ADD_15));
            softButton.setIsHighlighted(false);
            softButton.setSoftButtonID(SOFT_BUTTON_ID_ADD_15);
            softButton.setSystemAction(SystemAction.DEFAULT_ACTION);
            buttons.add(softButton);

            if (FordManager.sharedManager().getImage("icon_add_15") != null) {
                softButton.setType(SoftButtonType.SBT_BOTH);
                softButton.setImage(FordManager.sharedManager().getImage("icon_add_15"));
            }

            // expire
            softButton = new SoftButton();
            softButton.setType(SoftButtonType.SBT_TEXT);
            softButton.setText(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_EXPIRE));
            softButton.setIsHighlighted(false);
            softButton.setSoftButtonID(SOFT_BUTTON_ID_EXPIRE);
            softButton.setSystemAction(SystemAction.DEFAULT_ACTION);
            buttons.add(softButton);

            if (FordManager.sharedManager().getImage("icon_expire") != null) {
                softButton.setType(SoftButtonType.SBT_BOTH);
                softButton.setImage(FordManager.sharedManager().getImage("icon_expire"));
            }

            // Title and subtitle start empty and the image starts as the default cover art; each
            // is replaced below only when better data exists.
            String title = "";
            String subtitle = "";
            String image = "cover_art";
            GTicket ticket = activeTicket;
            GArray<GInvite> invites = ticket.getInvites();
            // The uploaded map image is reused only when the same ticket was shown last time and
            // that image is registered. A different ticket clears all map images, so a previous
            // ticket's map is not shown.
            if (ticket.getId() != null && Helpers.safeEquals(ticket.getId(), _activeTicketId)) {
                if (FordManager.sharedManager().getImage(FordManager.sharedManager().getMapImageId(false)) != null) {
                    image = FordManager.sharedManager().getMapImageId(false);
                }
            } else {
                FordManager.sharedManager().clearMapImages();
            }

            _activeTicketId = ticket.getId();

            // Only the first invite's snapshot is requested. The listener added to it lets
            // eventsOccurred upload the bitmap once it is ready, and a later refresh of the same
            // ticket picks it up.
            if (invites.length() > 0) {
                GInvite invite = invites.at(0);

                // load map image
                GPrimitive prim = CoreFactory.createPrimitive(2);
                // The snapshot size is fixed at 185 by 185.
                prim.put(Helpers.staticString("width"), 185L);
                prim.put(Helpers.staticString("height"), 185L);
                prim.put(Helpers.staticString("noCount"), invite.getCode());
                GImage gImage = G.get().getBriroto().createInviteSnapshot(
                        invite.getCode(), prim, null);
                if (gImage != null) {
                    gImage.addListener(this);
                }

                // The subtitle shows the first recipient plus a count of the rest, so three
                // invites give "Name +2". An unnamed first invite leaves the subtitle empty.
                if (invite.getName() != null) {
                    subtitle = invite.getName();
                    if (invites.length() > 1) {
                        subtitle += " +" + String.valueOf(invites.length() - 1);
                    }
                }
            }

            int hours = 0;
            int minutes = 0;
            // Remaining time in h:mm, truncated. For example, 5,430,000 ms is 5,430 s, which gives
            // 1 hour with 1,830 s left over, which is 30 minutes, shown as 1:30. An expired ticket
            // shows 0:00.
            long remaining = ticket.getExpireTime() - G.get().getBriroto().getTime();
            if (remaining > 0) {
                remaining /= 1000;
                hours = (int)(remaining / 3600);
                remaining = remaining % 3600;
                minutes = (int)(remaining / 60);
            }

            // time remaining
            title = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_VIEWER_REMAINING), String.format("%d:%02d", hours, minutes));

            int viewing = 0;
            int viewers = 0;
            // Viewer and viewing counts are summed over all invites for the stats line.
            for (GInvite invite : Helpers.emptyIfNull(invites)) {
                viewers += invite.getViewers();
                viewing += invite.getViewing();
            }

            // stats
            showMessage(subtitle, title, String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_VIEWER_STATS), viewing, viewers), image, buttons);

            // new call
            _handler.removeCallbacks(_refreshRunnable);
            // Removing before posting keeps at most one refresh pending, so repeated calls do not
            // stack timers. Each graphic refresh schedules the next one 15,000 ms later.
            FordManager.sharedManager().logString("posting refresh timer");
            _handler.postDelayed(_refreshRunnable, 15000);
        }
    }

    // choice ID logic
    private void choiceSetIdSocialNext() {
        // Claims the current shared counter value as the social base and advances the counter by
        // 100, so each set gets its own block of 100 choice IDs. A rebuild takes a new block
        // instead of reusing the old one.
        _choiceSetIdSocial = _choiceSetId;
        _choiceSetId += 100;
    }
    private Integer choiceSetIdSocial() {
        return _choiceSetIdSocial;
    }
    /**
     * Choice ID for a social entry; for example, base 500 and index 98 give 598 for Facebook.
     */
    private Integer choiceIdSocial(int index) {
        return _choiceSetIdSocial + index;
    }

    private void choiceSetIdHistoryNext() {
        _choiceSetIdHistory = _choiceSetId;
        _choiceSetId += 100;
    }
    private Integer choiceSetIdHistory() {
        return _choiceSetIdHistory;
    }
    /**
     * History choices use the list index directly, so base 700 and index 3 give 703. showHistory
     * subtracts the base to get the index back.
     */
    private Integer choiceIdHistory(int index) {
        return _choiceSetIdHistory + index;
    }

    /**
     * Returns an empty string for zero or negative times. Active tickets get a short time only;
     * others get a short date and time. Both use the device's default time zone.
     */
    private String textForEpochTime(long epochTime, boolean activeTime) {
        String result;
        if (epochTime <= 0) {
            result = "";
        } else {
            Date date = new Date(epochTime);
            DateFormat dateFormat;
            if (activeTime) {
                dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
            } else {
                dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

            }

            dateFormat.setTimeZone(TimeZone.getDefault());
            result = dateFormat.format(date);
        }

        return result;
    }

    /**
     * Builds the dedup key for the history and active lists: the lowercased name if set; otherwise
     * the lowercased single recipient name with parenthesized parts removed, so "Name (Cell)"
     * becomes "name"; otherwise the start time as date and time. Tickets with equal keys collapse
     * to the first one seen.
     */
    private String keyForTicket(GTicketPrivate ticket) {
        if (ticket.getName() != null) {
            return ticket.getName().toLowerCase();
        }

        // If the ticket has 1 invite with a name property set, use that as the key (stripping parenthesized text)
        if (ticket.getInvites().length() == 1 && ticket.getInvites().at(0).getName() != null) {
            String key = ticket.getInvites().at(0).getName().toLowerCase();
            // The lazy pattern removes each parenthesized group on its own and keeps the text
            // between groups, so "a (x) b (y)" becomes "a  b" before the trim.
            key = key.replaceAll("\\(.+?\\)", "").trim();
            return key;
        }
        // Otherwise use the start time
        return textForEpochTime(ticket.getStartTime(), false);
    }

    private GVector<Object> availableHistory() {
        return _availableHistory;
    }

    /**
     * Both helpers compute the key the same way, so a ticket added by one is found by the other's
     * contains check.
     */
    private boolean availableHistoryContainsTicket(GTicketPrivate ticket) {
        String key = keyForTicket(ticket);
        return _availableHistoryHash.containsKey(key);
    }
    private void addTicketToAvailableHistory(GTicketPrivate ticket) {
        String key = keyForTicket(ticket);
        _availableHistoryHash.put(key, Boolean.TRUE);
        _availableHistory.addElement(ticket);
    }

    /**
     * Rebuilds the history list from scratch in history order, skipping card tickets and any
     * ticket whose key matches an earlier one.
     */
    private void populateAvailableHistory() {
        clearAvailableHistory();

        GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
        for (int i = 0; i < tickets.length(); i++) {
            GTicketPrivate ticket = (GTicketPrivate)tickets.at(i);
            if (HelperCards.getCardIdForTicket(ticket) != null) {
                continue;
            }

            // do not include tickets whose key has already been added
            if (!availableHistoryContainsTicket(ticket)) {
                addTicketToAvailableHistory(ticket);
            }
        }
    }
    /**
     * The null checks let this run after cleanup has nulled the fields.
     */
    private void clearAvailableHistory() {
        if (_availableHistoryHash != null) {
            _availableHistoryHash.clear();
        }

        if (_availableHistory != null) {
            _availableHistory.removeAllElements();
        }
    }

    private GVector<Object> availableActive() {
        return _availableActive;
    }

    private boolean availableActiveContainsTicket(GTicketPrivate ticket) {
        String key = keyForTicket(ticket);
        return _availableActiveHash.containsKey(key);
    }
    private void addTicketToAvailableActive(GTicketPrivate ticket) {
        String key = keyForTicket(ticket);
        _availableActiveHash.put(key, Boolean.TRUE);
        _availableActive.addElement(ticket);
    }

    /**
     * Works like populateAvailableHistory but stops at the first inactive non-card ticket, the
     * same stopping rule as the active-ticket scan in updateHomescreen.
     */
    private void populateAvailableActive() {
        clearAvailableActive();

        GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
        for (int i = 0; i < tickets.length(); i++) {
            GTicketPrivate ticket = (GTicketPrivate)tickets.at(i);
            if (HelperCards.getCardIdForTicket(ticket) != null) {
                continue;
            }
            if (!ticket.isActive()) {
                break;
            }

            if (!availableActiveContainsTicket(ticket)) {
                addTicketToAvailableActive(ticket);
            }
        }
    }
    private void clearAvailableActive() {
        if (_availableActiveHash != null) {
            _availableActiveHash.clear();
        }

        if (_availableActive != null) {
            _availableActive.removeAllElements();
        }
    }

    /**
     * Rebuilds the history list, takes a fresh choice set ID block and creates up to 40 choices.
     * When history is empty it returns false without creating a set, and the completion block then
     * never runs.
     */
    private boolean createHistoryChoiceSet(FMResponseBlock completionBlock) {
        populateAvailableHistory();

        // generate choice set id
        choiceSetIdHistoryNext();

        Vector<Choice> choiceSet = new Vector<Choice>();
        for (int i = 0; i < availableHistory().length(); i++) {
            // At most 40 choices are sent. Because the cap stops the loop, choice IDs stay equal
            // to list positions 0 to 39.
            if (choiceSet.size() >= 40) {
                break;
            }

            GTicketPrivate ticket = (GTicketPrivate)availableHistory().at(i);

            // generate choice id
            int choiceId = choiceIdHistory(i);

            String choiceText;
            // The display text falls back the same way keyForTicket does, except that an unnamed
            // active ticket shows a time only, wrapped in the sent-at string.
            if (ticket.getName() != null) {
                choiceText = ticket.getName();
            } else if (ticket.getInvites().length() == 1 && ticket.getInvites().at(0).getName() != null) {
                // use the single recipient's name without parenthesized text
                choiceText = ticket.getInvites().at(0).getName();
                choiceText = choiceText.replaceAll("\\(.+?\\)", "");
                choiceText = choiceText.trim();
            } else {
                // fall back to the start time
                choiceText = textForEpochTime(ticket.getStartTime(), ticket.isActive());
                if (ticket.isActive()) {
                    choiceText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENT_AT), choiceText);
                }
            }
            String menuHeader = choiceText;
            // Active tickets get a leading » in the menu, while the voice phrase keeps the plain
            // text.
            if (ticket.isActive()) {
                menuHeader = "» " + choiceText;
            }

            Vector<String> choiceCommands = new Vector<String>();
            choiceCommands.add(choiceText);

            Choice choice = new Choice();
            choice.setChoiceID(choiceId);
            choice.setMenuName(menuHeader);
            choice.setVrCommands(choiceCommands);
            choiceSet.add(choice);

            if (FordManager.sharedManager().getImage("icon_history") != null) {
                choice.setImage(FordManager.sharedManager().getImage("icon_history"));
            }
        }

        boolean choiceSetCreated;
        if (choiceSet.size() > 0) {
            createChoiceSet(choiceSetIdHistory(), choiceSet, completionBlock);
            choiceSetCreated = true;
        } else {
            choiceSetCreated = false;
        }

        return choiceSetCreated;
    }

    /**
     * Builds the social set in a fixed order: Facebook and Twitter if signed in, then recent
     * recipients, then call log entries, up to 98 choices. Call log IDs are offset by the number
     * of recipients added, so showSocial can tell the groups apart by index range.
     */
    private boolean createSocialChoiceSet(FMResponseBlock completionBlock) {
        // generate choice set id
        choiceSetIdSocialNext();

        Vector<Choice> choiceSet = new Vector<Choice>();
        if (G.get().getFacebookManager().isLoggedIn()) {
            String choiceText = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK);
            int choiceId = choiceIdSocial(CHOICE_ID_INDEX_FACEBOOK);

            Vector<String> choiceCommands = new Vector<String>();
            choiceCommands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_FACEBOOK));
            choiceCommands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_FACEBOOK));

            Choice choice = new Choice();
            choice.setChoiceID(choiceId);
            choice.setMenuName(choiceText);
            choice.setVrCommands(choiceCommands);
            choiceSet.add(choice);
        }

        if (G.get().getTwitterManager().isLoggedIn()) {
            String choiceText = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER);
            int choiceId = choiceIdSocial(CHOICE_ID_INDEX_TWITTER);

            Vector<String> choiceCommands = new Vector<String>();
            choiceCommands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_TWITTER));
            choiceCommands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_TWITTER));

            Choice choice = new Choice();
            choice.setChoiceID(choiceId);
            choice.setMenuName(choiceText);
            choice.setVrCommands(choiceCommands);
            choiceSet.add(choice);
        }

        int recipientCount = 0;
        for (int i = 0; i < recentRecipients().length(); i++) {
            // The 98 cap counts the Facebook and Twitter entries too, so with both signed in at
            // most 96 people are added.
            if (choiceSet.size() >= 98) {
                break;
            }

            GContact contact = (GContact) recentRecipients().at(i);

            String choiceText = contact.getName();
            int choiceId = choiceIdSocial(i);

            Vector<String> choiceCommands = new Vector<String>();
            choiceCommands.add(choiceText);

            Choice choice = new Choice();
            choice.setChoiceID(choiceId);
            choice.setMenuName(choiceText);
            choice.setVrCommands(choiceCommands);
            choiceSet.add(choice);

            if (FordManager.sharedManager().getImage("icon_social") != null) {
                choice.setImage(FordManager.sharedManager().getImage("icon_social"));
            }
            recipientCount++;
        }

        for (int i = 0; i < callLog().length(); i++) {
            if (choiceSet.size() >= 98) {
                break;
            }

            GInvite invite = callLog().at(i);

            String choiceText = invite.getName();
            String address = invite.getAddress();
            // Call log entry i comes after the recipients; for example, with 5 recipients the
            // first call log entry gets index 5.
            int choiceId = choiceIdSocial(recipientCount + i);

            // if the name is the phone number, format it US style
            if (choiceText.equalsIgnoreCase(address)) {
                // When the shown name equals the address, a well-formed number is shown in US
                // formatting; other names are kept as they are.
                String normalizedPhone = PhoneNumberUtils.normalizeNumber(choiceText);
                if (PhoneNumberUtils.isWellFormedSmsAddress(normalizedPhone)) {
                    choiceText = PhoneNumberUtils.formatNumber(normalizedPhone, "US");
                }
            }
            // The mobile label is added to both the menu text and the voice phrase.
            String menuHeader = choiceText + " " + FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_MOBILE);

            Vector<String> vr = new Vector<>();
            vr.add(menuHeader);

            Choice choice = new Choice();
            choice.setChoiceID(choiceId);
            choice.setMenuName(menuHeader);
            choice.setVrCommands(vr);
            choiceSet.add(choice);

            if (FordManager.sharedManager().getImage("icon_social") != null) {
                choice.setImage(FordManager.sharedManager().getImage("icon_social"));
            }
        }

        boolean choiceSetCreated;
        if (choiceSet.size() > 0) {
            createChoiceSet(choiceSetIdSocial(), choiceSet, completionBlock);
            choiceSetCreated = true;
        } else {
            choiceSetCreated = false;
        }

        return choiceSetCreated;
    }

    /**
     * Old commands are deleted using the previous list's length before the list is rebuilt.
     * Rebuilding first would lose that length and could leave old commands behind; for example,
     * going from 3 active tickets to 1 deletes IDs 1, 2 and 3.
     */
    private void createActiveCommands() {
        // clear all active commands
        for (int i = 0; i < availableActive().length(); i++) {
            deleteCommand(COMMAND_ID_ACTIVE(i));
        }

        // get the active commands in the correct order
        populateAvailableActive();

        // create commands
        for (int i = availableActive().length()-1; i >= 0; i--) {
            // Commands are added from the last position to the first, and each keeps the ID of its
            // list position.
            GTicketPrivate ticket = (GTicketPrivate)availableActive().at(i);

            // generate command id
            int commandId = COMMAND_ID_ACTIVE(i);

            // ticket must have name to be added as command
            if (ticket.getName() != null) {
                Vector<String> choiceCommands = new Vector<>();
                choiceCommands.add(String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_MODIFY_NAMED), ticket.getName()));
                addCommand(commandId, "» " + ticket.getName(), choiceCommands, 0);
            }
        }
    }

    /**
     * Opens the favorites set if any favorites exist, and otherwise shows an alert. The choice
     * index is the choice ID minus CHOICE_ID_FAVORITE(0), checked against the favorites count
     * before sending.
     */
    private void showFavorites(InteractionMode mode) {
        if (availableFavorites().length() > 0) {
            FMResponseBlock onFavoritesComplete = new FMResponseBlock() {
                public void run() {
                    if (_response.getSuccess()) {
                        PerformInteractionResponse response = (PerformInteractionResponse)_response;
                        int index = response.getChoiceID() - CHOICE_ID_FAVORITE(0);
                        if (index < availableFavorites().length()) {
                            sendFavorite(mode, availableFavorites(), index, false, null, _onFavoriteComplete);
                        }
                    }
                }
            };
            showChoiceSet(CHOICE_SET_ID_FAVORITES, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_CHOOSE_FAVORITE), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_CHOOSE_FAVORITE), mode, onFavoritesComplete);
        } else {
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NO_AVAILABLE), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FAVORITES_FOUND), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_NO_AVAILABLE_FAVORITES), 5, null);
        }
    }

    /**
     * The history set is rebuilt on every call, and the interaction is shown only from the
     * creation callback, so the set exists before it is performed. An active pick opens the modify
     * set; an inactive one is resent through sendRecentTicket.
     */
    private void showHistory(final InteractionMode mode) {
        FMResponseBlock onHistoryCreation = new FMResponseBlock() {
            public void run() {
                FMResponseBlock onHistoryComplete = new FMResponseBlock() {
                    public void run() {
                        if (_response.getSuccess()) {
                            PerformInteractionResponse response = (PerformInteractionResponse)_response;
                            // availableHistory was rebuilt when the set was created, so the choice
                            // ID minus the base is the ticket's position in it.
                            int index = response.getChoiceID() - choiceIdHistory(0);
                            GTicketPrivate ticket = (GTicketPrivate)availableHistory().at(index);
                            if (ticket.isActive()) {
                                modifyActiveTicket(ticket, mode);
                            } else {
                                String source;
                                if (response.getTriggerSource().equals(TriggerSource.TS_VR)) {
                                    source = GCP.SOURCE_HISTORY_VR();
                                } else {
                                    source = GCP.SOURCE_HISTORY();
                                }

                                sendRecentTicket(ticket, source, _onFavoriteComplete);
                            }
                        }
                    }
                };
                showChoiceSet(choiceSetIdHistory(), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_CHOOSE_HISTORY), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_CHOOSE_HISTORY), mode, onHistoryComplete);
            }
        };

        // A false return means no set was created and the creation callback never fires, so the
        // empty-history alert is shown here instead.
        if (!createHistoryChoiceSet(onHistoryCreation)) {
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NO_HISTORY), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_GLYMPSES_FOUND), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_NO_HISTORICAL_GLYMPSES), 5, null);
        }
    }

    /**
     * Uses the social set built at setup. The chosen index is decoded by range: below the
     * recipient count it is a recent recipient; below recipients plus call log it is the call log
     * entry at index minus the recipient count; 98 and 99 are Facebook and Twitter.
     */
    private void showSocial(final InteractionMode mode) {
        if (_choiceSetIdSocial != 0) {
            FMResponseBlock onSocialComplete = new FMResponseBlock() {
                public void run() {
                    if (_response.getSuccess()) {
                        PerformInteractionResponse response = (PerformInteractionResponse)_response;
                        int index = response.getChoiceID() - choiceIdSocial(0);
                        GCompletionBlock onSendComplete;
                        String source;
                        if (response.getTriggerSource().equals(TriggerSource.TS_VR)) {
                            source = GCP.SOURCE_NEW_VR();
                        } else {
                            source = GCP.SOURCE_NEW();
                        }

                        // The range checks use the current list lengths; for example, 4 recipients
                        // and 3 call log entries map index 5 to call log entry 1.
                        if (index < recentRecipients().length()) {
                            onSendComplete = new GCompletionBlock() {
                                @Override
                                public void run() {
                                    if (_ticket != null) {
                                        // ticket is not null
                                        FMResponseBlock alertResponse = new FMResponseBlock() {
                                            @Override
                                            public void run() {
                                                if (_response.getSuccess()) {
                                                    updateHomescreen();
                                                }
                                            }
                                        };

                                        String alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_CUSTOM_SENT), _ticket.getName());
                                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO), _ticket.getName(), alertText, 5, alertResponse);
                                    }
                                }
                            };
                            sendToRecentRecipient(source, recentRecipients(), index, onSendComplete);
                        } else if (index < recentRecipients().length() + callLog().length()) {
                            onSendComplete = new GCompletionBlock() {
                                @Override
                                public void run() {
                                    if (_ticket != null) {
                                        // ticket is not null
                                        FMResponseBlock alertResponse = new FMResponseBlock() {
                                            @Override
                                            public void run() {
                                                if (_response.getSuccess()) {
                                                    updateHomescreen();
                                                }
                                            }
                                        };

                                        String alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_CUSTOM_SENT), _ticket.getName());
                                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO), _ticket.getName(), alertText, 5, alertResponse);
                                    }
                                }
                            };
                            sendToCallLog(source, callLog(), index - recentRecipients().length(), onSendComplete);
                        } else if (index == CHOICE_ID_INDEX_FACEBOOK) {
                            onSendComplete = new GCompletionBlock() {
                                @Override
                                public void run() {
                                    if (_ticket != null) {
                                        // ticket is not null
                                        FMResponseBlock alertResponse = new FMResponseBlock() {
                                            @Override
                                            public void run() {
                                                if (_response.getSuccess()) {
                                                    updateHomescreen();
                                                }
                                            }
                                        };

                                        String alertText = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_FACEBOOK_SENT);
                                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK), alertText, 5, alertResponse);
                                    }
                                }
                            };
                            sendToFacebook(mode, false, null, onSendComplete);
                        } else if (index == CHOICE_ID_INDEX_TWITTER) {
                            onSendComplete = new GCompletionBlock() {
                                @Override
                                public void run() {
                                    if (_ticket != null) {
                                        // ticket is not null
                                        FMResponseBlock alertResponse = new FMResponseBlock() {
                                            @Override
                                            public void run() {
                                                if (_response.getSuccess()) {
                                                    updateHomescreen();
                                                }
                                            }
                                        };

                                        String alertText = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_TWITTER_SENT);
                                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER), alertText, 5, alertResponse);
                                    }
                                }
                            };
                            sendToTwitter(mode, false, null, onSendComplete);
                        }
                    }
                }
            };
            showChoiceSet(choiceSetIdSocial(), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_CHOOSE_SOCIAL), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_CHOOSE_RECIPIENT), mode, onSocialComplete);
        } else {
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NO_SOCIAL), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_RECIPIENTS_FOUND), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_NO_SOCIAL_RECIPIENTS), 5, null);
        }
    }

    /**
     * Does nothing for an inactive ticket. Otherwise it opens the modify set, prompting with the
     * ticket name or the app name, and applies the chosen action: expire, add time or show viewer
     * stats.
     */
    private void modifyActiveTicket(final GTicketPrivate ticket, final InteractionMode mode) {
        if (ticket.isActive()) {
            final String name;
            final String title;
            if (ticket.getName() != null) {
                name = ticket.getName();
                title = name;
            } else {
                name = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_APP_NAME);
                title = FordManager.FORD_DSP_APP_NAME;
            }

            FMResponseBlock onModifyComplete = new FMResponseBlock() {
                public void run() {
                    if (_response.getSuccess()) {
                        PerformInteractionResponse response = (PerformInteractionResponse)_response;

                        if (response.getChoiceID().equals(CHOICE_ID_MODIFY_EXPIRE)) {
                            // Expiring is done by setting the duration to 0.
                            ticket.modify(0, null, null);
                            showAlert(title, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_EXPIRING), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_EXPIRING), 5, null);
                        } else if (response.getChoiceID().equals(CHOICE_ID_MODIFY_ADD_TIME)) {
                            // The new duration is the time left plus 15 minutes; for example,
                            // 600,000 ms left gives 1,500,000 ms, which is 25 minutes.
                            int duration = (int)(ticket.getExpireTime() - G.get().getBriroto().getTime() + 900000.0);
                            ticket.modify(duration, null, null);
                            showAlert(title, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_ADDING_15_MINUTES), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_ADDING_15_MINUTES), 5, null);
                        } else if (response.getChoiceID().equals(CHOICE_ID_MODIFY_VIEWERS)) {
                            long hours = 0;
                            long minutes = 0;
                            // Same truncated h:mm split as updateHomescreen, using longs.
                            long remaining = ticket.getExpireTime() - G.get().getBriroto().getTime();
                            if (remaining > 0) {
                                remaining /= 1000;
                                hours = remaining / 3600;
                                remaining = remaining % 3600;
                                minutes = remaining / 60;
                            }

                            // time remaining
                            String title = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_VIEWER_REMAINING), String.format("%d:%02d", hours, minutes));

                            // get invites
                            GArray<GInvite> invites = ticket.getInvites();
                            int totalViewing = 0;
                            int totalViewed = 0;
                            for(int i = 0; i < invites.length(); ++i) {
                                GInvite invite = invites.at(i);

                                totalViewed += invite.getViewers();
                                totalViewing += invite.getViewing();
                            }

                            // stats
                            String text = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_VIEWER_STATS), totalViewing, totalViewed);
                            String alertText;
                            // The spoken minutes are hours times 60 plus minutes, so 1:30 gives
                            // 90. Only exactly 1 uses the singular string, which takes no minute
                            // argument.
                            int totalMinutes = ((int)hours * 60) + (int)minutes;
                            if (totalMinutes != 1) {
                                alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_VIEWER_STATS_MINUTES), totalMinutes, totalViewing, totalViewed);
                            } else {
                                alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_VIEWER_STATS_MINUTE), totalViewing, totalViewed);
                            }

                            showAlert(title, text, alertText, 5, null);
                        }
                    }
                }
            };

            final String text = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_SB_TTS_MODIFY), name);
            showChoiceSet(CHOICE_SET_ID_MODIFY, text, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_MODIFY), mode, onModifyComplete);
        }
    }

    /**
     * send recent ticket
     *
     * @param recentTicket
     *            ticket for its invites
     * @param source
     *            source for new ticket
     * @param onFavoriteComplete
     *            GCompletionBlock onFavoriteComplete to call when the ticket has been sent
     */
    private void sendRecentTicket(GTicketPrivate recentTicket, String source, GCompletionBlock onFavoriteComplete) {
        // get recent ticket name or recipient name
        final String name = recentTicket.getName();

        // if we have a corresponding favorite, send that
        GTicket favorite = G.get().getBriroto().getFavoritesManager().findMatch(recentTicket);
        // A matching favorite is resent as found. Otherwise the recent ticket's clone gets its
        // duration normalized below.
        GTicketPrivate ticket;
        if (favorite != null) {
            ticket = (GTicketPrivate)favorite.clone();
        } else {
            ticket = (GTicketPrivate)recentTicket.clone();

            // round up to 5 minutes, at most 4 hours
            int duration;
            // The duration is the original span rounded up to a multiple of 5 minutes and capped
            // at 4 hours. For example, 1,000,000 ms becomes 1,200,000 (20 minutes), 900,000 stays
            // 900,000, and anything over 14,400,000 becomes 14,400,000.
            int remaining = (int)(ticket.getExpireTime() - ticket.getStartTime());
            if (remaining > 14400000) {
                duration = 14400000;
            } else {
                duration = remaining + 300000 - 1;
                duration = duration - (duration % 300000);
            }
            ticket.modify(duration, null, null);
        }

        int completionFlags = FordManager.COMPLETION_FLAGS_NONE;

        // Type 4 invites are dropped when Twitter is not signed in, and type 5 invites when
        // Facebook is not. A flag is recorded for each, so the completion block and the alerts
        // below can report what was dropped.
        GArray<GInvite> invites = ticket.getInvites();
        GVector<Object> removeList = CoreFactory.createVector();
        for (int i = 0; i < invites.length(); i++) {
            GInvite invite = invites.at(i);
            if (invite.getType() == 4) {
                if (!G.get().getTwitterManager().isLoggedIn()) {
                    // do not attempt to send, user not logged in
                    removeList.addElement(invite);
                    completionFlags |= FordManager.COMPLETION_FLAGS_TWITTER_REMOVED;
                }
            } else if (invite.getType() == 5) {
                if (!G.get().getFacebookManager().isLoggedIn()) {
                    // do not attempt to send, user not logged in
                    removeList.addElement(invite);
                    completionFlags |= FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED;
                }
            }
        }

        // remove the ones that should not be sent
        for (int i = 0; i < removeList.length(); i++) {
            // Removal happens in a second loop after the scan, so the invites array is not changed
            // while it is being walked.
            GInvite invite = (GInvite)removeList.at(i);
            ticket.removeInvite(invite, false);
        }

        // If any invite remains the ticket is sent. Otherwise nothing is sent and an alert
        // explains why, with the both-services case checked first.
        if (ticket.getInvites().length() > 0) {
            ticket.setSource(source);
            // The name read from the recent ticket at the start is applied even when a favorite
            // was used, and it can be null.
            ticket.setName(name);

            // send it
            G.get().getBriroto().sendTicket(ticket);
            _viewHelper.addTicket(ticket);
            ticket.addListener(this);

            if (onFavoriteComplete != null) {
                // setResponse hands the sent ticket and the flags to the block before it runs.
                onFavoriteComplete.setResponse(ticket, completionFlags);
                onFavoriteComplete.run();
            }
        } else if ((completionFlags & FordManager.COMPLETION_FLAGS_TWITTER_REMOVED) != 0 &&
                (completionFlags & FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED) != 0) { // Both Twitter and Facebook.
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NOT_SIGNED_IN),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER_FACEBOOK),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SIGN_INTO_TWITTER_FACEBOOK),
                    5, null);
        } else if ((completionFlags & FordManager.COMPLETION_FLAGS_TWITTER_REMOVED) != 0) { // Twitter only.
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NOT_SIGNED_IN),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SIGN_INTO_TWITTER),
                    5, null);
        } else if ((completionFlags & FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED) != 0) { // Facebook only.
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NOT_SIGNED_IN),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SIGN_INTO_FACEBOOK),
                    5, null);
        } else {
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NO_RECIPIENTS),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SPECIFIED),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_NO_RECIPIENTS),
                    5, null);
        }
    }

    /**
     * send to recent recipient given
     *
     * @param array
     *            array of recent recipients
     * @param index
     *            index to recipient in array
     * @param onSendComplete
     *            GCompletionBlock onSendComplete to call when the ticket has been sent
     */
    private void sendToRecentRecipient(String source, GArray<Object> array, int index, GCompletionBlock onSendComplete) {
        // 1 hour by default
        GTicketPrivate ticket = (GTicketPrivate)BrirotoFactory.createTicket(3600000, null, null);

        // get name of recipient
        GContact contact = (GContact)array.at(index);
        // New tickets last 3,600,000 ms, which is one hour. Invites come from the recipient hash
        // found by keyForPerson. If the contact has no entry, nothing is sent and onSendComplete
        // is not run.
        String name = contact.getName();

        // get hash from contact matching recipients
        Hashtable<String, ArrayList<String>> contactHash = (Hashtable<String, ArrayList<String>>)_recentRecipientsHash.get(keyForPerson(contact));
        if (contactHash != null) {
            ArrayList<String> numbers = contactHash.get(FordManager.RECIPIENT_CONTACT_TYPE_PHONE);
            if (numbers != null) {
                for (String number : numbers) {
                    // create an invite for each number
                    GInvite invite = BrirotoFactory.createInvite(3, name, number);
                    // Each phone number becomes a type 3 invite and each email a type 2 invite,
                    // each with the brand set, so a contact with two numbers and one email gets
                    // three invites.
                    String brand = FordService.getBrand();
                    invite.setBrand(brand);
                    ticket.addInvite(invite);
                }
            }
            ArrayList<String> emails = contactHash.get(FordManager.RECIPIENT_CONTACT_TYPE_EMAIL);
            if (emails != null) {
                for (String email : emails) {
                    // create an invite for each address
                    GInvite invite = BrirotoFactory.createInvite(2, name, email);
                    String brand = FordService.getBrand();
                    invite.setBrand(brand);
                    ticket.addInvite(invite);
                }
            }

            ticket.setSource(source);
            ticket.setName(name);

            // send it
            G.get().getBriroto().sendTicket(ticket);
            _viewHelper.addTicket(ticket);
            ticket.addListener(this);

            if (onSendComplete != null) {
                onSendComplete.setResponse(ticket, FordManager.COMPLETION_FLAGS_NONE);
                onSendComplete.run();
            }
        }
    }

    /**
     * send to call log
     *
     * @param array
     *            array of call logs
     * @param index
     *            index to call
     * @param onSendComplete
     *            GCompletionBlock onSendComplete to call when the ticket has been sent
     */
    protected void sendToCallLog(String source, GArray<GInvite> array, int index, GCompletionBlock onSendComplete) {
        // 1 hour by default
        GTicketPrivate ticket = (GTicketPrivate)BrirotoFactory.createTicket(3600000, null, null);

        // get name of recipient
        GInvite invite = array.at(index);
        // Sends a one-hour ticket with a single type 3 invite to the call log entry's address. A
        // name that is only a number gets the same US formatting as in the social set, so the
        // ticket name matches what was shown.
        String name = invite.getName();
        String address = invite.getAddress();

        // if the name is the phone number, format it US style
        if (name.equalsIgnoreCase(address)) {
            String normalized = PhoneNumberUtils.normalizeNumber(name);
            if (PhoneNumberUtils.isWellFormedSmsAddress(normalized)) {
                name = PhoneNumberUtils.formatNumber(normalized, "US");
            }
        }

        // create invite
        GInvite newInvite = BrirotoFactory.createInvite(3, name, address);
        String brand = FordService.getBrand();
        newInvite.setBrand(brand);
        ticket.addInvite(newInvite);

        ticket.setSource(source);
        ticket.setName(name);

        // send it
        G.get().getBriroto().sendTicket(ticket);
        _viewHelper.addTicket(ticket);
        ticket.addListener(this);

        if (onSendComplete != null) {
            onSendComplete.setResponse(ticket, FordManager.COMPLETION_FLAGS_NONE);
            onSendComplete.run();
        }
    }

    /**
     * Handles two event types and then passes every event to the base class. Type 4 with bit 1
     * caches the ticket's name and rebuilds active commands, and bit 2 also rebuilds them. Type 7
     * with bit 1 uploads the finished snapshot.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int detail0, Object detail1) {
        if (4 == type) {
            if ((detail0 & 1) != 0) {
                GTicketPrivate ticket = (GTicketPrivate)detail1;

                if (ticket.getName() != null) {
                    // Saving on every named change keeps the override ready for the next session's
                    // restore at setup.
                    _ticketNameCache.put(ticket.getId(), ticket.getName());
                    _ticketNameStore.save(_ticketNameCache);
                }

                createActiveCommands();
            }
            if ((detail0 & 2) != 0) {
                GTicketPrivate ticket = (GTicketPrivate)detail1;

                createActiveCommands();
            }
        } else if (7 == type) {
            if ((detail0 & 1) != 0) {
                // The bitmap is uploaded under the ID from getMapImageId(true). On success an
                // image is registered under getMapImageId(false), which updateHomescreen looks for
                // on its next refresh of the same ticket. The listener is then removed, so each
                // snapshot is uploaded once.
                GImage image = Helpers.tryCast(detail1, GImage.class);
                GDrawableExt dr = (GDrawableExt)image.getDrawable();
                FMResponseBlock uploadCallback = new FMResponseBlock() {
                    public void run() {
                        if (_response.getSuccess()) {
                            Image ford_image = new Image();
                            ford_image.setValue(FordManager.sharedManager().getMapImageId(false));
                            ford_image.setImageType(ImageType.DYNAMIC);
                            FordManager.sharedManager().addImage(ford_image, FordManager.sharedManager().getMapImageId(false));
                        }
                    }
                };
                uploadGraphic(dr.getImage().getBitmap(), FordManager.sharedManager().getMapImageId(true), uploadCallback);

                // remove listener
                image.removeListener(this);
            }
        }

        // The base class receives every event after this class's handling.
        super.eventsOccurred(briroto, type, detail0, detail1);
    }

    /**
     * Announces a first view. Type 5 and type 4 invites are named Facebook and Twitter, other
     * named invites use their own name, and unnamed ones get a generic alert under the app name.
     */
    @Override
    public void firstView(GInvite invite) {
        if (invite.getName() != null) {
            String name = invite.getName();
            if (invite.getType() == 5) {
                name = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK);
            } else if (invite.getType() == 4) {
                name = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER);
            }

            FordManager.sharedManager().logString(String.format("%s viewed", name));

            String text = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_HAS_BEEN_VIEWED);

            String alertText = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_BRIROTO_VIEWED_BY), name);

            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_BRIROTO_SENT_TO), name, text, alertText, 5, null);
        } else {
            FordManager.sharedManager().logString(String.format("%s viewed", "?"));

            String text = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_HAS_BEEN_VIEWED);

            String alertText = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_BRIROTO_VIEWED);

            showAlert(FordManager.FORD_DSP_APP_NAME, text, alertText, 5, null);
        }
    }
}
