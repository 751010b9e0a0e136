package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Sends a card request to the server and merges the response into the card.
 *
 */
public class CardSubmitTask extends CardEventHandler
{
    /**
     * Constructor.
     */
    public CardSubmitTask(GBrirotoPrivate briroto, GCardPrivate card, boolean notify,
        boolean createUser, boolean skipInvites)
    {
        this.briroto = briroto;
        this.card = card;
        m_notify = notify;
        m_createUser = createUser;
        m_skipInvites = skipInvites;
    }

    /**
     * Constructor.
     */
    public CardSubmitTask(GBrirotoPrivate briroto, GCardPrivate card)
    {
        // Short form: notify, createUser and skipInvites all off.
        this.briroto = briroto;
        this.card = card;
        m_notify = false;
        m_createUser = false;
        m_skipInvites = false;
    }

    /**
     * Passes a response to the given task.
     * @param task task to handle the response
     * @param response response data
     */
    public static void deliverResponse(CardSubmitTask task, GPrimitive response)
    {
        // Forwards to handleResponse on the given task; a null task throws.
        task.handleResponse(response);
    }

    /**
     * Handle the response.
     * @param response response data
     */
    public final void handleResponse(GPrimitive response)
    {
        // Merge in the response.
        CardDataMerger.merge(this.card, response);

        // Notify if requested.
        CardSubmitListener listener = m_listener;
        // Without a listener the merge above still stands; it just isn't reported.
        if (null == listener) {
            return;
        }

        // The listener must be a ListenerPair; any other type throws ClassCastException after the
        // card was already merged.
        ListenerPair listenerPair = (ListenerPair)listener;
        CardSyncHandler.callFinishBatch(listenerPair.cardSyncHandler, listenerPair.stateHolder);
    }

    /**
     * Submit the request.
     */
    public void start()
    {
        // Perform the actual request
        GServerPost server = this.briroto.getServerPost();
        // The wrapped task becomes the dispatcher target; ResultDispatcher casts it to
        // CardEventHandler, which this class extends.
        CardSubmitTask task = Helpers.wrapThis(this);
        ResultDispatcher dispatch = new CallbackDispatcher(10);
        dispatch.target = task;
        // The three flags and the card's current id are fixed into the request at this point.
        CardFetchRequest cardUpdate = new CardFetchRequest(dispatch, this.card.getId(), m_notify, m_createUser, m_skipInvites);
        server.invokeEndpoint(cardUpdate, true, true);
    }

    /**
     * Sets the listener to alert on submission complete.
     * @param listener listener to notify
     */
    public void setListener(CardSubmitListener listener)
    {
        m_listener = listener;
    }

    /**
     * Context and listener for callback.
     */
    public CardSubmitListener m_listener;

    /**
     * Flag for notifying on submit.
     */
    public boolean m_notify;

    /**
     * Flag for creating user.
     */
    public boolean m_createUser;

    /**
     * Flag for skipping invites.
     */
    public boolean m_skipInvites;
}
