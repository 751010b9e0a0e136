package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GCardType;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Card Manager Implementation.
 */
public class CardManager implements GCardManagerPrivate
{
    /**
     * Event sink for cards.
     */
    public CommonSink sink = new CommonSink(Helpers.staticString("CardManager"));

    /**
     * Briroto instance this manager is attached to.
     */
    public GBrirotoPrivate briroto;

    /**
     * List of card types.
     */
    public GVector<GCardType> cardTypes = new GVector<GCardType>();

    /**
     * Event listener.
     */
    public CardEventListener brirotoListener;

    /**
     * List of cards.
     */
    public GVector<GCard> cards = new GVector<GCard>();

    /**
     * Indicates if manager had been synced to briroto servers.
     */
    public boolean synced = false;

    /**
     * Card activity.
     */
    public GCardActivityPrivate activity;

    /**
     * Tracking management.
     */
    public CardTrackingManager trackingManager;

    /**
     * Periodic refresh task.
     */
    public PeriodicRefreshTask refreshTask;

    /**
     * Default constructor.
     */
    public CardManager()
    {
    }

    //
    // GEventSink Interface
    //

    /**
     * Add listener to the card manager.
     * @param brirotoListener Listener to be added.
     * @return {@code True} if listener was added to the manager.
     */
    @Override
    public boolean addListener(GEventListener brirotoListener)
    {
        return sink.addListener(brirotoListener);
    }

    @Override
    public void deriveContext(GEventSink ctx)
    {
        sink.deriveContext(ctx);
    }

    @Override
    public void associateContext(long ctx, Object key)
    {
        sink.associateContext(ctx, key);
    }

    @Override
    public boolean hasContext(long ctx)
    {
        return sink.hasContext(ctx);
    }

    @Override
    public Object getContext(long ctx)
    {
        return sink.getContext(ctx);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    @Override
    public void clearContext(long ctx)
    {
        sink.clearContext(ctx);
    }

    /**
     * Remove the specified listener of the card manager.
     * @param listener Listener to be removed.
     * @return {@code True} if listener was removed from the sink.
     */
    @Override
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    //
    // GEventListener Interface
    //

    /**
     * Handle events that are occurred within briroto services.
     * @param source Briroto object.
     * @param type Type of events.
     * @param detail Event details.
     * @param extra Extra object.
     */
    @Override
    public void eventsOccurred(GBriroto source, int type, int detail, Object extra)
    {
        // Events are re-sent through the sink with this manager as the source.
        sink.eventsOccurred(Helpers.wrapThis(this), source, type, detail, extra);
    }

    //
    // GCommon Interface
    //

    /**
     * Start cards manager.
     * @param briroto Briroto private interface.
     */
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // start cards manager
        if((this.briroto == null) && (briroto != null))
        {
            // store the briroto object
            this.briroto = briroto;

            // load card types
            loadCardTypes();

            // add event listener
            CardManager manager = Helpers.wrapThis(this);
            // Reached only on the first start with a non-null briroto, and later calls do nothing.
            // briroto is stored before loadCardTypes because that method reads it. The listener is
            // kept so stop can remove the same instance.
            CardEventListener listener = new CardEventListener();
            listener.m_manager = manager;
            this.brirotoListener = listener;
            this.briroto.addListener(listener);

            // create tracking manager
            trackingManager = new CardTrackingManager();
            // stop calls trackingManager.stop without a null check, and other methods use it once
            // briroto is set. It must therefore exist whenever briroto is non-null.
            trackingManager.start(this.briroto);

            // enque synchronization task
            (new CardSyncTask(this.briroto)).start();

            // start the refresh task
            if(this.briroto.getConfigPrivate().isCardPollingEnabled())
            {
                // Polling is checked only here. When polling is on, the first refresh runs 10000
                // ms (10 s) after start, and setActive never refreshes.
                refreshTask = new PeriodicRefreshTask();
                GBrirotoPrivate owner = this.briroto;
                refreshTask._briroto = owner;
                if(owner != null)
                {
                    // schedule the first refresh in 10 seconds
                    owner.getHandler().postDelayed(Helpers.wrapThis(refreshTask), 10000L);
                }
            }
        }
    }

