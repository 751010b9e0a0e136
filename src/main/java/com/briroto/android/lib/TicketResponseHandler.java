/*
 * A streaming JSON handler for a ticket response that pushes itself onto a handler stack. It
 * remembers each pair's key. At depth 3 it hands "data"/"properties" arrays to DataRowHandler,
 * "recipients" to InvitePlaceHandler, "location" to LocationArrayParser (filling the ticket's
 * track), and a "reply" object to InviteJsonHandler (filling a new reply ticket). Scalars with key
 * code 2 set next, reference and premium invite id. It pops itself when an object closes at the
 * depth it was created with, and parsed values stay in its public fields.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GInvite;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

public class TicketResponseHandler extends JsonHandlerBasic
{
    public TicketResponseHandler(GJsonHandlerStack handlerStack, int depth)
    {
        _handlerStack   = handlerStack;
        _depth          = depth;

        _user           = new UserImpl();
        // The main ticket is built with true, while a reply ticket is built with false.
        _ticket         = new TicketImpl(true);

        _isProperties   = false;
        _hasLocation    = false;
        _hasRecipients  = false;
        _hasData        = false;
        _hasProperties  = false;
        _hasFlagK       = false;
        _hasFlagL       = false;
        _premiumInviteId = 0;

        _dataRows       = new GVector<GDataRow>();
        _propertyRows   = new GVector<GDataRow>();
        _invites        = new GVector<GInvite>();
    }

    // JsonHandlerBasic
    @Override
    public boolean startArray(int depth)
    {
        // Only arrays that open at depth 3 are routed; arrays at other depths or under other keys
        // get no sub-handler.
        if (3 == depth)
        {
            boolean isData       = _currentKey.equals("data");
            boolean isProperties = _currentKey.equals("properties");

            if (isProperties || isData)
            {
                // This is set before the data handler is pushed and records whether the array
                // being parsed is "properties" (true) or "data" (false).
                _isProperties = isProperties;
                DataRowHandler dataHandler = new DataRowHandler(_handlerStack, Helpers.wrapThis(this));
                _handlerStack.pushHandler(dataHandler, 1);
            }
            else if (_currentKey.equals("recipients"))
            {
                InvitePlaceHandler inviteHandler = new InvitePlaceHandler(_handlerStack, depth, Helpers.wrapThis(this));
                _handlerStack.pushHandler(inviteHandler);
            }
            else if (_currentKey.equals("location"))
            {
                // Location points are written directly into the main ticket's track, which is cast
                // to GTrackPrivate.
                LocationArrayParser locationHandler = new LocationArrayParser(_handlerStack, depth, (GTrackPrivate)_ticket.getTrack());
                _handlerStack.pushHandler(locationHandler);
            }
        }
        return true;
    }
    @Override
    public boolean startObject(int depth)
    {
        if (3 == depth)
        {
            if (_currentKey.equals("reply"))
            {
                // Each "reply" object replaces any reply ticket parsed earlier.
                _replyTicket = new TicketImpl(false);
                InviteJsonHandler ticketHandler = new InviteJsonHandler(_handlerStack, (TicketImpl)_replyTicket);
                _handlerStack.pushHandler(ticketHandler, 1);
            }
        }
        return true;
    }
    @Override
    public boolean endObject(int depth)
    {
        // This handler pops only when an object closes at its own depth. Nested objects that close
        // deeper leave it on the stack.
        if (depth == _depth)
        {
            _handlerStack.popHandler();
        }
        return true;
    }
    @Override
    public boolean startPair(int key, String name)
    {
        // The most recent pair name is what startArray, startObject and primitive match against.
        _currentKey = name;
        return true;
    }
    @Override
    public boolean primitive(int key, GJsonPrimitive primitive)
    {
        // Primitives with any other key code are ignored. Under key 2, only "next", "reference"
        // and "premium_invite_id" are taken.
        if (2 == key)
        {
            if (_currentKey.equals("next"))
            {
                _ticket.setNext(primitive.getLong());
            }
            else if (_currentKey.equals("reference"))
            {
                _reference = primitive.ownString(true);
            }
            else if (_currentKey.equals("premium_invite_id"))
            {
                _premiumInviteId = primitive.getLong();
            }
        }
        return true;
    }
    // End JsonHandlerBasic

    public GJsonHandlerStack  _handlerStack;
    public int                _depth;

    public GUserPrivate       _user;
    public GTicketPrivate     _ticket;

    public String             _reference;

    // Invite state processing
    public GVector<GInvite>   _invites;
    /**
     * Stays 0 unless a premium_invite_id primitive is seen.
     */
    public long               _premiumInviteId;

    public boolean            _isProperties;
    public boolean            _hasLocation;
    public boolean            _hasRecipients;
    public boolean            _hasData;
    public boolean            _hasProperties;
    public boolean            _hasFlagK;
    public boolean            _hasFlagL;
    public String             _currentKey;
    public GTicketPrivate     _replyTicket;
    public GVector<GDataRow>  _dataRows;
    public GVector<GDataRow>  _propertyRows;
    /**
     * Set when the response is a full snapshot of the ticket rather than the changes since a
     * cursor; TrackedTicketSyncJob then compares the invite lists. Nothing in this parser sets it.
     */
    public boolean            fullRefresh;
}
