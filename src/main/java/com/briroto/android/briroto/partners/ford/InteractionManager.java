package com.briroto.android.briroto.partners.ford;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.contacts.GContactsList;
import com.briroto.android.briroto.contacts.GMethod;
import com.briroto.android.hal.GPhoneHistoryProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCP;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.GPerson;
import com.briroto.android.lib.GTicketPrivate;
import com.smartdevicelink.proxy.RPCRequestFactory;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.TTSChunkFactory;
import com.smartdevicelink.proxy.callbacks.OnServiceEnded;
import com.smartdevicelink.proxy.callbacks.OnServiceNACKed;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AddSubMenuResponse;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.AlertManeuverResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.ChangeRegistrationResponse;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.DeleteCommandResponse;
import com.smartdevicelink.proxy.rpc.DeleteFileResponse;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteSubMenuResponse;
import com.smartdevicelink.proxy.rpc.DiagnosticMessageResponse;
import com.smartdevicelink.proxy.rpc.DialNumberResponse;
import com.smartdevicelink.proxy.rpc.EndAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.GenericResponse;
import com.smartdevicelink.proxy.rpc.GetDTCsResponse;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.GetWayPointsResponse;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.OnAudioPassThru;
import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnHashChange;
import com.smartdevicelink.proxy.rpc.OnKeyboardInput;
import com.smartdevicelink.proxy.rpc.OnLanguageChange;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.OnPermissionsChange;
import com.smartdevicelink.proxy.rpc.OnStreamRPC;
import com.smartdevicelink.proxy.rpc.OnSystemRequest;
import com.smartdevicelink.proxy.rpc.OnTBTClientState;
import com.smartdevicelink.proxy.rpc.OnTouchEvent;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.OnWayPointChange;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.PerformInteraction;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ReadDIDResponse;
import com.smartdevicelink.proxy.rpc.ResetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SendLocationResponse;
import com.smartdevicelink.proxy.rpc.SetAppIconResponse;
import com.smartdevicelink.proxy.rpc.SetDisplayLayoutResponse;
import com.smartdevicelink.proxy.rpc.SetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.SetMediaClockTimerResponse;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.ShowConstantTbtResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;
import com.smartdevicelink.proxy.rpc.SliderResponse;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.StreamRPCResponse;
import com.smartdevicelink.proxy.rpc.SubscribeButton;
import com.smartdevicelink.proxy.rpc.SubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.SubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.SubscribeWayPointsResponse;
import com.smartdevicelink.proxy.rpc.SystemRequestResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeWayPointsResponse;
import com.smartdevicelink.proxy.rpc.UpdateTurnListResponse;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.SdlDisconnectedReason;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles various FMCX/DSP interactions and generally manages what's
 * happening on the screen.
 */
public class InteractionManager implements GEventListener, GViewNotificationListener, IProxyListenerALM
{
    /** Base class for a block to run when a response has been received */
    protected class FMResponseBlock implements Runnable
    {
        /** Stores the received response */
        protected RPCResponse _response;

        /**
         * Sets the response block
         * @param response
         */
        public void setResponse(RPCResponse response)
        {
            // The response must be set before run(), because the subclasses read _response without
            // checking for null.
            _response = response;
        }

        /**
         * Runs when a response for a request has been received
         */
        @Override
        public void run()
        {
        }
    }

    /** Callbacks after a recipient/favorite/etc is selected */
    protected class GCompletionBlock implements Runnable
    {
        /** Performed ticket */
        protected GTicketPrivate _ticket;
        /** Response flags */
        protected int _flags;

        /**
         * Sets the response
         * @param ticket the ticket
         * @param flags response flags
         */
        public void setResponse(GTicketPrivate ticket, int flags)
        {
            // The ticket and flags must be set before run(). The send paths set them just before
            // calling it.
            _ticket = ticket;
            _flags = flags;
        }

        /**
         * Runs when response has been received
         */
        @Override
        public void run()
        {
        }
    }

    /** Indicates we have initialized */
    protected boolean _initialized;

    /** Next choice set ID to assign */
    protected int _choiceSetId = 1000;

    /** The 'current' choice set ID, used to show submenus */
    protected int _choiceSetIdContact = 0;

    /** Lookup table for performed queries */
    protected Hashtable<Integer, Runnable> _responseBlocks;

    /** Choice Set ID for last-minute confirmation */
    protected static int CHOICE_SET_ID_CONFIRM = 100;

    /** Choice ID for 'yes' when confirming */
    protected static int CHOICE_ID_CONFIRM_YES = 100;

    /** Choice Set ID for modifying an existing ticket */
    protected static int CHOICE_SET_ID_MODIFY = 200;

    /** Choice ID for expiring a ticket */
    protected static int CHOICE_ID_MODIFY_EXPIRE = 200;

    /** Choice ID for adding time to a ticket */
    protected static int CHOICE_ID_MODIFY_ADD_TIME = 201;

    /** Choice ID for viewing a ticket */
    protected static int CHOICE_ID_MODIFY_VIEWERS = 202;

    /** Choice Set ID for the favorites (starting point) */
    protected static int CHOICE_SET_ID_FAVORITES = 300;

    /** Choice ID for a particular favorite */
    protected static int CHOICE_ID_FAVORITE(int i) { return CHOICE_SET_ID_FAVORITES + i; }

    /** Contacts array */
    GContactsList _contactList = null;

    /** Favorites */
    protected GVector<Object> _availableFavorites = CoreFactory.createVector();
    protected Hashtable<String, Object> _availableFavoritesHash = new Hashtable<String, Object>();

    /** Contacts */
    protected GVector<Object> _availableContacts = CoreFactory.createVector();
    protected Hashtable<String, Object> _availableContactsHash = new Hashtable<String, Object>();

    /** Recent recipients */
    protected GVector<Object> _recentRecipients = CoreFactory.createVector();
    protected Hashtable<String, Object> _recentRecipientsHash = new Hashtable<String, Object>();
    protected GVector<GInvite> _callLogEntries;

    /** Choice Set ID for the recipients (starting point); add the set index */
    protected static int CHOICE_SET_ID_RECIPIENTS(int i) { return 400 + i; }
    /** Choice IDs use the same base as Choice Set IDs for recipients */
    protected static int CHOICE_ID_RECIPIENT(int i) { return CHOICE_SET_ID_RECIPIENTS(i); }
    /** List of choice sets for recipients; we need 1 choice set per 99 recipients */
    protected Vector<Integer> _recipientChoiceSets = new Vector<Integer>();

    /** View to send/terminate network notifications */
    ViewNotificationHelper _viewHelper;

    /**
     * Advances to the next ID for a contact choice set
     */
    protected void choiceSetIdContactNext()
    {
        // Each contact menu gets a new set ID in steps of 100, starting at 1000 or above the last
        // recipient choice ID, whichever is higher. Choice
        // IDs base + y stay inside that block as long as a contact has fewer than 100 methods. Set
        // IDs are never reused here.
        _choiceSetIdContact = Math.max(_choiceSetId, CHOICE_ID_RECIPIENT(availableContacts().length()));
        _choiceSetId = _choiceSetIdContact + 100;
    }

    /**
     * Returns the current ID for a contact choice set
     */
    protected Integer choiceSetIdContact()
    {
        return _choiceSetIdContact;
    }

    /**
     * Returns the ID for a particular choice in a contact-specific set
     * @param ndx the zero-based index of the method
     */
    protected Integer choiceIdContact(int ndx)
    {
        return _choiceSetIdContact + ndx;
    }

    /**
     * Returns the key in the favorites available for a particular favorite
     * @param ticket the ticket we want a key for
     * @return HashKey for favorite
     */
    protected String keyForFavorite(GTicketPrivate ticket)
    {
        // The ticket must have a name. populateFavorites gives unnamed favorites a generated one
        // before they reach this key.
        return ticket.getName().toLowerCase();
    }