    /**
     * Indicates if manager was activated with application.
     * @return {@code True} if manager is started.
     */
    @Override
    public boolean isStarted()
    {
        return (briroto != null);
    }

    /**
     * Stop manager and release all relevant components.
     */
    @Override
    public void stop()
    {
        // already stopped?
        if(briroto == null)
        {
            // Calling stop twice does nothing the second time.
            return;
        }

        // stop tracking management
        trackingManager.stop();
        trackingManager = null;

        // remove the event listener
        briroto.removeListener(brirotoListener);
        brirotoListener = null;

        // release all cards
        while(cards.length() > 0)
        {
            // Cards are released before briroto is cleared, because removeCard returns false once
            // briroto is null. The loop relies on removeCard taking each card out of cards.
            GCardPrivate card = (GCardPrivate)cards.elementAt(cards.length() - 1);
            removeCard(card);
        }

        // stop refresh task
        if(refreshTask != null)
        {
            GBriroto owner = refreshTask._briroto;
            if(owner != null)
            {
                owner.getHandler().cancel(Helpers.wrapThis(refreshTask));
                // Detaches the task from this instance once it has been cancelled.
                refreshTask._briroto = null;
            }
            refreshTask = null;
        }

        // release application object
        briroto = null;
    }

    //
    // GCardManager Interface
    //

    /**
     * Return state of the card manager.
     * @return Indicates if manager had been synced to briroto servers.
     */
    @Override
    public boolean isSynced()
    {
        return synced;
    }

    /**
     * Obtain the card types supported in this instance.
     * @return Collection of card types.
     */
    @Override
    public GArray<GCardType> getCardTypes()
    {
        return cardTypes;
    }

    /**
     * Obtain the cards that are known to this instance.
     * Collection should be considered immutable.
     * @return Collection of GCard objects.
     */
    @Override
    public GArray<GCard> getCards()
    {
        return cards;
    }

    /**
     * Activate or deactivate card manager.
     * @param active {@code True} make card manager active.
     */
    @Override
    public void setActive(boolean active)
    {
        // setActive(false) does nothing. When active is true the manager must be started, because
        // briroto is used without a check.
        if(active)
        {
            // verify card refresh enabled, and card polling disabled
            GConfigPrivate config = briroto.getConfigPrivate();
            // With polling on, the periodic task already refreshes the cards.
            if(config.isCardRefreshEnabled() && !config.isCardPollingEnabled())
            {
                // refresh cards
                PeriodicRefreshTask.refreshCards(briroto);
            }
        }
    }

    /**
     * Create a card. Card manager must be started.
     * @return {@code True} if the operation succeeded.
     */
    @Override
    public boolean createCard(GCard card)
    {
        // has the user given consent?
        if((briroto == null) || !briroto.getConsentManager().hasConsent())
        {
            // Without consent nothing is added or posted.
            return false;
        }

        // check for a valid arguments
        if((briroto == null) || (card == null) || (1 != card.getState()) || (!Helpers.isEmpty(card.getId())) ||
            (Helpers.isEmpty(briroto.getUserManager().getSelf().getId())))
        {
            // Only a card in state 1 with no id yet is accepted, and only once the self user has
            // an id.
            return false;
        }

        // The card must implement GCardPrivate.
        GCardPrivate privCard = (GCardPrivate)card;

        // add card to the system
        if(!addCard(privCard))
        {
            // addCard rejects a card that is already bound to a briroto, so the same card is never
            // posted twice.
            return false;
        }

        // post card to server
        (new CardPostJob(briroto, privCard)).start();

        // indicate success
        return true;
    }

