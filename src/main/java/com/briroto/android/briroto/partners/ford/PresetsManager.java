/*
 * Lets a vehicle head unit, reached through SmartDeviceLink, send and manage tickets from six
 * preset slots. Slots 0–2 send favorites, slot 3 sends to Facebook, slot 4 to Twitter and slot 5
 * to a chosen contact. The first HMI_FULL status sets up a global help prompt, the contact and
 * favorite lists, the choice sets, the six preset button subscriptions and the voice/menu
 * commands. Button presses and menu or voice commands all go through handlePreset. For an empty
 * slot it starts a send whose completion stores the resulting ticket in _activeTickets; for an
 * occupied slot it offers expire or add-time choices. Ticket-gone events empty matching slots, and
 * updateHomescreen shows how many slots are occupied.
 */
package com.briroto.android.briroto.partners.ford;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.lib.GTicketPrivate;
import com.smartdevicelink.proxy.RPCRequestFactory;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.SetGlobalProperties;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.ButtonPressMode;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.Vector;

/**
 * Each of the six indexes of _activeTickets belongs to one preset button, and a slot is non-null
 * only while the ticket it sent is still known to this manager.
 */
public class PresetsManager extends InteractionManager {

    /**
     * Construct a new PresetsManager.
     */
    public PresetsManager() {
        // Starts with every slot empty, so the home screen shows the generic send prompt until a
        // preset succeeds.
        for (int ii=0; ii< 6; ++ii) {
            _activeTickets[ii] = null;
        }
    }


    /**
     * Command and choice IDs.
     */
    private static int COMMAND_ID_FACEBOOK = 1;
    /**
     * The fixed command IDs 1–3 stay below COMMAND_ID_FAVORITE(0), so onOnCommand can test for
     * them before treating larger IDs as favorites.
     */
    private static int COMMAND_ID_TWITTER = 2;
    private static int COMMAND_ID_CUSTOM = 3;
    /**
     * Favorite presets 0, 1 and 2 get command IDs 10, 11 and 12. onOnCommand reverses this by
     * subtracting 10.
     */
    private static int COMMAND_ID_FAVORITE(int preset) {
        return 10 + preset;
    }


    /**
     * Provides internal cleanup.
     */
    @Override protected void cleanup() {
        // Drops every reference to an active ticket before the base class cleans up, so no slot
        // survives into a later session.
        for (int ii=0; ii< 6; ++ii) {
            if (_activeTickets[ii] != null) {
                _activeTickets[ii] = null;
            }
        }
        super.cleanup();
    }


