/*
 * Sends a create request for a local ticket, with its duration and source in the URL. On a
 * successful reply it copies the server's id, times, owner and properties into that ticket, then
 * passes the ticket to the history manager's phase-2 step with the original duration and the old
 * properties. On failure or cancel, the ticket gets a final state, raises an event and is removed
 * from history, but only while the Briroto instance is started. Retries are allowed until the
 * cancellation timeout has passed since construction, or without limit when that timer is
 * disabled.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

/**
 *     Ticket create/put endpoint handler.
 *
 */
class TicketCreate extends ApiEndpointBasic
{
    private GBrirotoPrivate         _briroto;
    private GTicketPrivate          _ticket;
    private GHistoryManagerPrivate  _historyManager;
    private int                     _duration;
    private String                  _source;
    /**
     * Set once at construction and never reset, so shouldRetry measures the time since the first
     * attempt, not since the latest one.
     */
    private long                    _firstAttempt;
    private TicketView.ResponseParser _parser;

    public TicketCreate(GBrirotoPrivate briroto, GTicketPrivate ticket)
    {
        _briroto = briroto;
        _ticket = ticket;
        _historyManager = (GHistoryManagerPrivate)briroto.getHistoryManager();
        // Duration and source are read once here, so later changes to the ticket do not alter the
        // URL that url() builds.
        _duration = (int)ticket.getDurationRaw();
        _source = ticket.getSource();
        _firstAttempt = _briroto.getTime();
        _parser = new TicketView.ResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("users/self/create_ticket?properties=true");
        
        // Append duration:
        builder.append("&duration=");
        builder.append(_duration);
        
        // Append source (at most 8 characters):
        if (!Helpers.isEmpty(_source))
        {
            builder.append("&source=");
            // The shortened value is stored back into _source, so a later url() call on retry
            // starts from the already cut string. For example, a 12-character source keeps only
            // its first 8 characters.
            if (_source.length() > 8)
                _source = Helpers.substrlen(_source, 0, 8);
            builder.append(Helpers.urlEncode(_source));
        }
        
        return true;
    }
    
    @Override
    public int methodType()
    {
        return 2;
    }
    
    @Override
    public boolean userAgent()
    {
        return true;
    }

    @Override
    public boolean process()
    {
        boolean result = true;
        
        // Success if result was ok and we got a valid ticket id back.
        if (_parser._result.equals("ok") && _parser._ticketParser != null && !Helpers.isEmpty(_parser._ticketParser._ticket.getId()))
        {
            // Ticket returned by the server.
            GTicketPrivate ticket = _parser._ticketParser._ticket;
            
            // Save duration before overwriting.
            int duration = (int)_ticket.getDurationRaw();
            
            // Copy info from response ticket into internal ticket.
            _ticket.setId(ticket.getId());
            _ticket.setStartTime(ticket.getStartTime());
            _ticket.setExpireTime(ticket.getExpireTime(), true);
            _ticket.setOwner(ticket.getOwner());
            // The old properties must be read before setProperties replaces them, so that phase 2
            // receives what the ticket held locally instead of the server's copy.
            GHashtable<Long, GHashtable<String, GDataRow>> data = _ticket.getProperties();
            _ticket.setProperties(ticket.getProperties());
            
            // Call next step for phase 2.
            _historyManager.sendTicketPhase2(_ticket, duration, data);
        }
        else
        {
            // Something failed.
            removeTicket(512);
            // removeTicket acts only while the instance is started. When it is not, the ticket
            // keeps its state and stays in history, and false is still returned.
            result = false;
        }

        return result;
    }
    
    @Override
    public boolean shouldRetry(boolean forced, int retry)
    {
        // Retry if the cancellation timer is disabled or the timer hasn't fired.
        return !_historyManager.isCancellationTimerEnabled() || _briroto.getTime() - _firstAttempt < _historyManager.getCancellationTimeout();
    }
    
    @Override
    public void cancel()
    {
        Debug.log(1, "[TicketCreate.cancel]");
        
        removeTicket(1024);
        
        // A fresh parser replaces the old one, so no result parsed before the cancel is left for
        // process() to read.
        _parser = new TicketView.ResponseParser();
        _handler = _parser;
    }
    
    // Private methods.
    
    private void removeTicket(int state)
    {
        // If the instance is not started, nothing changes: no state is set, no event is raised and
        // the ticket stays in history.
        if (_briroto.isStarted())
        {
            // Set the final state.
            _ticket.setState(state);
            
            // Generate event.
            _ticket.eventsOccurred(_briroto, 4, 1048576, _ticket);
            
            // Remove ticket from history.
            _historyManager.removeTicket(_ticket);
        }
    }
}