    /**
     * Create a card member and join the ticket into the card. Card manager must be started.
     * @return {@code True} if the operation succeeded.
     */
    @Override
    public boolean joinCard(GCard card)
    {
        // The cast runs before the null check; casting null does not throw in Java.
        GCardPrivate privCard = (GCardPrivate)card;

        // check for a valid arguments
        if((briroto == null) || (card == null) || (privCard.getBriroto() != null) || (4 != card.getState()) ||
            (Helpers.isEmpty(card.getId())) || (Helpers.isEmpty(privCard.getInviteCode())) ||
            (Helpers.isEmpty(briroto.getUserManager().getSelf().getId())))
        {
            // Joining requires state 4, a card id, an invite code and a self user id.
            return false;
        }

        // add member to the card
        GCardMemberPrivate cardMember = LibFactory.createCardMember();
        // The card is not yet bound to a briroto here, so addCard accepts it with this member.
        privCard.addMember(cardMember);

        // add card to the system
        if(!addCard(privCard))
        {
            return false;
        }

        // create new card join handler
        CardHandler joinHandler = new CardHandler(briroto, privCard);
        joinHandler.start();

        // indicate success
        return true;
    }

    /**
     * Remove specific card from the system.
     * @param card Card to be removed.
     * @return {@code True} if card was removed from the system.
     */
    @Override
    public boolean removeCard(GCardPrivate card)
    {
        // verify application
        if((briroto == null) || (card.getBriroto() != briroto))
        {
            // card must be non-null. Only cards bound to this briroto are removed.
            return false;
        }

        // remove card from list
        card.stop();
        // The card is stopped before it leaves the list, and the event carries the removed card.
        cards.removeElement(card);

        // add the notification event
        EventNotification.postEvent(briroto, Helpers.wrapThis(this), 21, 4, card);

        // indicate success
        return true;
    }

    /**
     * Determines if any cards exist that are tracking a location.
     * @return {@code True} if there is at least one card with tracking.
     */
    @Override
    public boolean anyActiveTracked()
    {
        // check for manager state
        if(briroto == null)
        {
            // trackingManager exists whenever briroto is set, so it is used only past this check.
            return false;
        }

        // check for tracking cards
        return trackingManager.hasActiveTicket();
    }

    /**
     * Examine the number of active tracking objects associated with a
     * particular card.
     * @param card The card to examine.
     * @return Number of active trackers, -1 if can't be determined.
     */
    @Override
    public int getNumTrackers(GCard card)
    {
        // check for manager state
        if((briroto == null) || (card == null))
        {
            return -1;
        }

        // pass estimation into tracking manager
        return trackingManager.getNumTrackers(card);
    }

    /**
     * Returns an enumerator over the cards that have active trackers.
     * @return Enumerator of cards with active trackers.
     */
    @Override
    public Enumeration<GCard> getTracking()
    {
        // manager available?
        if(briroto == null)
        {
            // Callers get null, not an empty enumeration, when the manager is stopped.
            return null;
        }

        // pass into tracking manager
        return trackingManager.getTracking();
    }

    /**
     * Start tracking a card. Card manager must be started.
     * @return Tracking result, -1 on error.
     */
    @Override
    public int startTracking(GCard card)
    {
        GCardPrivate privCard = (GCardPrivate)card;

        // check manager and card states
        if((briroto == null) || (card == null) || (briroto != privCard.getBriroto()))
        {
            // -1 means the manager is stopped, the card is null, or the card belongs to another
            // briroto.
            return -1;
        }

        // pass into tracking manager
        int result = trackingManager.startTracking(card);

        // create event on success
        if(1 == result)
        {
            // The event is posted only when the result is 1.
            EventNotification.postEvent(briroto, Helpers.wrapThis(this), 21, 64, card);
        }

        // report result
        return result;
    }

    /**
     * Stops tracking a particular card.
     * @param card Card to stop tracking.
     * @return Tracking result, -1 on error.
     */
    @Override
    public int stopTracking(GCard card)
    {
        GCardPrivate privCard = (GCardPrivate)card;

        // check manager and card states
        if((briroto == null) || (card == null) || (briroto != privCard.getBriroto()))
        {
            return -1;
        }

        // stop tracking card
        int result = trackingManager.stopTracking(card);
        // Here the event is posted on 0, not on 1 as in startTracking.
        if(0 == result)
        {
            EventNotification.postEvent(briroto, Helpers.wrapThis(this), 21, 128, card);
        }

        // return result of operation
        return result;
    }

