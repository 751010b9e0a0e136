/*
 * The common state behind every pickable auto-mode item: a display name, a ticket builder, a
 * validity flag, a source string and an optional tag. sendTicket turns the builder into a fresh
 * ticket and sends it. The result becomes the active ticket, which expireTicket later acts on.
 * Subclasses fill in the builder and validity.
 */
package com.briroto.android.briroto.partners;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.TicketBuilder;

//
// Base class for various contact types - subclass this to create friends, recents, etc.
//
public class AutoItem
{
    public AutoItem(String sDisplay, TicketBuilder builder, boolean bValid)
    {
        _display = sDisplay;
        _ticketBuilder = builder;
        _valid = bValid;
        // Every item starts with the source "fav". setSource or a subclass has to change it before
        // sendTicket if another source is wanted.
        _source = "fav";
    }

    public AutoItem(String sDisplay, TicketBuilder builder)
    {
        this(sDisplay, builder, true);
    }

    public void expireTicket()
    {
        GTicket ticket = getActiveTicket();
        if (ticket != null)
        {
            // This acts only on the ticket sent last by sendTicket. It does nothing if no ticket
            // has been sent yet.
            ticket.modify(0, null, null);
        }
    }

    public GTicket getActiveTicket()
    {
        return _activeTicket;
    }

    public String getDisplay()
    {
        return _display;
    }

    public Object getTag()
    {
        return _tag;
    }

    public boolean isValid()
    {
        return _valid;
    }

    public void sendTicket()
    {
        // Grab ticket and prepare a new ticket builder for it
        GTicket originalTicket = _ticketBuilder.getTicket();
        // If the builder does not carry an existing ticket, one is built from its fields. This is
        // the path ad-hoc items take, since their builder is created empty.
        if (originalTicket == null)
        {
            originalTicket = _ticketBuilder.toTicket();
        }
        // The ticket is cloned, so the new builder and the sent ticket do not share the builder's
        // original object. The new builder keeps the original type, but its source comes from the
        // item.
        TicketBuilder updatedBuilder = new TicketBuilder(originalTicket.clone(), _ticketBuilder._type, _source);

        // Create the ticket
        _activeTicket = updatedBuilder.toTicket();

        // Send the ticket
        G.get().sendTicket(_activeTicket);
    }

    public void setSource(String source)
    {
        _source = source;
    }

    /**
     * Returns the tag that was replaced, which is null on the first call.
     */
    public Object setTag(Object tag)
    {
        Object prev = _tag;
        _tag = tag;
        return prev;
    }

    protected GTicket       _activeTicket;
    protected String        _display;
    protected Object        _tag = null;
    protected TicketBuilder _ticketBuilder;
    protected boolean       _valid;
    protected String        _source;
}
