package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 *    Take ownership of a ticket.
 */
class TicketOwn extends ApiEndpointBasic
{
    public TicketOwn(GBrirotoPrivate briroto, GTicketPrivate ticket)
    {
        _briroto = briroto;
        _ticket = ticket;
        // Id captured at construction for the URL.
        _id = ticket.getId();

        _parser = new TicketView.ResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("tickets/");
        builder.append(_id);
        builder.append("/take_ownership?properties=true&invites=true");
        return true;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean process()
    {
        // A non-"ok" result changes nothing and returns false.
        if (_parser._result.equals("ok"))
        {
            // Merge the info from the response.
            _ticket.merge(_parser._ticketParser._ticket, _briroto, true, true);

            // ETA and travel mode are posted only when those properties exist, and only after the
            // merge. okToPost comes last, after all updates.
            if (_ticket.isMine())
            {
                // If an eta property is set, post it now that we are the owner.
                if (null != _ticket.getProperty(0, Helpers.staticString("eta")))
                    _ticket.updateEta(0, 0, 0, 0, null);

                // If a travel mode property is set, post it now that we are the owner.
                if (null != _ticket.getProperty(0, Helpers.staticString("travel_mode")))
                    _ticket.updateTravelMode(null);

                // Update the last view time.
                GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
                // Last view time comes from the response ticket.
                historyManager.setLastViewTime(_parser._ticketParser._lastViewTime);

                // Update our watching state.
                _ticket.updateWatchingState();

                // Signal that posting may proceed.
                _briroto.okToPost();
            }
            else
            {
                // Make sure UI takes actions when ownership is taken. 
                _ticket.eventsOccurred(_briroto, 4, 33554432, _ticket);
            }
            // Succeeds whether or not the ticket ended up owned by us.
            return true;
        }

        return false;
    }

    @Override
    public void cancel()
    {
        _parser = new TicketView.ResponseParser();
        _handler = _parser;
    }

    private GBrirotoPrivate _briroto;
    private GTicketPrivate _ticket;
    private TicketView.ResponseParser _parser;
    private String _id;
 }
