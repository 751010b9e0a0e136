package com.briroto.android.lib;

/**
 * Fetches a ticket by id and merges the result into the history. On failure it drops the ticket
 * from the history.
 */
public class TicketSyncTask extends BaseApiRequest
{
    public GBrirotoPrivate _briroto;
    public GTicketPrivate _ticket;
    public boolean _addToHistory;
    public String _ticketId;
    public boolean _includeViewers;
    public ResponseJsonHandler _response;

    /**
     * Creates a new ticket sync task to be called by the server post.
     * @param briroto Briroto reference.
     * @param ticket Ticket to sync.
     * @param addToHistory When true, saves the ticket to the ticket history.
     */
    public TicketSyncTask(GBrirotoPrivate briroto, GTicketPrivate ticket, boolean addToHistory)
    {
        _briroto = briroto;
        _ticket = ticket;
        _addToHistory = addToHistory;
        _ticketId = ticket.getId();
        // The viewers flag is read once, at construction, so the URL does not change if the
        // setting changes later.
        _includeViewers = _briroto.isInviteViewersTrackingEnabled();
        response = _response = new ResponseJsonHandler();
    }

    /**
     * Checks the result of the server call.
     */
    @Override
    public boolean process()
    {
        // result must be non-null. Any value other than "ok" is a failure.
        boolean isSuccessful = _response.result.equals("ok");
        if (!isSuccessful)
        {
            GHistoryManagerPrivate manager = (GHistoryManagerPrivate) _briroto.getHistoryManager();
            // The ticket is looked up by the saved id rather than through _ticket, so only the
            // copy the history currently holds is removed.
            GTicketPrivate ticket = (GTicketPrivate) manager.findTicketByTicketId(_ticketId);
            if (null != ticket)
            {
                manager.removeTicket(ticket);
            }
        }
        else
        {
            // Merge the server copy into the known ticket, or take the server copy if the ticket is unknown.
            GHistoryManagerPrivate manager = (GHistoryManagerPrivate) _briroto.getHistoryManager();
            // _ticket is replaced by the history's copy. When the history has none, it becomes the
            // server copy below.
            _ticket = (GTicketPrivate) manager.findTicketByTicketId(_ticketId);
            if (null == _ticket)
            {
                _ticket = _response.responseHandler.inviteTicket;
                // Without addToHistory, the server copy is kept in _ticket but never enters the
                // history.
                if (_addToHistory)
                {
                    manager.addTicket((TicketImpl) _ticket);
                }
            }
            else
            {
                _ticket.merge(_response.responseHandler.inviteTicket, _briroto, true, true);
            }
        }
        return isSuccessful;
    }

    /**
     * Creates the ticket information api url.
     * @param url The string builder where the url contents are written to.
     * @return Should base level api parameters be appended?
     */
    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tickets/");
        url.append(_ticketId);
        url.append("?properties=true&invites=true");
        // Example URL: tickets/<id>?properties=true&invites=true&viewers=true.
        if (_includeViewers)
        {
            url.append("&viewers=true");
        }
        return true;
    }

    /**
     * Resets the response handler.
     */
    @Override
    public void cancel()
    {
        // Both fields must point at the same new handler so that process reads what the post fills
        // in.
        response = _response = new ResponseJsonHandler();
    }

}