    /**
     * Find card by its card identifier.
     * @return Card object if one is found, otherwise {@code null}.
     */
    @Override
    public GCard findCardByCardId(String id)
    {
        // check for valid id
        if(Helpers.isEmpty(id))
        {
            // An empty id never matches, even cards that have no id.
            return null;
        }

        // iterate over all cards, and search for appropriate one
        for(int i = 0, length = cards.size(); i < length; ++i)
        {
            GCard card = cards.elementAt(i);
            if(Helpers.safeEquals(card.getId(), id))
            {
                return card;
            }
        }

        // nothing found
        return null;
    }

    /**
     * Find card member by its ticket identifier and state.
     * @return Card member object if one is found, otherwise {@code null}.
     */
    @Override
    public GCardMember findCardMemberByTicketId(String id, boolean isSelf)
    {
        // check for valid id
        if(Helpers.isEmpty(id))
        {
            return null;
        }

        // iterate over all cards, and search for appropriate one
        for(int i = 0, count = cards.size(); i < count; ++i)
        {
            GCard card = cards.elementAt(i);
            // With isSelf only each card's self member is checked; otherwise every member is. The
            // first match in card order wins, and tickets that are null are skipped.
            GCardTicket ticket;
            if(isSelf)
            {
                GCardMember member = card.getSelfMember();
                if(null == member)
                {
                    continue;
                }

                ticket = member.getTicket();
                if(null != ticket)
                {
                    if(true == Helpers.safeEquals(id, ticket.getTicketId()))
                    {
                        return member;
                    }
                }
            }
            else
            {
                GArray<GCardMember> members = card.getMembers();
                for(int j = 0, size = members.length(); j < size; ++j)
                {
                    GCardMember member = members.at(j);
                    ticket = member.getTicket();

                    if(null != ticket)
                    {
                        if(true == Helpers.safeEquals(id, ticket.getTicketId()))
                        {
                            return member;
                        }
                    }
                }
            }
        }

        // nothing found
        return null;
    }

    /**
     * Find card type by its identifier.
     * @return Card type object if one is found, otherwise creates new one and returns it.
     */
    @Override
    public GCardType findCardTypeById(String id)
    {
        // number of known card types
        int count = (cardTypes == null) ? 0 : cardTypes.length();

        // iterate over all card types, and search for appropriate one
        for(int i = 0; i < count; ++i)
        {
            // Never returns null: an unknown id, including null or empty, appends a new type, so
            // lookups can grow cardTypes.
            GCardType cardType = cardTypes.elementAt(i);
            if(Helpers.safeEquals(cardType.getId(), id))
            {
                return cardType;
            }
        }

        // create new card type, and add to the list
        GCardTypePrivate newType = new CardType();
        newType.setId(id);
        cardTypes.addElement(newType);

        // return new card type
        return newType;
    }

    /**
     * Add a card to the card manager.
     * @return {@code True} if the operation succeeded.
     */
    @Override
    public boolean addCard(GCardPrivate card)
    {
        // check for valid arguments
        if((briroto == null) || (card.getBriroto() != null))
        {
            // A card can be added only once, because a card already bound to any briroto is
            // rejected.
            return false;
        }

        // start card state
        card.start(briroto);

        // update current user
        GCardMemberPrivate selfMember = (GCardMemberPrivate)card.getSelfMember();
        // The self member takes the current user's id.
        if(null != selfMember)
        {
            GUser self = briroto.getUserManager().getSelf();
            selfMember.setUserId(self.getId());
        }

        // add card to the system
        cards.addElement(card);

        // let configuration know that card was added
        briroto.getConfigPrivate().setCardCreated(true);

        // add the notification event
        EventNotification.postEvent(briroto, Helpers.wrapThis(this), 21, 2, card);

        // indicate success
        return true;
    }

    /**
     * Handle card feed events.
     * @param cardsFeed Incoming cards feed data.
     */
    @Override
    public void handleCardsFeedNotification(GPrimitive cardsFeed)
    {
        (new CardMembershipEvent(briroto, cardsFeed)).start();
    }