    /**
     * Returns array of favorites that are available when a recipient selects
     * 'favorites'.
     * @return array of GTicketPrivate
     */
    protected GVector<Object> availableFavorites()
    {
        // don't need subtype, this is a vector of GTicketPrivate's
        return _availableFavorites;
    }

    /**
     * Does the ticket exist in the 'available favorites' list?
     * @param ticket favorite in master list to check for
     * @return true if in hash or false
     */
    protected boolean availableFavoritesContainsTicket(GTicketPrivate ticket)
    {
        String key = keyForFavorite(ticket);
        return _availableFavoritesHash.containsKey(key);
    }

    /**
     * Adds the ticket to available favorites list
     * @param ticket favorite to add
     */
    protected void addTicketToAvailableFavorites(GTicketPrivate ticket)
    {
        // we ensure ticket-name presence in populate, else we'd do it here
        String key = keyForFavorite(ticket);
        // The hash and vector are updated together. The hash answers "contains", and the vector
        // keeps insertion order for indexing.
        _availableFavoritesHash.put(key, Boolean.TRUE);
        _availableFavorites.add(ticket);
    }

    /**
     * Clear the "final" list of favorites.
     */
    protected void clearAvailableFavorites()
    {
        // The hash is null after cleanup(), in which case clearing is skipped. The vector and hash
        // are always nulled together.
        if(_availableFavoritesHash != null)
        {
            _availableFavoritesHash.clear();
            _availableFavorites.removeAllElements();
        }
    }

    /**
     * Populate the list of favorites that are available, giving them numbers
     * (by index in the list) if we have to.
     */
    protected void populateFavorites()
    {
        clearAvailableFavorites();

        GArray<GTicket> tickets = G.get().getBriroto().getFavoritesManager().getFavorites();
        for(int i=0; i<tickets.length(); ++i)
        {
            GTicketPrivate ticket = (GTicketPrivate)tickets.at(i);
            if(ticket.getName() == null)
            {
                // Generate a name for the ticket
                String number = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FAVORITE_NUMBERED), availableFavorites().length()+1);

                // The generated name is set on the clone that replaces the local reference, not on
                // the object taken from the favorites list.
                ticket = (GTicketPrivate)ticket.clone();
                ticket.setName(number);
            }

