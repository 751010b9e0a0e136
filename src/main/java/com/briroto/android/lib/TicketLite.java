/*
 * Puts a lighter interface over a GTicket, which is either an existing ticket or one built by
 * BrirotoFactory from a duration, message and destination. Most calls pass straight through to
 * that ticket. modify opens a UI wizard only for a ticket in state 16 whose Briroto instance is
 * started. Invites are exposed as GInviteLite through an ArrayAdapter built on first use and given
 * this object. convert caches one InviteLite per invite, so repeated lookups return the same
 * wrapper.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.ControlsFactory;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GUiControlListener;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lite.GInviteLite;

class TicketLite implements GTicketLitePrivate
{
    public TicketLite(GTicket ticket)
    {
        // Save parameters.
        _ticket = ticket;
        
        // Create hash table to hold invite lookups.
        _invites = new GHashtable<GInvite, GInviteLite>();
    }
    
    public TicketLite(int duration, String message, GPlace destination)
    {
        // Create new ticket.
        _ticket = BrirotoFactory.createTicket(duration, message, destination);
        
        // Create hash table to hold invite lookups.
        _invites = new GHashtable<GInvite, GInviteLite>();
    }

    @Override
    public long getStartTime()
    {
        return _ticket.getStartTime();
    }

    @Override
    public long getExpireTime()
    {
        return _ticket.getExpireTime();
    }

    @Override
    public String getMessage()
    {
        return _ticket.getMessage();
    }
    
    @Override
    public GPlace getDestination()
    {
        return _ticket.getDestination();
    }

    @Override
    public void add15Minutes()
    {
        _ticket.extend(15 * 60 * 1000);
    }

    @Override
    public boolean modify(int mask)
    {
        boolean result = false;

        // First check if we can use the modify wizard.
        if (16 == _ticket.getState())
        {
            GTicketPrivate ticket = (GTicketPrivate)_ticket;
            GBrirotoPrivate briroto = ticket.getBriroto();
            // Without an attached, started instance no wizard is shown, and modify returns false.
            if (null != briroto && briroto.isStarted())
            {
                // Create delegate for this wizard.
                GUiControlListener listener = new ModifyWizardListener(Helpers.<TicketLite>wrapThis(this), briroto);
                
                // Launch the modify wizard using the factory.
                result = ControlsFactory.showModifyWizard(briroto, _ticket, mask, listener);
            }
        }
        
        // Return result.
        return result;
    }

    @Override
    public void expire()
    {
        // Expiring is done as a modify call on the wrapped ticket with 0 and two nulls, not
        // through a separate call.
        _ticket.modify(0, null, null);
    }

    @Override
    public boolean addInvite(int type, String name, String address)
    {
        // Make sure we have valid parameters and create an invite.
        boolean result = false;
        // Types 2 and 3 need a non-empty address, and type 6 accepts any address. Every other type
        // returns false before any invite is created.
        switch (type)
        {
            case 2:
                if (Helpers.isEmpty(address))
                    return result;
                break;

            case 3:
                if (Helpers.isEmpty(address))
                    return result;
                break;

            case 6:
                break;

            default:
                return result;
        }

        // Create a new invite.
        GInvite invite = BrirotoFactory.createInvite(type, name, address);
        // A null invite from the factory gives false and leaves the ticket unchanged.
        if (null != invite)
        {
            // Add an invite to a ticket.
            result = _ticket.addInvite(invite);
        }
        
        return result;
    }
    
    @Override
    public GArray<GInviteLite> getInvites()
    {
        // Return an array that can iterate over a list of invites.
        if (null == _invitesAdapter)
        {
            // Created once, on the first call, over the ticket's invite list at that moment; every
            // later call returns this same adapter.
            _invitesAdapter = new ArrayAdapter<GInvite, GInviteLite>(_ticket.getInvites(), Helpers.<TicketLite>wrapThis(this));
        }
        return _invitesAdapter;
    }

    @Override
    public GTicket getTicket()
    {
        return _ticket;
    }
    
    @Override
    public GInviteLite convert(GInvite invite)
    {
        // The first lookup for an invite creates and stores its InviteLite, and later lookups
        // return that same object. Entries are never removed here.
        GInviteLite inviteLite = _invites.get(invite);
        if (null == inviteLite)
        {
            inviteLite = new InviteLite(invite);
            _invites.put(invite, inviteLite);
        }
        return inviteLite;
    }
    
    private GTicket                                     _ticket;
    private GArray<GInviteLite>                         _invitesAdapter;
    /**
     * Wrappers keyed by the invite they wrap; only convert fills this table.
     */
    private GHashtable<GInvite, GInviteLite>            _invites;
}