    /**
     * Decode invite and create card for that user.
     * @param listener Event listener that requested action.
     * @param inviteCode Invite code for the card.
     * @param ctx Context object.
     * @param invite Object with invite details.
     */
    @Override
    public void decodeInvite(GEventSink listener, String inviteCode, int ctx, GInvite invite)
    {
        // set context for the response handler
        CardInviteDecodeTask task = new CardInviteDecodeTask(briroto, listener, inviteCode, ctx, invite);
        // Assumes the manager has been started; briroto is passed unchecked.
        task.start();
    }

    /**
     * Load cached card types.
     */
    public final void loadCardTypes()
    {
        // create file storage unit
        FileStorageUnit storage = new FileStorageUnit();
        // The storage name must match saveCardTypes and deleteCardTypesFile, or the cache is not
        // found.
        storage.startFromBriroto(briroto, null, Helpers.staticString("card_types_v2"));

        // load the data
        GPrimitive cardTypes = storage.load();
        // With no cache the types are fetched from the server. Otherwise the cached types are
        // applied and no fetch is made here.
        if(null == cardTypes)
        {
            // fetch the descriptions
            fetchCardTypes();
            return;
        }

        // create card types loader
        CardTypesLoader cardTypesLoader = new CardTypesLoader(briroto);
        cardTypesLoader.updateCardTypes(cardTypes);
    }

    /**
     * Fetch Card type descriptions.
     */
    public final void fetchCardTypes()
    {
        CardTypesLoader cardTypesLoader = new CardTypesLoader(briroto);
        cardTypesLoader.start();
    }

    /**
     * Handle new card types notification.
     */
    @Override
    public void handleCardTypesNotification()
    {
        fetchCardTypes();
    }

    /**
     * Save card types into local storage.
     * @param payload Card types payload.
     */
    @Override
    public void saveCardTypes(GPrimitive payload)
    {
        FileStorageUnit storageUnit = new FileStorageUnit();
        storageUnit.startFromBriroto(briroto, null, Helpers.staticString("card_types_v2"));
        storageUnit.save(payload);
    }

    /**
     * Handle card notification.
     * @param ticketData Ticket data payload.
     */
    @Override
    public void handleCardNotification(GPrimitive ticketData)
    {
        // get card with flags
        CardSyncHandler handler = new CardSyncHandler(briroto, ticketData);
        handler.fetchWithFlags(4);
    }

    /**
     * Delete cached file for card descriptions.
     * @param storage Directory containing the file.
     * @param fileName Name of the file to be deleted.
     */
    public static void deleteCardTypesFile(GDirectory storage, String fileName)
    {
        storage.deleteFile(FileStorageUnit.buildFileName(fileName, Helpers.staticString("card_types_v2")));
    }

    /**
     * Indicates if manager already synchronized with briroto server.
     * @param cardManager Card manager to be examined.
     * @return {@code True} if synced.
     */
    public static boolean hasSynced(CardManager cardManager)
    {
        return cardManager.synced;
    }

    /**
     * Briroto Application.
     * @param cardManager Card manager to be examined.
     * @return Briroto object of the manager.
     */
    public static GBrirotoPrivate brirotoOf(CardManager cardManager)
    {
        return cardManager.briroto;
    }

    /**
     * Refresh the card types cache.
     * @param cardManager Card manager to be refreshed.
     */
    public static void refreshCardTypes(CardManager cardManager)
    {
        cardManager.fetchCardTypes();
    }

    /**
     * Set status of sync process.
     * @param synced Status of the sync.
     */
    @Override
    public void setSynced(boolean synced)
    {
        // check sync state
        if(this.synced)
        {
            // Only the first call posts an event; later calls do nothing whatever the argument.
            return;
        }

        // set synced flag
        this.synced = true;

        // generate new event-sync
        int type = 8;

        // synced becomes true even for false, so a failed sync also ends further notifications.
        // The detail is 8 for true and 16 for false.
        if(!synced)
        {
            type = 16;
        }

        // send notification about synchronization
        EventNotification.postEvent(briroto, Helpers.wrapThis(this), 21, type, null);
    }
}