            // Favorites are deduplicated by lower-cased name, so "Home" and "home" keep only the
            // first one seen. A dropped favorite takes no index, so later ones shift down.
            if( !availableFavoritesContainsTicket(ticket) )
            {
                addTicketToAvailableFavorites(ticket);
            }
        }
    }

    /**
     * Returns the key in the contact hash for a particular person
     * @param person the person instance
     * @return HashKey for person, or null if type not supported
     */
    protected String keyForPerson(Object person)
    {
        if(person instanceof GPerson)
        {
            // Callers must pass a named GPerson or GContact. A null name throws here, and the null
            // key returned for other types cannot be used, because Hashtable rejects null keys.
            // populateRecentRecipients and createRecipientChoiceSet check the name before calling.
            return ((GPerson)person).getName().toLowerCase();
        }
        else if(person instanceof GContact)
        {
            return ((GContact)person).getName().toLowerCase();
        }

        return null;
    }

    /**
     * Returns array of contacts that are available when a recipient selects
     * 'contact'.
     * @return array of GContact
     */
    protected GVector<Object> availableContacts()
    {
        return _availableContacts;
    }

    /**
     * Does the person exist in the 'available people' list?
     * @param person the contact we might want to get voice commands for
     * @return true if in hash or false
     */
    protected boolean availableContactsContainsPerson(Object person)
    {
        String key = keyForPerson(person);
        return _availableContactsHash.containsKey(key);
    }

    /**
     * Adds the person to available contacts list
     * @param person contact to add
     */
    protected void addPersonToAvailableContacts(Object person)
    {
        String key = keyForPerson(person);
        _availableContactsHash.put(key, Boolean.TRUE);
        // The position in this vector becomes the contact's choice-ID offset, so entries must only
        // be appended.
        _availableContacts.add(person);
    }

    /**
     * Clear the "final" list of contacts.
     */
    protected void clearAvailableContacts()
    {
        if(_availableContactsHash != null)
        {
            _availableContactsHash.clear();
            _availableContacts.removeAllElements();
        }
    }

    /**
     * Returns array of recent people that were sent tickets.
     * @return array of GContact
     */
    protected GVector<Object> recentRecipients()
    {
        return _recentRecipients;
    }

    /**
     * Call log entries for people who are not recent recipients; empty until populated.
     * @return array of GInvite
     */
    protected GArray<GInvite> callLog()
    {
        // Before populateCallLog runs, this returns an empty list instead of null.
        if(_callLogEntries == null)
        {
            _callLogEntries = new GVector<GInvite>();
        }
        return _callLogEntries;
    }

    /**
     * Does the person exist in the 'recent contacts' list?
     * @param contact the person to check
     * @return true if in hash or false
     */
    protected boolean recentRecipientsContainsPerson(GContact contact)
    {
        String key = keyForPerson(contact);
        return _recentRecipientsHash.containsKey(key);
    }

    /**
     * Adds the person to recent recipients list
     * @param contact the person to add (may have multiple phones/emails)
     */
    protected void addPersonToRecentRecipients(GContact contact)
    {
        // Add the person by her name -> hash
        String key = keyForPerson(contact);
        // Unlike the other two hashes, whose Boolean.TRUE values only mark that a name is present,
        // each value here is a table from contact type to that person's list of addresses.
        _recentRecipientsHash.put(key, new Hashtable<String, ArrayList<Object> >());
        // This is appended in the order first seen, so earlier invites from the recipients manager
        // come first.
        _recentRecipients.add(contact);
    }

    /**
     * Populate 'recent recipients' from prior tickets. We only want one entry
     * per person name, so we'll use the name as a hash. We also only
     * care if it's a phone number or email address.
     */
    protected void populateRecentRecipients()
    {
        clearRecentRecipients();

        GArray<GInvite> invites = G.get().getBriroto().getRecipientsManager().getRecipients();
        for(int i=0; i<invites.length(); ++i)
        {
            GInvitePrivate invite = (GInvitePrivate)invites.at(i);

            // 3 = phone, 2 = email
            if(invite.getType() == 3 ||
               invite.getType() == 2)
            {
                GContact contact = G.get().getContactsManager().getContactAndMethod(invite);
                if(contact != null && contact.getName() != null)
                {
                    // Add the person by their name -> hash
                    if( !recentRecipientsContainsPerson(contact) )
                    {
                        addPersonToRecentRecipients(contact);
                    }

                    // Retrieve all personal details associated with this name
                    Hashtable<String, ArrayList<Object> > details = (Hashtable<String, ArrayList<Object> >)_recentRecipientsHash.get(keyForPerson(contact));

                    // Add the appropriate address as well
                    if(invite.getType() == 3)
                    {
                        ArrayList<Object> addresses = details.get(FordManager.RECIPIENT_CONTACT_TYPE_PHONE);
                        if( addresses == null )
                        {
                            addresses = new ArrayList<Object>();
                            details.put(FordManager.RECIPIENT_CONTACT_TYPE_PHONE, addresses);
                        }
                        // Every matching invite appends its address, so an address used for
                        // several earlier tickets appears more than once in the list.
                        addresses.add(invite.getAddress());
                    }
                    else if(invite.getType() == 2)
                    {
                        ArrayList<Object> addresses = details.get(FordManager.RECIPIENT_CONTACT_TYPE_EMAIL);
                        if( addresses == null )
                        {
                            addresses = new ArrayList<Object>();
                            details.put(FordManager.RECIPIENT_CONTACT_TYPE_EMAIL, addresses);
                        }
                        addresses.add(invite.getAddress());
                    }
                }
            }
        }
    }

    /**
     * Clear the "final" list of recent recipients.
     */
    protected void clearRecentRecipients()
    {
        // After cleanup() the hash is null and this does nothing.
        if(_recentRecipientsHash != null)
        {
            _recentRecipientsHash.clear();
            _recentRecipients.removeAllElements();
        }
    }

    /**
     * Populate the list of call log entries
     */
    protected void populateCallLog()
    {
        // Get the call log from 24 hours ago, and filter to only instances
        // in which we didn't send a known contact a ticket.
        GPhoneHistoryProvider callLogProvider = HalFactory.createPhoneHistoryProvider(G.get().getApplicationContext());
        // 24*60*60*1000 is 86,400,000 ms, which is 24 hours.
        callLogProvider.setLookback(24*60*60*1000);
        GArray<GInvite> manualInvites = callLogProvider.getCallLog();
        _callLogEntries = new GVector<GInvite>();
        for(GInvite invite: Helpers.emptyIfNull(manualInvites))
        {
            boolean found = false;
            for(int i = 0; i < _recentRecipients.length(); ++i)
            {
                // Names are compared case-insensitively against recent recipients, so
                // populateRecentRecipients must run first. Otherwise nothing is filtered out.
                if(Helpers.safeEqualsIgnoreCase(((GContact)_recentRecipients.at(i)).getName(), invite.getName()))
                {
                    found = true;
                    break;
                }
            }

            if(!found)
            {
                _callLogEntries.add(invite);
            }
        }
    }

    /** Construction; initializes the response table and attaches the view helper */
    public InteractionManager()
    {
        _responseBlocks = new Hashtable<Integer, Runnable>();

        _viewHelper = new ViewNotificationHelper(G.get());
        // This manager is registered with the helper as its notification listener. cleanup()
        // detaches it.
        _viewHelper.attach(G.get().getBriroto(), this);
    }

    /** Releases memory and detaches the view helper */
    protected void cleanup()
    {
        // _responseBlocks doubles as the "not yet cleaned up" marker, so a second cleanup() call
        // does nothing.
        if(_responseBlocks != null)
        {
            // Turn off response blocks
            _responseBlocks.clear();
            // Once this is null, no response block can be looked up or stored.
            _responseBlocks = null;

            // Get rid of callback responses
            if(_contactList != null)
            {
                _contactList.abort();
                _contactList = null;
            }

            // Clear our favorites list
            clearAvailableFavorites();
            _availableFavorites = null;
            _availableFavoritesHash = null;

            // Clear our contacts list
            clearAvailableContacts();
            _availableContacts = null;
            _availableContactsHash = null;

            // Clear our recent recipients list
            clearRecentRecipients();
            _recentRecipients = null;
            _recentRecipientsHash = null;

            // Turn off view helper
            if(_viewHelper != null)
            {
                _viewHelper.detach();
                // After detach the helper is dropped, so the send paths must not run after
                // cleanup().
                _viewHelper = null;
            }
        }
    }

    /**
     * Sends an image from the Android resource space to the FMCX system head unit
     * @param fmImage the resource ID of the image
     * @param sdlFileName the name to save the file as in the head unit
     * @param handler the selector to run when image upload is complete (if any)
     */
    protected void uploadGraphic(int fmImage, String sdlFileName, FMResponseBlock handler)
    {
        Bitmap image = BitmapFactory.decodeResource(G.get().getResources(), fmImage);
        uploadGraphic(image, sdlFileName, handler);
    }

    /**
     * Sends an image from the local Android device to the FMCX system head unit
     * @param image the image object to upload
     * @param sdlFileName the name to save the file as in the head unit
     * @param handler the selector to run when image upload is complete (if any)
     */
    protected void uploadGraphic(Bitmap image, String sdlFileName, FMResponseBlock handler)
    {
        // Copy out bytes for image
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        image.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] data = new byte[os.toByteArray().length];
        data = os.toByteArray();

        // Build upload action
        PutFile uploadImageRequest = new PutFile();
        uploadImageRequest.setFileType(FileType.GRAPHIC_PNG);
        uploadImageRequest.setPersistentFile(false);
        uploadImageRequest.setSdlFileName(sdlFileName);
        uploadImageRequest.setSystemFile(false);
        uploadImageRequest.setOffset(0);
        uploadImageRequest.setLength(0);
        uploadImageRequest.setBulkData(data);
        uploadImageRequest.setCorrelationID(FordManager.sharedManager().getCorrelationId());

        // Perform image upload
        FordManager.sharedManager().sendProxyRequest(uploadImageRequest);
        if(handler != null)
        {
            // The block is stored only when a handler is given. Uploads without one still get a
            // response, which is ignored.
            _responseBlocks.put(uploadImageRequest.getCorrelationID(), handler);
        }
    }

    /**
     * Adds an option to the contextual menu.
     * @param commandId ID to give command
     * @param title Phrase to show on menu
     * @param phrases Phrases to use for voice recognition, though these
     * typically mirror the title.
     * @param parentMenu Parent item that the command is part of; -1 adds a
     * top-level command instead of a sub-menu item.
     */
    protected void addCommand(int commandId, String title, Vector<String> phrases, int parentMenu)
    {
        // When parentMenu is -1 the command goes at top level. Any other value places it under
        // that sub-menu.
        AddCommand add = (parentMenu == -1 ? RPCRequestFactory.buildAddCommand(commandId, title, phrases, FordManager.sharedManager().getCorrelationId()) :
            RPCRequestFactory.buildAddCommand(commandId, title, null, parentMenu, phrases, FordManager.sharedManager().getCorrelationId()));
        FordManager.sharedManager().sendProxyRequest(add);
    }

    /**
     * Removes an option from the contextual menu.
     * @param commandId ID to delete
     */
    protected void deleteCommand(int commandId)
    {
        DeleteCommand delete = RPCRequestFactory.buildDeleteCommand(commandId, FordManager.sharedManager().getCorrelationId());
        FordManager.sharedManager().sendProxyRequest(delete);
    }

    /**
     * Registers for a button press that will be sent asynchronously by the
     * head unit.
     * @param button A FMCX Button, such as OK, PRESET_0 or PRESET_1
     */
    protected void registerForButton(ButtonName button)
    {
        SubscribeButton subscribe = RPCRequestFactory.buildSubscribeButton(button, FordManager.sharedManager().getCorrelationId());
        FordManager.sharedManager().sendProxyRequest(subscribe);
    }

    /** Sets the MainField1 (title) back to the default app name */
    protected void updateHomescreen()
    {
        // This resets the title to the app name and clears the second line and soft buttons.
        showMessage(FordManager.FORD_DSP_APP_NAME, null, null);
    }

    protected void showMessage(String mainField1, String mainField2, Vector<SoftButton> buttons)
    {
        showMessage(mainField1, mainField2, null, null, buttons);
    }

    protected void showMessage(String mainField1, String mainField2, String mainField3, Vector<SoftButton> buttons)
    {
        showMessage(mainField1, mainField2, mainField3, null, buttons);
    }

    protected void showMessage(String mainField1, String mainField2, String mainField3, String graphic, Vector<SoftButton> buttons)
    {
        Show show = RPCRequestFactory.buildShow(mainField1, mainField2, mainField3, null, null, null, null, FordManager.sharedManager().getImage(graphic), buttons, null, TextAlignment.CENTERED, FordManager.sharedManager().getCorrelationId());
        FordManager.sharedManager().sendProxyRequest(show);
    }

    /**
     * Shows a popup with a notification for the user
     * @param title the title to show, typically something like "Favorites" or "Invalid choice"
     * @param message the message to show
     * @param prompt the text to speak
     * @param duration the duration in seconds that the message should be shown
     * @param handler the selector to perform once the message has finished being
     * dismissed. NULL will not attempt to call anything.
     */
    protected void showAlert(String title, String message, String prompt, int duration, FMResponseBlock handler)
    {
        showAlert(title, message, null, prompt, duration, handler);
    }

    /**
     * Shows a popup with a notification for the user
     * @param title the title to show, typically something like "Favorites" or "Invalid choice"
     * @param message the message to show
     * @param submessage a submessage to show
     * @param prompt the text to speak
     * @param duration the duration in seconds that the message should be shown
     * @param handler the selector to perform once the message has finished being
     * dismissed. NULL will not attempt to call anything.
     */
    protected void showAlert(String title, String message, String submessage, String prompt, int duration, FMResponseBlock handler)
    {
        Alert alert;
        if( prompt != null )
        {
            // The duration is given in seconds and the alert takes milliseconds, so 5 becomes
            // 5000.
            alert = RPCRequestFactory.buildAlert(prompt, title, message, submessage, false, duration * 1000, null, FordManager.sharedManager().getCorrelationId());
        }
        else
        {
            alert = RPCRequestFactory.buildAlert(title, message, submessage, duration * 1000, null, FordManager.sharedManager().getCorrelationId());
        }

        // Set tertiary text
        alert.setAlertText3(submessage);

        // Show it
        FordManager.sharedManager().sendProxyRequest(alert);

        if( handler != null )
        {
            // The block runs when the alert is closed or times out, not when it appears.
            _responseBlocks.put(alert.getCorrelationID(), handler);
        }
    }

    /** Constructs the choice set for confirmations */
    protected void createConfirmChoiceSet()
    {
        Vector<Choice> choices = new Vector<Choice>();

        // Yes
        Vector<String> commands = new Vector<String>();
        commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_YES));
        Choice choice = new Choice();
        // The confirm set offers only "yes". Any other outcome comes back through the response
        // without this choice ID.
        choice.setChoiceID(CHOICE_ID_CONFIRM_YES);
        choice.setMenuName(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_YES));
        choice.setVrCommands(commands);
        choices.add(choice);

        // Push it back
        createChoiceSet(CHOICE_SET_ID_CONFIRM, choices, null);
    }

    /**
     * Constructs the choice set for modifying tickets, such as add 15 minutes,
     * expire and viewers.
     * @param includeViewers whether to include the viewer option
     */
    protected void createModifyChoiceSet(boolean includeViewers)
    {
        Vector<Choice> choices = new Vector<Choice>();

        // Add 15 Minutes
        Vector<String> commands = new Vector<String>();
        commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_ADD_15_MINUTES));
        commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_ADD_15));
        commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_15_MINUTES));
        Choice choice = new Choice();
        choice.setChoiceID(CHOICE_ID_MODIFY_ADD_TIME);
        choice.setMenuName(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_ADD_15_MINUTES));
        choice.setVrCommands(commands);
        choices.add(choice);
        // An image is attached only when the head unit has one under this name. Otherwise the
        // choice is shown as text only.
        if(FordManager.sharedManager().getImage("icon_add_15") != null)
        {
            choice.setImage(FordManager.sharedManager().getImage("icon_add_15"));
        }

        // Expire
        commands = new Vector<String>();
        commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_EXPIRE));
        choice = new Choice();
        choice.setChoiceID(CHOICE_ID_MODIFY_EXPIRE);
        choice.setMenuName(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_EXPIRE));
        choice.setVrCommands(commands);
        choices.add(choice);
        if(FordManager.sharedManager().getImage("icon_expire") != null)
        {
            choice.setImage(FordManager.sharedManager().getImage("icon_expire"));
        }

        // Viewers
        if(includeViewers)
        {
            commands = new Vector<String>();
            commands.add(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_VR_VIEWERS));
            choice = new Choice();
            choice.setChoiceID(CHOICE_ID_MODIFY_VIEWERS);
            choice.setMenuName(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_VIEWERS));
            choice.setVrCommands(commands);
            choices.add(choice);
            if(FordManager.sharedManager().getImage("icon_viewers") != null)
            {
                choice.setImage(FordManager.sharedManager().getImage("icon_viewers"));
            }
        }

        // Push it back
        createChoiceSet(CHOICE_SET_ID_MODIFY, choices, null);
    }

    /**
     * Constructs the choice set for favorites; we provide a menu item for
     * each favorite.
     * @return false if cannot add any favorites
     */
    protected boolean createFavoritesChoiceSet()
    {
        boolean result = false;

        // The list is refreshed from the favorites manager before the menu is built.
        populateFavorites();

        Vector<Choice> choices = new Vector<Choice>();

        // Push each favorite to the list (100 max), numbered from 1
        for(int i=0; i<availableFavorites().length() && choices.size() < 100; ++i)
        {
            GTicketPrivate favorite = (GTicketPrivate) availableFavorites().at(i);
            String name = favorite.getName();
            String number = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FAVORITE_NUMBERED), (i + 1));
            // Favorite choice IDs are 300 plus the list index. The 100-choice cap keeps them
            // within 300 to 399, below the recipient base of 400.
            int choiceId = CHOICE_ID_FAVORITE(i);

            Vector<String> commands = new Vector<String>();
            commands.add(name);
            // Both the name and "favorite <n>" are accepted by voice. The number is added only
            // when it differs from the name, which avoids two identical voice commands.
            if( !number.equals(name) )
            {
                commands.add(number);
            }

            Choice choice = new Choice();
            choice.setChoiceID(choiceId);
            choice.setMenuName(name);
            choice.setVrCommands(commands);
            choices.add(choice);
            if(FordManager.sharedManager().getImage("icon_favorite") != null)
            {
                choice.setImage(FordManager.sharedManager().getImage("icon_favorite"));
            }
        }

        // Push it back, if non-empty
        if(choices.size() > 0)
        {
            // An empty favorites list sends no choice set and returns false.
            createChoiceSet(CHOICE_SET_ID_FAVORITES, choices, null);
            result = true;
        }

        return result;
    }

    /**
     * Constructs the choice sets for recipients; we provide a menu item for
     * each contact that has a phone number or email address.
     */
    protected void createRecipientChoiceSet()
    {
        // The available list is rebuilt from empty so that list positions line up with the
        // recipient choice IDs assigned below.
        clearAvailableContacts();

        Vector<Choice> choices = new Vector<Choice>();
        Integer ndx = 0;
        // Push it to the list of voice tags/choices (doesn't need ACK)
        for(int x=0; x<_contactList.getContacts().length(); ++x)
        {
            // Do we need to push the choice set at this point?
            if(choices.size() == 99)
            {
                createChoiceSet(CHOICE_SET_ID_RECIPIENTS(ndx), choices, null);
                _recipientChoiceSets.add(CHOICE_SET_ID_RECIPIENTS(ndx));
                choices = new Vector<Choice>();
                ndx = ndx + 1;
            }

            // Otherwise,
            GContact contact = _contactList.getContacts().at(x);
            if(contact.getName() != null)
            {
                for(int y=0; y<contact.getMethods().length(); ++y)
                {
                    // Only phone and email methods can receive a ticket
                    GMethod method = contact.getMethods().at(y);
                    if((method.getType() == GMethod.Type.Phone) ||
                       (method.getType() == GMethod.Type.Email))
                    {
                        // Add the contact once, matched by name
                        String name = contact.getName();
                        if (!availableContactsContainsPerson(contact))
                        {
                            // The ID comes from how many contacts have been accepted so far, not
                            // from x. Skipped contacts (no name, no phone or email, or a repeated
                            // name) therefore leave no gaps. If contacts 0, 1 and 3 qualify, they
                            // get IDs 400, 401 and 402. IDs keep counting across all recipient
                            // sets, so 250 recipients use choice IDs 400 to 649.
                            int choiceId = CHOICE_ID_RECIPIENT(availableContacts().length());
                            Vector<String> commands = new Vector<String>();
                            commands.add(name);

                            Choice choice = new Choice();
                            choice.setChoiceID(choiceId);
                            choice.setMenuName(name);
                            choice.setVrCommands(commands);
                            choices.add(choice);

                            addPersonToAvailableContacts(contact);
                        }
                        // Only the first phone or email method decides whether a contact is
                        // listed. Further methods are handled later through the per-contact choice
                        // set.
                        break;
                    }
                }
            }
        }

        // Push it back, if non-empty
        if(choices.size() > 0)
        {
            // The last, partly filled set is sent here. When there are no qualifying contacts,
            // nothing is sent and _recipientChoiceSets gains nothing.
            createChoiceSet(CHOICE_SET_ID_RECIPIENTS(ndx), choices, null);
            _recipientChoiceSets.add(CHOICE_SET_ID_RECIPIENTS(ndx));
        }
    }

    /**
     * Constructs the choice set for a single contact with multiple contact
     * methods. This is used when a person has multiple phone
     * numbers and/or multiple email addresses.
     * @param contact the person whose phone and email methods are offered
     * @param handler the block to run when the choice set has been created
     */
    protected void createContactChoiceSetForPerson(GContact contact, final FMResponseBlock handler)
    {
        // Add a tag for each recipient type
        choiceSetIdContactNext();
        Vector<Choice> choices = new Vector<Choice>();
        for(int y=0; y<contact.getMethods().length(); ++y)
        {
            GMethod method = contact.getMethods().at(y);
            if((method.getType() == GMethod.Type.Phone) ||
               (method.getType() == GMethod.Type.Email))
            {
                // The spoken number also follows the method's position. If methods 0 and 1 are
                // skipped, the first offered choice is "3".
                String number = String.format("%d", y + 1);
                String fullName = method.getNormalizedAddress();
                String fullNumber = String.format("%s: %s", number, fullName);
                String diplayName = String.format("%s: %s", number, fullName);
                // The ID uses y, the position among all of the contact's methods, not a count of
                // the methods that passed the filter. That is what lets the response handler index
                // getMethods() directly.
                int choiceId = choiceIdContact(y);
                Vector<String> commands = new Vector<String>();
                // Match "<n>: <address>", "<n>" or "<address>"
                commands.add(fullNumber);
                commands.add(number);
                commands.add(fullName);

                Choice choice = new Choice();
                choice.setChoiceID(choiceId);
                choice.setMenuName(diplayName);
                choice.setVrCommands(commands);
                choices.add(choice);
            }
        }

        // Push it back
        createChoiceSet(choiceSetIdContact(), choices, handler);
    }

    /**
     * Generic function to create a choice set and add an ID for it
     * @param choiceSetId the ID to assign to the choice set; it's a dictionary on the DSP side
     * @param choices the array of choice objects
     * @param handler the block to run when the choice set has been created
     */
    protected void createChoiceSet(int choiceSetId, Vector<Choice> choices, FMResponseBlock handler)
    {
        // Create choice set of contact methods; add to device send queue
        CreateInteractionChoiceSet interaction = RPCRequestFactory.buildCreateInteractionChoiceSet(choices, choiceSetId, FordManager.sharedManager().getCorrelationId());
        FordManager.sharedManager().sendProxyRequest(interaction);

        if(handler != null)
        {
            // The block runs when the head unit acknowledges creation. Sets without a handler are
            // sent and their response is ignored.
            _responseBlocks.put(interaction.getCorrelationID(), handler);
        }
    }

    /**
     * Deletes the choice set with the given ID
     * @param choiceSetId the ID to delete
     * @param handler the block to run when the menu is deleted
     */
    protected void deleteChoiceSet(int choiceSetId, FMResponseBlock handler)
    {
        DeleteInteractionChoiceSet interaction = RPCRequestFactory.buildDeleteInteractionChoiceSet(choiceSetId, FordManager.sharedManager().getCorrelationId());
        FordManager.sharedManager().sendProxyRequest(interaction);

        if(handler != null)
        {
            // The block is stored only when given. It runs when the head unit acknowledges the
            // deletion.
            _responseBlocks.put(interaction.getCorrelationID(), handler);
        }
    }

    /**
     * Push an interaction set for the user; this is usually a group of
     * Choices, which is an array of items with an ID (dictionary key), menu,
     * vrCommands, image and some other optional items. We will wait for the
     * handler to fire.
     * @param choiceSetId the ID to show: note that this needs to exist first
     * @param prompt the text to speak
     * @param help the text to display
     * @param mode (MANUAL, VR or BOTH)
     */
    protected void showChoiceSet(int choiceSetId, String prompt, String help, InteractionMode mode, FMResponseBlock handler)
    {
        // Show a single choice set
        Vector<Integer> choiceSetRules = new Vector<Integer>(1);
        choiceSetRules.add(choiceSetId);
        // Single-set menus wait 10000 ms, which is 10 seconds. The recipient list in sendToContact
        // waits 30 seconds instead.
        showChoiceSet(choiceSetRules, prompt, help, mode, 10000, handler);
    }

    /**
     * Push an interaction set for the user; this is usually a group of
     * Options, which is an array of items with an ID (dictionary key), menu,
     * vrCommands, image and some other optional items. We will wait for the
     * handler to fire.
     * @param choiceSetIds the IDs to show: note that these needs to exist first
     * @param prompt the text to speak
     * @param help the text to display
     * @param mode (MANUAL, VR or BOTH)
     * @param timeout Number of milliseconds to wait until termination
     */
    protected void showChoiceSet(Vector<Integer> choiceSetIds, String prompt, String help, InteractionMode mode, int timeout, FMResponseBlock handler)
    {
        PerformInteraction interaction = new PerformInteraction();
        interaction.setInitialText(help);
        // The prompt is spoken as a single plain text chunk.
        interaction.setInitialPrompt(TTSChunkFactory.createSimpleTTSChunks(prompt));
        interaction.setInteractionMode(mode);
        interaction.setInteractionChoiceSetIDList(choiceSetIds);
        // The timeout is in milliseconds and is passed on unchanged.
        interaction.setTimeout(timeout);
        interaction.setCorrelationID(FordManager.sharedManager().getCorrelationId());
        FordManager.sharedManager().sendProxyRequest(interaction);

        // We need to set the response block
        if(handler != null)
        {
            // With no handler, the user's selection reaches onPerformInteractionResponse and is
            // ignored.
            _responseBlocks.put(interaction.getCorrelationID(), handler);
        }
    }

    /**
     * Take action on a favorite that's chosen; we may confirm it or send it.
     * @param mode the interaction mode; VR_ONLY marks the ticket source as voice
     * @param favorites Array of favorite tickets
     * @param favoriteIndex the index to choose from the set (0-99)
     * @param shouldConfirm whether to show a confirm choice set or send right away
     * @param completionCallback the block to run when the confirmation choice is made
     * @param completion An optional completion to call after the ticket/favorite has been sent
     */
    protected void sendFavorite(InteractionMode mode, GArray<Object> favorites, final int favoriteIndex, boolean shouldConfirm, FMResponseBlock completionCallback, GCompletionBlock completion)
    {
        // An index past the end of the list shows the "no favorite found" alert instead of
        // sending.
        if(favoriteIndex < favorites.length())
        {
            final GTicketPrivate ticket = (GTicketPrivate) favorites.at(favoriteIndex);
            String name = ticket.getName();

            if(!shouldConfirm)
            {
                // Send the ticket
                if(ticket != null)
                {
                    // Invites are removed from the clone, so the entry in the favorites list keeps
                    // its full recipient set for the next send.
                    GTicketPrivate preferredTicket = (GTicketPrivate)ticket.clone();

                    int completionFlags = FordManager.COMPLETION_FLAGS_NONE;
                    GArray<GInvite> invites = preferredTicket.getInvites();
                    GVector<Object> invitesToRemove = CoreFactory.createVector();

                    for(int i=0; i<invites.length(); ++i)
                    {
                        GInvite invite = invites.at(i);
                        // 4 = twitter, 5 = facebook
                        if(invite.getType() == 4)
                        {
                            if(!G.get().getTwitterManager().isLoggedIn())
                            {
                                invitesToRemove.addElement(invite);
                                completionFlags |= FordManager.COMPLETION_FLAGS_TWITTER_REMOVED;
                            }
                        }
                        else if(invite.getType() == 5)
                        {
                            if(!G.get().getFacebookManager().isLoggedIn())
                            {
                                invitesToRemove.addElement(invite);
                                completionFlags |= FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED;
                            }
                        }
                    }

                    // Invites are collected during the loop and removed afterwards, so the loop
                    // above never walks an array that is being changed.
                    for(int i=0; i<invitesToRemove.length(); ++i)
                    {
                        preferredTicket.removeInvite((GInvite)invitesToRemove.at(i), false);
                    }

                    // Only continue if they have invites remaining
                    if (preferredTicket.getInvites().length() > 0)
                    {
                        // The source records whether the send came from voice (VR_ONLY) or from
                        // the screen.
                        preferredTicket.setSource(mode == InteractionMode.VR_ONLY ? GCP.SOURCE_FAVORITE_VR() : GCP.SOURCE_FAVORITE());
                        preferredTicket.setName(name);
                        G.get().getBriroto().sendTicket(preferredTicket);
                        _viewHelper.addTicket(preferredTicket);
                        // Every sent ticket is added to the view helper and listened to.
                        // eventsOccurred reverses both steps when the ticket expires.
                        preferredTicket.addListener(this);

                        if( completion != null )
                        {
                            completion.setResponse(preferredTicket, completionFlags);
                            // completion runs only when at least one invite remained and the
                            // ticket was sent. The flags report which services were dropped.
                            completion.run();
                        }
                    }
                    else if((completionFlags & FordManager.COMPLETION_FLAGS_TWITTER_REMOVED) != 0 &&
                            (completionFlags & FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED) != 0)
                    {
                        // We removed both twitter and facebook-- not signed in!
                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NOT_SIGNED_IN), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER_FACEBOOK), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SIGN_INTO_TWITTER_FACEBOOK), 5, null);
                    }
                    else if((completionFlags & FordManager.COMPLETION_FLAGS_TWITTER_REMOVED) != 0)
                    {
                        // We removed twitter, but not facebook-- not signed into twitter!
                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NOT_SIGNED_IN), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SIGN_INTO_TWITTER), 5, null);
                    }
                    else if((completionFlags & FordManager.COMPLETION_FLAGS_FACEBOOK_REMOVED) != 0)
                    {
                        // We removed facebook, but not twitter-- not signed into facebook!
                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NOT_SIGNED_IN), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SIGN_INTO_FACEBOOK), 5, null);
                    }
                    else
                    {
                        // No invites remaining, and none were removed
                        showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NO_RECIPIENTS), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SPECIFIED), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_NO_RECIPIENTS), 5, null);
                    }
                }
            }
            else
            {
                // Are they sure they want to send this one?
                String number = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SHOULD_SEND_FAVORITE_NUMBERED), favoriteIndex + 1);
                // An unnamed favorite is shown by its number.
                String display = (name != null ? String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SHOULD_SEND_NAMED), name) : number);
                String prompt = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SHOULD_SEND), name);
                // The confirm set must already exist on the head unit. createConfirmChoiceSet
                // builds it.
                showChoiceSet(CHOICE_SET_ID_CONFIRM, prompt, display, mode, completionCallback);
            }
        }
        else
        {
            // Favorite not found!
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NO_CORRESPONDING), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FAVORITE_FOUND), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_NO_FAVORITE_FOUND), 5, null);
        }
    }

    /**
     * Sends a ticket to Facebook
     * @param mode the interaction mode; VR_ONLY marks the ticket source as voice
     * @param shouldConfirm whether to show a confirmation dialog before
     * sending, or just send
     * @param completionCallback The block to run when the confirmation choice is made
     * @param handler The completion handler
     */
    protected void sendToFacebook(InteractionMode mode, boolean shouldConfirm, FMResponseBlock completionCallback, GCompletionBlock handler)
    {
        if(G.get().getFacebookManager().isLoggedIn())
        {
            // Should we confirm?
            if(!shouldConfirm)
            {
                // Send ticket
                GTicketPrivate preferredTicket = (GTicketPrivate) BrirotoFactory.createTicket(3600*1000, null, null);
                String name = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK);

                // 5 = facebook
                GInvite fakeInvite = BrirotoFactory.createInvite(5, G.get().getFacebookManager().getSelf().getName(), null);
                fakeInvite.setBrand(FordService.getBrand());
                preferredTicket.addInvite(fakeInvite);
                preferredTicket.setSource(mode == InteractionMode.VR_ONLY ? GCP.SOURCE_NEW_VR() : GCP.SOURCE_NEW());
                preferredTicket.setName(name);
                G.get().getBriroto().sendTicket(preferredTicket);
                _viewHelper.addTicket(preferredTicket);
                preferredTicket.addListener(this);

                if( handler != null )
                {
                    handler.setResponse(preferredTicket, FordManager.COMPLETION_FLAGS_NONE);
                    // The handler runs synchronously right after sendTicket, with no flags set,
                    // since no invite was removed.
                    handler.run();
                }
            }
            else
            {
                // We should ask them to confirm
                String tts = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SHOULD_SEND_FACEBOOK);
                String display = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SHOULD_SEND_FACEBOOK);
                // The same confirm set is reused. completionCallback receives the yes or timeout
                // response.
                showChoiceSet(CHOICE_SET_ID_CONFIRM, tts, display, mode, completionCallback);
            }
        }
        else
        {
            // Not signed into Facebook!
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NOT_SIGNED_IN), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_FACEBOOK), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SIGN_INTO_FACEBOOK), 5, null);
        }
    }

    /**
     * Sends a ticket to Twitter
     * @param mode the interaction mode; VR_ONLY marks the ticket source as voice
     * @param shouldConfirm whether to show a confirmation dialog before
     * sending, or just send
     * @param completionCallback The block to run when the confirmation choice is made
     * @param handler The completion handler
     */
    protected void sendToTwitter(final InteractionMode mode, boolean shouldConfirm, FMResponseBlock completionCallback, GCompletionBlock handler)
    {
        if(G.get().getTwitterManager().isLoggedIn())
        {
            // Should we confirm?
            if(!shouldConfirm)
            {
                // Send ticket
                GTicketPrivate preferredTicket = (GTicketPrivate) BrirotoFactory.createTicket(3600*1000, null, null);
                String name = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER);

                // 4 = twitter
                GInvite fakeInvite = BrirotoFactory.createInvite(4, G.get().getTwitterManager().getSelf().getName(), null);
                fakeInvite.setBrand(FordService.getBrand());
                preferredTicket.addInvite(fakeInvite);
                preferredTicket.setSource(mode == InteractionMode.VR_ONLY ? GCP.SOURCE_NEW_VR() : GCP.SOURCE_NEW());
                preferredTicket.setName(name);
                G.get().getBriroto().sendTicket(preferredTicket);
                _viewHelper.addTicket(preferredTicket);
                preferredTicket.addListener(this);

                if( handler != null )
                {
                    handler.setResponse(preferredTicket, FordManager.COMPLETION_FLAGS_NONE);
                    // As with Facebook, the handler runs right after sending with no flags set.
                    handler.run();
                }
            }
            else
            {
                // We should ask them to confirm
                String tts = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SHOULD_SEND_TWITTER);
                String display = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_SHOULD_SEND_TWITTER);
                // As with Facebook, the shared confirm set carries the answer to
                // completionCallback.
                showChoiceSet(CHOICE_SET_ID_CONFIRM, tts, display, mode, completionCallback);
            }
        }
        else
        {
            // Not signed into Twitter!
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NOT_SIGNED_IN), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_TWITTER), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_SIGN_INTO_TWITTER), 5, null);
        }
    }

    /**
     * Take action on a contact that's chosen as the recipient.
     * First, we show the recipient choice menu; if the chosen contact has
     * several methods, we show a second menu for the method; then we send.
     * @param mode the interaction mode; VR_ONLY marks the ticket source as voice
     * @param completionCallback The block to run when the ticket is sent
     */
    protected void sendToContact(final InteractionMode mode, final GCompletionBlock completionCallback)
    {
        // Sends the ticket when the user selects a recipient
        final FMResponseBlock handler = new FMResponseBlock()
        {
            @Override
            public void run()
            {
                // Don't try to do anything if we didn't get a success response!
                if(_response.getSuccess())
                {
                    // Determine which contact the user selected.
                    Integer choiceIdKey = CHOICE_ID_RECIPIENT(0);
                    // The choice ID maps straight back to an index in availableContacts(), because
                    // recipient choice IDs are 400 plus the contact's position in that list. For
                    // example, choice ID 403 gives index 3. availableContacts() must not be
                    // rebuilt between creating the sets and receiving this response, or the index
                    // will point at a different person.
                    int choiceIndex = (((PerformInteractionResponse)_response).getChoiceID() - choiceIdKey);
                    // The index must lie within availableContacts(). It does as long as the list
                    // is unchanged since the sets were sent.
                    final GContact person = (GContact)availableContacts().at(choiceIndex);
                    // A listed contact always has at least one phone or email method. If it has
                    // only one method, that method must be the phone or email one, so it is sent
                    // to without a second menu.
                    if(person.getMethods().length() == 1)
                    {
                        sendToPerson(person, person.getMethods().at(0), (mode == InteractionMode.VR_ONLY ? GCP.SOURCE_NEW_VR() : GCP.SOURCE_NEW()), completionCallback);
                    }
                    else
                    {
                        // Multiple options available; once the choice set exists, ask the user to choose an option.
                        final FMResponseBlock createdHandler = new FMResponseBlock()
                        {
                            @Override
                            public void run()
                            {
                                // The per-contact choice set is shown only from inside the
                                // creation response. PerformInteraction needs the set to exist on
                                // the head unit before it can use it.
                                final FMResponseBlock subhandler = new FMResponseBlock()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Don't try to do anything if we didn't get a success response!
                                        if(_response.getSuccess())
                                        {
                                            // Fetch the specific contact method
                                            Integer choiceIdKey = choiceIdContact(0);
                                            // The choice ID is the per-contact set base plus the
                                            // method's position in getMethods(), counted over all
                                            // methods, so subtracting the base gives a direct
                                            // index into person.getMethods(). With base 1100, the
                                            // method at position 2 has ID 1102 and index 2. The
                                            // base is read when the response arrives, so
                                            // choiceSetIdContactNext() must not run again before
                                            // then.
                                            int choiceIndex = (((PerformInteractionResponse)_response).getChoiceID() - choiceIdKey);
                                            // The index maps onto the full methods list, which
                                            // includes non-phone and non-email methods. Only phone
                                            // and email choices were offered, so only those can
                                            // come back.
                                            GMethod chosenMethod = person.getMethods().at(choiceIndex);
                                            sendToPerson(person, chosenMethod, (mode == InteractionMode.VR_ONLY ? GCP.SOURCE_NEW_VR() : GCP.SOURCE_NEW()), completionCallback);
                                        }
                                    }
                                };

                                String number = String.format(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_MULTIPLE_CONTACTS), person.getName());
                                String help = FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_CHOOSE_RECIPIENT);
                                showChoiceSet(choiceSetIdContact(), number, help, mode, subhandler);
                            }
                        };

                        // The method menu is created first. Showing it is deferred to
                        // createdHandler, which runs when the CreateInteractionChoiceSet response
                        // arrives.
                        createContactChoiceSetForPerson(person, createdHandler);
                    }
                }
            }
        };

        // This list is empty when createRecipientChoiceSet has not run or found nobody with a
        // named phone or email contact. In that case _recipientChoiceSets is empty too, so no
        // interaction is sent.
        if (availableContacts().length() == 0)
        {
            // No recipients to choose from
            showAlert(FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_NO_AVAILABLE), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_RECIPIENTS_FOUND), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_NO_AVAILABLE_RECIPIENTS), 5, null);
        }
        else
        {
            // We're good to show the list of recipients the user can choose.
            showChoiceSet(_recipientChoiceSets, FordManager.LOCALIZE_FORD(R.string.GRI_FORD_TTS_CHOOSE_RECIPIENT), FordManager.LOCALIZE_FORD(R.string.GRI_FORD_DSP_CHOOSE_RECIPIENT), mode, 30000, handler);
        }
    }

    /**
     * The ticket is created, sent, tracked and listened to in that order. completionCallback runs
     * right after sending and does not wait for any server result.
     */
    private void sendToPerson(GContact contact, GMethod method, String source, GCompletionBlock completionCallback)
    {
        // Send ticket; invite type 3 = phone, 2 = email
        GTicketPrivate ticket = (GTicketPrivate) BrirotoFactory.createTicket(3600*1000, null, null);
        // The method here is always phone or email, so anything that is not a phone becomes the
        // email type.
        GInvite invite = BrirotoFactory.createInvite((method.getType() == GMethod.Type.Phone ? 3 : 2), contact.getName(), method.getAddress());
        invite.setBrand(FordService.getBrand());
        ticket.addInvite(invite);
        ticket.setSource(source);
        ticket.setName(contact.getName());
        G.get().getBriroto().sendTicket(ticket);
        _viewHelper.addTicket(ticket);
        ticket.addListener(this);

        if( completionCallback != null )
        {
            completionCallback.setResponse(ticket, FordManager.COMPLETION_FLAGS_NONE);
            completionCallback.run();
        }
    }

    //
    // Many listeners are not implemented
    //

    /////////////
    /// FMCX
    /////////////

    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification)
    {
        // Do nothing
    }

    /**
     * HMI status changes are ignored.
     */
    public void onOnHMIStatus(OnHMIStatus notification)
    {
    }

    /**
     * Proxy closure is not handled here.
     */
    public void onProxyClosed(String info, Exception e, SdlDisconnectedReason reason)
    {
        // Do nothing
    }

    public void onServiceEnded(OnServiceEnded arg0)
    {
    }

    public void onServiceNACKed(OnServiceNACKed arg0)
    {
    }

    @Override
    public void onOnStreamRPC(OnStreamRPC arg0)
    {
    }

    @Override
	public void onStreamRPCResponse(StreamRPCResponse arg0)
	{
	}

    public void onAddCommandResponse(AddCommandResponse response)
    {
        // Do nothing
    }

    public void onAddSubMenuResponse(AddSubMenuResponse response)
    {
        // Do nothing
    }

    @Override
    public void onAlertResponse(AlertResponse response)
    {
        // Fetch the block that was created when we submitted the Alert request
        final FMResponseBlock handler = (FMResponseBlock)_responseBlocks.get(response.getCorrelationID());
        if(handler != null)
        {
            // Attach response data, run the block, release the block
            handler.setResponse(response);
            handler.run();

            // The entry is removed after run(). Any request the block sends gets a new correlation
            // ID, so it cannot be confused with this one.
            _responseBlocks.remove(response.getCorrelationID());
        }
    }

    @Override
    public void onChangeRegistrationResponse(ChangeRegistrationResponse arg0)
    {
    }

    public void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response)
    {
        // Fetch the block that was created when we submitted the CreateInteractionChoiceSet request
        final FMResponseBlock handler = (FMResponseBlock)_responseBlocks.get(response.getCorrelationID());
        if(handler != null)
        {
            // Attach response data, run the block, release the block
            handler.setResponse(response);
            handler.run();

            _responseBlocks.remove(response.getCorrelationID());
        }
    }

    public void onDeleteCommandResponse(DeleteCommandResponse response)
    {
        // Do nothing
    }

    public void onDeleteFileResponse(DeleteFileResponse response)
    {
        // Do nothing
    }

    public void onDeleteInteractionChoiceSetResponse(DeleteInteractionChoiceSetResponse response)
    {
        // Fetch the block that was created when we submitted the DeleteInteractionChoiceSet request
        final FMResponseBlock handler = (FMResponseBlock)_responseBlocks.get(response.getCorrelationID());
        if(handler != null)
        {
            // Attach response data, run the block, release the block
            handler.setResponse(response);
            handler.run();

            _responseBlocks.remove(response.getCorrelationID());
        }
    }

    public void onDeleteSubMenuResponse(DeleteSubMenuResponse response)
    {
        // Do nothing
    }

    public void onDiagnosticMessageResponse(DiagnosticMessageResponse response)
    {
        // Do nothing
    }

    public void onEndAudioPassThruResponse(EndAudioPassThruResponse response)
    {
        // Do nothing
    }

    /**
     * Proxy errors are ignored.
     */
    public void onError(String info, Exception e)
    {
        // Do nothing
    }

    public void onGenericResponse(GenericResponse response)
    {
        // Do nothing
    }

    public void onGetDTCsResponse(GetDTCsResponse response)
    {
        // Do nothing
    }

    public void onGetVehicleDataResponse(GetVehicleDataResponse notification)
    {
        // Do nothing
    }

    public void onListFilesResponse(ListFilesResponse response)
    {
        // Do nothing
    }

    public void onOnAudioPassThru(OnAudioPassThru notification)
    {
        // Do nothing
    }

    public void onOnButtonEvent(OnButtonEvent notification)
    {
        // Do nothing
    }

    public void onOnButtonPress(OnButtonPress notification)
    {
        // Do nothing
    }

    public void onOnCommand(OnCommand event)
    {
        // Do nothing
    }

    public void onOnHashChange(OnHashChange notification)
    {
        // Do nothing
    }

    public void onOnKeyboardInput(OnKeyboardInput notification)
    {
        // Do nothing
    }

    public void onOnLanguageChange(OnLanguageChange notification)
    {
        // Do nothing
    }

    public void onOnLockScreenNotification(OnLockScreenStatus notification)
    {
        // Do nothing
    }

    public void onDialNumberResponse(DialNumberResponse response)
    {
        // Do nothing
    }

    public void onSendLocationResponse(SendLocationResponse response)
    {
        // Do nothing
    }

    public void onShowConstantTbtResponse(ShowConstantTbtResponse response)
    {
        // Do nothing
    }
    @Override
    public void onAlertManeuverResponse(AlertManeuverResponse arg0) {
    }

    @Override
    public void onUpdateTurnListResponse(UpdateTurnListResponse arg0) {
    }
    @Override
    public void onServiceDataACK(int dataAACK) {
    }

    @Override
    public void onGetWayPointsResponse(GetWayPointsResponse arg0) {
    }

    @Override
    public void onSubscribeWayPointsResponse(SubscribeWayPointsResponse arg0) {
    }

    @Override
    public void onUnsubscribeWayPointsResponse(
            UnsubscribeWayPointsResponse arg0) {
    }

    @Override
    public void onOnWayPointChange(OnWayPointChange arg0) {
    }
    @Override
    public void onOnPermissionsChange(OnPermissionsChange arg0)
    {
    }

    @Override
    public void onOnSystemRequest(OnSystemRequest arg0)
    {
    }

    @Override
    public void onOnTBTClientState(OnTBTClientState arg0)
    {
    }

    @Override
    public void onOnTouchEvent(OnTouchEvent arg0)
    {
    }

    @Override
    public void onOnVehicleData(OnVehicleData arg0)
    {
    }
    @Override
    public void onPerformAudioPassThruResponse(PerformAudioPassThruResponse arg0) {
    }

    /** Fires when the screen choice set has been selected */
    public void onPerformInteractionResponse(PerformInteractionResponse response)
    {
        // Fetch the block that was created when we submitted the PerformInteraction request
        final FMResponseBlock handler = (FMResponseBlock)_responseBlocks.get(response.getCorrelationID());
        if(handler != null)
        {
            // Attach response data, run the block, release the block
            handler.setResponse(response);
            handler.run();

            _responseBlocks.remove(response.getCorrelationID());
        }
    }

    /**
     * Receive the result of a PutFile request.
     */
    public void onPutFileResponse(PutFileResponse response)
    {
        // Fetch the block that was created when we submitted the PutFile request
        final FMResponseBlock handler = (FMResponseBlock)_responseBlocks.get(response.getCorrelationID());
        if(handler != null)
        {
            // Attach response data, run the block, release the block
            handler.setResponse(response);
            handler.run();

            _responseBlocks.remove(response.getCorrelationID());
        }
    }

    public void onReadDIDResponse(ReadDIDResponse response)
    {
        // Do nothing
    }


    public void onResetGlobalPropertiesResponse(ResetGlobalPropertiesResponse response)
    {
        // Do nothing
    }

    public void onScrollableMessageResponse(ScrollableMessageResponse response)
    {
        // Do nothing
    }

    public void onSetAppIconResponse(SetAppIconResponse response)
    {
        // Do nothing
    }

    public void onSetDisplayLayoutResponse(SetDisplayLayoutResponse response)
    {
        // Do nothing
    }

    public void onSetGlobalPropertiesResponse(SetGlobalPropertiesResponse response)
    {
        // Do nothing
    }

    public void onSetMediaClockTimerResponse(SetMediaClockTimerResponse response)
    {
        // Do nothing
    }

    public void onShowResponse(ShowResponse response)
    {
        // Do nothing
    }

    public void onSliderResponse(SliderResponse response)
    {
        // Do nothing
    }

    public void onSpeakResponse(SpeakResponse response)
    {
        // Do nothing
    }

    public void onSubscribeButtonResponse(SubscribeButtonResponse response)
    {
        // Do nothing
    }

    @Override
    public void onSubscribeVehicleDataResponse(SubscribeVehicleDataResponse arg0)
    {
        // Unused
    }

    @Override
    public void onSystemRequestResponse(SystemRequestResponse arg0)
    {
        // Unused
    }

    public void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response)
    {
        // Do nothing
    }

    @Override
    public void onUnsubscribeVehicleDataResponse(UnsubscribeVehicleDataResponse arg0)
    {
        // Unused
    }

    /////////////
    /// Briroto
    /////////////

    /** Handles ticket events; detaches expired tickets and refreshes the home screen */
    public void eventsOccurred(GBriroto briroto, int type, int code, Object obj)
    {
        // Ticket event (4) with the expired change flag (2)
        if(4 == type)
        {
            // The expired flag is tested as a bit, so a code that carries other changes too still
            // counts. For example, code 6 includes bit 2.
            if(0 != (code & 2))
            {
                GTicketPrivate preferredTicket = (GTicketPrivate) obj;

                // Disconnect this one
                FordManager.sharedManager().logString("SYNC proxy event: TICKET_EXPIRED");
                // The helper stops tracking the ticket in the same step as the listener is
                // removed. updateHomescreen() then resets the title.
                if(_viewHelper != null)
                {
                    _viewHelper.removeTicket(preferredTicket);
                }
                // This pairs with addListener in the send paths, so each expired ticket stops
                // reporting events to this manager.
                preferredTicket.removeListener(this);

                // Update the main screen
                updateHomescreen();
            }
        }
    }

    /**
     * Called when first view of any type of a ticket occurs.
     * @param invite the invite we received the view from
     */
    public void firstView(GInvite invite)
    {
        // Do nothing
    }
}