    /**
     * Callback invoked when the hmi level changes indicating if FULL/LIMITED/NONE.
     * @param notification notification
     */
    @Override public void onOnHMIStatus(OnHMIStatus notification) {
        // The base class receives the status before the level is acted on here.
        super.onOnHMIStatus(notification);
        HMILevel hmiLevel = notification.getHmiLevel();

        // NONE means the app is not shown on the head unit, so the shared manager is deactivated.
        // BACKGROUND and LIMITED only log the change.
        if (hmiLevel == HMILevel.HMI_NONE)
        {
            FordManager.sharedManager().logString("SYNC proxy status changed: HMI_NONE");
            FordManager.sharedManager().deactivate();
        }
        else if (hmiLevel == HMILevel.HMI_FULL)
        {
            FordManager.sharedManager().logString("SYNC proxy status changed: HMI_FULL");
            FordManager.sharedManager().activate();
            // The home screen is refreshed on every transition to FULL, not just the first one,
            // because slot contents may have changed in between.
            updateHomescreen();

            // Setup below runs once per manager. Repeating it would subscribe the buttons again
            // and add duplicate command IDs.
            if (!_initialized)
            {

                _initialized =true;

                // Sets the help prompt that the head unit reads out for this app. A fresh
                // correlation ID ties the request to its response.
                SetGlobalProperties globalProperties = RPCRequestFactory.buildSetGlobalProperties(
                        FordManager.LOCALIZE_FORD(R.string.GRI_FORD_PS_TTS_GLOBAL_HELP),
                        null,
                        FordManager.sharedManager().getCorrelationId());
                FordManager.sharedManager().sendProxyRequest(globalProperties);


                // Populate lists (contact richness and filter flags).
                _contactList = G.get().getContactsManager().getContactsList(null,
                        268436275,
                        null);
                // The lists are filled before the choice sets are built, because the recipient and
                // favorite data feed into the choice sets and command names.
                populateRecentRecipients();
                populateCallLog();
                populateFavorites();

                // Create choice sets.
                createConfirmChoiceSet();
                createModifyChoiceSet(false);
                createRecipientChoiceSet();

                // Register buttons.
                registerForButton(ButtonName.PRESET_1);
                registerForButton(ButtonName.PRESET_2);
                registerForButton(ButtonName.PRESET_3);
                registerForButton(ButtonName.PRESET_4);
                registerForButton(ButtonName.PRESET_5);
                registerForButton(ButtonName.PRESET_6);

                // Add favorite commands.
                for (int ii=0; ii<3; ++ii) {
                    // Command names.
                    String names[] = {
                        null,
                        String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SEND_FAVORITE_NUMBERED),
                                ii + 1)
                    };

                    // When a favorite exists at this position, its name replaces the numbered
                    // label. For example, favorite "Home" at position 0 shows the send-named text
                    // instead of the "favorite 1" text.
                    if (availableFavorites().length() > ii){
                        GTicketPrivate ticket = (GTicketPrivate) availableFavorites().at(ii);
                        names[0] = ticket.getName();
                        names[1] = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SEND_NAMED),
                                names[0]);
                        String favoriteName = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_FAVORITE_NUMBERED),
                                ii + 1);

                        // A favorite whose name is exactly the "favorite N" voice phrase keeps its
                        // display text but contributes no named synonyms, because the numbered
                        // synonyms below already cover that phrase.
                        if (names[0].equals(favoriteName))
                            names[0] = null;
                    }

                    // Command VR syns.
                    Vector<String> vrSyns = new Vector<String>();
                    String alpha;

                    // Named phrases come first, then the bare name, so the user can say the
                    // favorite's name with or without a "send" prefix.
                    if (names[0] != null) {
                        // Try named.
                        alpha = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_NAMED), names[0]);
                        vrSyns.add(alpha);

                        alpha = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_FAVORITE_NAMED), names[0]);
                        vrSyns.add(alpha);

                        alpha = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_FAVORITE_NAMED), names[0]);
                        vrSyns.add(alpha);

                        alpha = names[0];
                        vrSyns.add(alpha);
                    }

                    // Each numbered phrase is added only if it is not already in the list. A named
                    // phrase could already have produced the same string.
                    alpha = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_FAVORITE_NUMBERED), (ii + 1));
                    if (!(vrSyns.contains(alpha)))
                        vrSyns.add(alpha);

                    alpha = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_NUMBERED), (ii + 1));
                    if (!(vrSyns.contains(alpha)))
                        vrSyns.add(alpha);

                    alpha = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_FAVORITE_NUMBERED), (ii + 1));
                    if (!(vrSyns.contains(alpha)))
                        vrSyns.add(alpha);

                    // The bare digit ("1" to "3") matches the number on the preset button.
                    // Facebook, Twitter and custom take "4", "5" and "6" in the same way.
                    alpha = String.format("%d", (ii + 1));
                    if (!(vrSyns.contains(alpha)))
                        vrSyns.add(alpha);

                    // The display name is names[1], so it is either the numbered label or the
                    // send-named label, never the raw favorite name.
                    addCommand(COMMAND_ID_FAVORITE(ii), names[1], vrSyns, -1);
                }

                // Add Facebook favorite command.
                Vector<String> vrSyns = new Vector<String>();
                vrSyns.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_FACEBOOK));
                vrSyns.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_FACEBOOK));
                // The spoken "4" matches PRESET_4, which handlePreset treats as the Facebook slot
                // (index 3).
                vrSyns.add(String.format("%d", 4));
                addCommand(COMMAND_ID_FACEBOOK, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SEND_FACEBOOK), vrSyns, -1);

                // Add Twitter favorite command.
                vrSyns = new Vector<String>();
                vrSyns.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_TWITTER));
                vrSyns.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_TWITTER));
                // The spoken "5" matches PRESET_5, the Twitter slot (index 4).
                vrSyns.add(String.format("%d", 5));
                addCommand(COMMAND_ID_TWITTER, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SEND_TWITTER), vrSyns, -1);

                // Add custom favorite command.
                vrSyns = new Vector<String>();
                vrSyns.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_SEND_BRIROTO));
                // The spoken "6" matches PRESET_6, the custom-contact slot (index 5).
                vrSyns.add(String.format("%d", 6));
                addCommand(COMMAND_ID_CUSTOM, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SEND_BRIROTO), vrSyns, -1);
            }
        }
        else if (hmiLevel == HMILevel.HMI_BACKGROUND)
        {
            FordManager.sharedManager().logString("SYNC proxy status changed: HMI_BACKGROUND");
        }
        else if (hmiLevel == HMILevel.HMI_LIMITED)
        {
            FordManager.sharedManager().logString("SYNC proxy status changed: HMI_LIMITED");
        }
        else
        {
            FordManager.sharedManager().logString("SYNC proxy status changed: UNKNOWN");
        }
    }


    /**
     * Callback invoked when the display/steering wheel buttons get pressed.
     * @param notification notification
     */
    @Override public void onOnButtonPress(OnButtonPress notification) {
        super.onOnButtonPress(notification);
        // PRESET_1..PRESET_6 map to slot indexes 0..5. A physical press is always manual, and the
        // confirmation prompt is allowed only for a SHORT press.
        if (notification.getButtonName().equals(ButtonName.PRESET_1)) {
            handlePreset(0, InteractionMode.MANUAL_ONLY, notification.getButtonPressMode().equals(ButtonPressMode.SHORT));
        } else if (notification.getButtonName().equals(ButtonName.PRESET_2)) {
            handlePreset(1, InteractionMode.MANUAL_ONLY, notification.getButtonPressMode().equals(ButtonPressMode.SHORT));
        } else if (notification.getButtonName().equals(ButtonName.PRESET_3)) {
            handlePreset(2, InteractionMode.MANUAL_ONLY, notification.getButtonPressMode().equals(ButtonPressMode.SHORT));
        } else if (notification.getButtonName().equals(ButtonName.PRESET_4)) {
            handlePreset(3, InteractionMode.MANUAL_ONLY, notification.getButtonPressMode().equals(ButtonPressMode.SHORT));
        } else if (notification.getButtonName().equals(ButtonName.PRESET_5)) {
            handlePreset(4, InteractionMode.MANUAL_ONLY, notification.getButtonPressMode().equals(ButtonPressMode.SHORT));
        } else if (notification.getButtonName().equals(ButtonName.PRESET_6)) {
            handlePreset(5, InteractionMode.MANUAL_ONLY, notification.getButtonPressMode().equals(ButtonPressMode.SHORT));
        }
    }


    /**
     * Callback invoked from the command menu.
     * @param notification notification
     */
    @Override public void onOnCommand(OnCommand notification) {
        super.onOnCommand(notification);
        // Commands 1–3 map to slots 3–5. A voice trigger gets a VR_ONLY interaction and a menu
        // selection gets a MANUAL_ONLY one. Prompting is always allowed for commands.
        if (notification.getCmdID().equals(COMMAND_ID_FACEBOOK)) {
            handlePreset(3, notification.getTriggerSource().equals(TriggerSource.TS_VR) ? InteractionMode.VR_ONLY : InteractionMode.MANUAL_ONLY, true);
        } else if (notification.getCmdID().equals(COMMAND_ID_TWITTER)) {
            handlePreset(4, notification.getTriggerSource().equals(TriggerSource.TS_VR) ? InteractionMode.VR_ONLY : InteractionMode.MANUAL_ONLY, true);
        } else if (notification.getCmdID().equals(COMMAND_ID_CUSTOM)) {
            handlePreset(5, notification.getTriggerSource().equals(TriggerSource.TS_VR) ? InteractionMode.VR_ONLY : InteractionMode.MANUAL_ONLY, true);
        } else if (notification.getCmdID().intValue() >= COMMAND_ID_FAVORITE(0)) {
            handlePreset(notification.getCmdID().intValue() - COMMAND_ID_FAVORITE(0), notification.getTriggerSource().equals(TriggerSource.TS_VR) ? InteractionMode.VR_ONLY : InteractionMode.MANUAL_ONLY, true);
        }
    }


    /**
     * Updates the home screen based on the app's current state.
     */
    @Override protected void updateHomescreen() {
        // Get count of active presets.
        int active_presets = 0;
        // Counts the occupied slots to choose one of three layouts: none, one or several.
        for (int ii=0; ii< 6; ++ii) {
            if (_activeTickets[ii] != null)
                ++active_presets;
        }

        if (active_presets == 0) {
            // With no active slots, the screen shows the send-with-preset prompt together with the
            // app name.
            showMessage(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SEND_WITH_PRESET), FordManager.FORD_DSP_APP_NAME, null);
        } else if (active_presets == 1) {
            // Find active preset.
            String name = null;
            // With exactly one active slot, that ticket's name is shown. The loop stops at the
            // first non-null slot.
            for (int ii=0; ii< 6; ++ii) {
                if (_activeTickets[ii] != null) {
                    name = _activeTickets[ii].getName();
                    break;
                }
            }
            showMessage(name, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_ACTIVE_BRIROTO), null);
        } else {
            // With several active slots, the screen lists their 1-based numbers. For example,
            // slots 0 and 4 give "[1,5]".
            String presets = "[";
            for (int ii=0; ii< 6; ++ii) {
                if (_activeTickets[ii] != null) {
                    // A length of 1 means only "[" has been written so far, so the first number
                    // gets no leading comma.
                    if (presets.length() == 1)
                        presets = presets.concat(String.format("%d", ii + 1));
                    else
                        presets = presets.concat(String.format(",%d", ii + 1));
                }
            }
            presets = presets.concat("]");
            showMessage(presets, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_ACTIVE_GLYMPSES), null);
        }
    }


    /**
     * Modifies the active ticket of a preset, or sends a new one for it.
     *
     * @param index preset index (0-2 favorites, 3 Facebook, 4 Twitter, 5 custom)
     * @param mode interaction mode
     * @param allowPrompt whether a confirmation prompt may be shown
     */
    private void handlePreset(final int index, final InteractionMode mode, final boolean allowPrompt) {
        // An occupied slot never sends again. It offers the modify menu for its existing ticket
        // instead.
        if (_activeTickets[index] != null) {
            // Modify existing ticket.
            final GTicketPrivate ticket = _activeTickets[index];
            final String name = ticket.getName();
            FMResponseBlock completion = new FMResponseBlock() {
                @Override
                public void run() {
                    // A failed or cancelled interaction does nothing. Only the expire and add-time
                    // choice IDs are acted on.
                    if (_response.getSuccess()) {
                        PerformInteractionResponse modify = (PerformInteractionResponse) _response;
                        // Expire passes 0 to modify, and the alert names the ticket that was
                        // captured before the menu opened.
                        if (modify.getChoiceID().equals(CHOICE_ID_MODIFY_EXPIRE)) {
                            // Modify - Expire.
                            ticket.modify(0, null, null);
                            PresetsManager.this.showAlert(name,
                                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_EXPIRING),
                                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_EXPIRING),
                                    5,
                                    null);
                        } else if (modify.getChoiceID().equals(CHOICE_ID_MODIFY_ADD_TIME)) {
                            // Modify - Add 15 minutes.
                            int remaining = (int) (ticket.getExpireTime() - G.get().getBriroto().getTime() + 900000.0);
                            // The value passed is the time left plus 900000 ms (15 minutes). For
                            // example, a ticket with 5 minutes left (300000 ms) gets 1200000 ms
                            // (20 minutes).
                            ticket.modify(remaining, null, null);
                            PresetsManager.this.showAlert(name,
                                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_ADDING_15_MINUTES),
                                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_ADDING_15_MINUTES),
                                    5,
                                    null);
                        }
                    }
                }
            };
            // The spoken modify prompt includes the ticket name. The mode decides whether the
            // choice is offered by voice or on screen.
            showChoiceSet(CHOICE_SET_ID_MODIFY, String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_PS_TTS_MODIFY), name),
                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_MODIFY), mode, completion);
        } else {
            // Each new-send branch builds a completion that stores the ticket in this slot. It
            // also builds a confirmation handler that repeats the same send with allowPrompt false
            // and a null handler, so a "yes" sends without asking again.
            if (index < 3) {
                // Preset to favorite.
                final GCompletionBlock result = new GCompletionBlock() {
                    @Override
                    public void run() {
                        // A null ticket means the send produced no ticket, so the slot stays empty
                        // and no alert is shown.
                        if (_ticket != null) {
                            // The slot is filled before any alert runs, so the later
                            // updateHomescreen call already counts this ticket.
                            PresetsManager.this._activeTickets[index] = _ticket;
                            // The duration is whole minutes from milliseconds, truncated: 90000 ms
                            // gives 1, which picks the singular phrase, and 600000 ms gives 10.
                            int minutes = (int) (_ticket.getDuration() / 60000);

                            String message = null;
                            if (minutes != 1) {
                                message = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_PS_TTS_FAVORITE_SENT_MINUTES),
                                        _ticket.getName(), minutes, index + 1);
                            } else {
                                message = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_PS_TTS_FAVORITE_SENT_MINUTE),
                                        _ticket.getName(), index + 1);
                            }

                            // Runs after the "sending" alert. It either shows a follow-up alert
                            // when completion flags report Twitter and/or Facebook as removed, or
                            // refreshes the home screen directly.
                            FMResponseBlock completion = new FMResponseBlock() {
                                @Override
                                public void run() {
                                    FMResponseBlock alertCompletion = new FMResponseBlock() {
                                        @Override
                                        public void run() {
                                            if (_response.getSuccess()) {
                                                PresetsManager.this.updateHomescreen();
                                            }
                                        }
                                    };
                                    // When both flags are set, one combined alert is shown instead
                                    // of two separate ones. Its own completion refreshes the home
                                    // screen once the alert succeeds.
                                    if ((_flags & FordManager.COMPLETION_FLAGS_TWITTER_REMOVED) != 0 &&
                                        (_flags & FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED) != 0) {
                                        PresetsManager.this.showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_UNABLE_TO_SEND),
                                                FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER_FACEBOOK),
                                                null,
                                                5,
                                                alertCompletion);
                                    } else if ((_flags & FordManager.COMPLETION_FLAGS_TWITTER_REMOVED) != 0) {
                                        PresetsManager.this.showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_UNABLE_TO_SEND),
                                                FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER),
                                                null,
                                                5,
                                                alertCompletion);
                                    } else if ((_flags & FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED) != 0) {
                                        PresetsManager.this.showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_UNABLE_TO_SEND),
                                                FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK),
                                                null,
                                                5,
                                                alertCompletion);
                                    } else {
                                        // Without removal flags, the home screen is refreshed only
                                        // if the sending alert itself succeeded.
                                        if (_response.getSuccess()) {
                                            PresetsManager.this.updateHomescreen();
                                        }
                                    }
                                }
                            };
                            PresetsManager.this.showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING),
                                    _ticket.getName(),
                                    message,
                                    5,
                                    completion);
                        }
                    }
                };

                FMResponseBlock response = new FMResponseBlock() {
                    @Override
                    public void run() {
                        if (_response.getSuccess()) {
                            PerformInteractionResponse confirm = (PerformInteractionResponse) _response;
                            if (confirm.getChoiceID().equals(CHOICE_ID_CONFIRM_YES))
                                PresetsManager.this.sendFavorite(mode, PresetsManager.this.availableFavorites(), index, false, null, result);
                        }
                    }
                };

                // The first attempt passes the caller's allowPrompt and the confirmation handler.
                // The result completion is shared by both this attempt and the confirmed retry.
                sendFavorite(mode, availableFavorites(), index, allowPrompt, response, result);
            } else if (index == 3) {
                final GCompletionBlock completion = new GCompletionBlock() {
                    @Override
                    public void run() {
                        if (_ticket != null) {
                            PresetsManager.this._activeTickets[index] = _ticket;
                            FMResponseBlock completion = new FMResponseBlock() {
                                @Override
                                public void run() {
                                    if (_response.getSuccess()) {
                                        PresetsManager.this.updateHomescreen();
                                    }
                                }
                            };
                            PresetsManager.this.showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO),
                                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK),
                                    String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_PS_TTS_FACEBOOK_SENT), index + 1),
                                    5,
                                    completion);
                        }
                    }
                };

                FMResponseBlock response = new FMResponseBlock() {
                    @Override
                    public void run() {
                        if (_response.getSuccess()) {
                            PerformInteractionResponse confirm = (PerformInteractionResponse) _response;
                            if (confirm.getChoiceID().equals(CHOICE_ID_CONFIRM_YES))
                                PresetsManager.this.sendToFacebook(mode, false, null, completion);
                        }
                    }
                };

                sendToFacebook(mode, allowPrompt, response, completion);
            } else if (index == 4) {
                final GCompletionBlock completion = new GCompletionBlock() {
                    @Override
                    public void run() {
                        if (_ticket != null) {
                            PresetsManager.this._activeTickets[index] = _ticket;
                            FMResponseBlock completion = new FMResponseBlock() {
                                @Override
                                public void run() {
                                    if (_response.getSuccess()) {
                                        PresetsManager.this.updateHomescreen();
                                    }
                                }
                            };
                            PresetsManager.this.showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO),
                                    FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER),
                                    String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_PS_TTS_TWITTER_SENT), index + 1),
                                    5,
                                    completion);
                        }
                    }
                };

                FMResponseBlock response = new FMResponseBlock() {
                    @Override
                    public void run() {
                        if (_response.getSuccess()) {
                            PerformInteractionResponse confirm = (PerformInteractionResponse) _response;
                            if (confirm.getChoiceID().equals(CHOICE_ID_CONFIRM_YES))
                                PresetsManager.this.sendToTwitter(mode, false, null, completion);
                        }
                    }
                };


                sendToTwitter(mode, allowPrompt, response, completion);
            } else if (index == 5) {
                GCompletionBlock completion = new GCompletionBlock() {
                    @Override
                    public void run() {
                        if (_ticket != null) {
                            PresetsManager.this._activeTickets[index] = _ticket;
                            FMResponseBlock completion = new FMResponseBlock() {
                                @Override
                                public void run() {
                                    if (_response.getSuccess()) {
                                        PresetsManager.this.updateHomescreen();
                                    }
                                }
                            };
                            PresetsManager.this.showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SENDING_TO),
                                    _ticket.getName(),
                                    String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_PS_TTS_CUSTOM_SENT), _ticket.getName(), index + 1),
                                    5,
                                    completion);

                        }
                    }
                };
                // The completion fills slot 5 only if a ticket results from the contact send.
                sendToContact(mode, completion);
            }
        }
    }


    /**
     * Called when events occur on the BRIROTO object. Clears any preset
     * whose ticket is gone before passing the event on.
     *
     * @param briroto the BRIROTO object sending the event
     * @param type the base event type that occurred
     * @param detail the detailed event mask
     * @param extra event-specific object (the ticket for ticket events)
     */
    @Override public void eventsOccurred(GBriroto briroto, int type, int detail, Object extra)
    {
        // Ticket event (4) with the gone bit (2) set.
        if (4 == type && (detail & 2) != 0)
        {
            // Slots are compared by reference, so every slot holding this exact ticket object is
            // emptied.
            GTicketPrivate ticket = (GTicketPrivate) extra;
            for (int ii=0; ii< 6; ++ii) {
                if (_activeTickets[ii] == ticket)
                    _activeTickets[ii] = null;
            }
        }

        // Slots are cleared before the event goes on to the base class, so any handling there sees
        // the slot array without the gone ticket.
        super.eventsOccurred(briroto, type, detail, extra);
    }


    /**
     * Called on the inviter the first time the invite is viewed.
     * See GInvite.getViewers() for total count.
     *
     * @param invite the invite that have been viewed
     */
    @Override public void firstView(GInvite invite) {}


    /**
     * BRIROTO objects.
     */
    private GTicketPrivate[] _activeTickets = new GTicketPrivate[6];
}
