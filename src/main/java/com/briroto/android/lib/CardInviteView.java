package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Endpoint that views a card invite by its code.
 */
class CardInviteView extends CardApiEndpoint
{
    ///////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////

    /**
     * Quick pointer back to the card manager.
     */
    private GCardManagerPrivate _cardManager;

    /**
     * The invite code
     */
    private String _inviteCode;

    /**
     * Event sink that any post occuring from this requesting object
     * will be fired against.
     */
    private GEventSink _sink;

    /**
     * The view mode for this invite call.
     */
    private int _mode;

    /**
     * Flag indicating if the view was successful
     */
    private boolean _success;

    ///////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////

    /**
     * Constructor.
     *
     * @param briroto Pointer back to the main Briroto object.
     * @param inviteCode The invite code
     * @param sink A sink that any post occurring from the calling object will be fired against.
     * @param mode The view mode.
     */
    public CardInviteView(GBrirotoPrivate briroto, final String inviteCode, GEventSink sink, int mode)
    {
        _cardManager = briroto.getCardManagerPrivate();

        _inviteCode = inviteCode;
        _sink = sink;
        _mode = mode;
    }

    ///////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean url(StringBuilder url)
    {
        // The invite code is appended as given. Returning false lets the base url helper start any
        // query string with '?'.
        url.append("cards/invites/");
        url.append(_inviteCode);

        // no query arguments appended
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int methodType()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean process()
    {
        // Response handling happens in process(GPrimitive), which receives the full response.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {

    }

    /**
     * Handles the server response for the invite view.
     */
    public boolean process(GPrimitive parent)
    {
        // grab the parent's status (not standard error handling)
        _success = (200 == parent.getLong(Helpers.staticString("code")));
        if (!_success)
        {
            return false;
        }

        // update from server
        // not standard error handling here - check status ourself
        GPrimitive body = parent.get(Helpers.staticString("body"));
        // The card data sits one level deeper, inside the inner "body" of the response body.
        // A non-200 status has already returned before the parse and the acceptance.
        body = body.get(Helpers.staticString("body"));
        GCardPrivate card = (GCardPrivate)_cardManager.cardFromServerBody(body, true);

        // accept the card or just preview?
        final GBriroto briroto = _cardManager.getBriroto();
        // Mode bit 1 is preview, as in InviteView: the sink receives the card. Otherwise the invite
        // is accepted and the sink receives no event here. The method reports success only for a
        // 200 status code.
        boolean previewTicket = (0 != (_mode & 1));
        if (previewTicket)
        {
            _sink.eventsOccurred(briroto, 1, 16777216, card);
        }
        else
        {
            // accept the invite
            _cardManager.acceptCardInvite(_inviteCode);
        }
        // response handled just fine
        return true;
    }
}
