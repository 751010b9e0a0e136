/*
 * Keeps a map from ticket id to invite code for invites of type 10, saved to a storage unit named
 * evernote_invites and loaded back on construction, so each such ticket gets an Evernote note.
 * addInvite stores the entry and listens to the ticket; a ticket event carrying bit 0x4000000 asks
 * the Evernote manager to create the note. On the first platform event carrying bit 0x20, stored
 * entries are checked: unknown tickets are dropped, completed ones get their note, and the rest
 * are listened to again. An entry leaves storage only when its ticket is unknown or onNoteCreated
 * fires, so a failed note keeps it.
 */
package com.briroto.android.briroto.social;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GStorageUnit;
import com.briroto.android.briroto.G;

import java.util.ArrayList;
import java.util.Enumeration;

public class EvernoteInviteHandler implements GEventListener
{
    /**
     * save writes the whole _pendingInvites map to this unit after every change.
     */
    private final GStorageUnit _storage;
    /**
     * The handler's only state, read by both branches of eventsOccurred and by
     * processPendingInvites.
     */
    private GPrimitive _pendingInvites;

    public EvernoteInviteHandler()
    {
        // Registers with the Briroto instance so pending entries are processed on the platform
        // event below.
        _storage = CoreFactory.createStorage(G.get().getApplicationContext(), "evernote_invites");

        // Loaded before registering, so the map exists by the time the first event reaches
        // eventsOccurred.
        load();

        G.get().getBriroto().addListener(this);
    }

    private void load()
    {
        _pendingInvites = _storage.load();

        if (_pendingInvites == null)
        {
            // Object-typed primitive mapping ticket id to invite code
            _pendingInvites = CoreFactory.createPrimitive(2);
        }
    }

    private void persistInvite(final String ticketId, final GInvite invite)
    {
        _pendingInvites.put(ticketId, invite.getCode());

        save();
    }

    /**
     * Its one call site passes _pendingInvites itself, so ticket ids are first sorted into the two
     * lists and the map is changed only after the enumeration ends.
     */
    private void processPendingInvites(final GPrimitive pendingInvites)
    {
        ArrayList<String> invalidTicketIds = new ArrayList<String>();
        ArrayList<GTicket> completedTickets = new ArrayList<GTicket>();

        final GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();

        Enumeration<String> keys = pendingInvites.getKeys();

        while(keys.hasMoreElements())
        {
            final String ticketId = keys.nextElement();

            final GTicket ticket = historyManager.findTicketByTicketId(ticketId);

            if (ticket == null)
            {
                invalidTicketIds.add(ticketId);
            }
            else if (ticket.isCompleted())
            {
                completedTickets.add(ticket);
            }
            else
            {
                // Neither missing nor completed: listening lets the ticket event in eventsOccurred
                // create the note later.
                ticket.addListener(this);
            }
        }

        for (String ticketId : invalidTicketIds)
        {
            _pendingInvites.remove(ticketId);

            // Saves once per removal, so three unknown tickets mean three saves and none mean no
            // save.
            save();
        }

        for (GTicket ticket : completedTickets)
        {
            // The code is read back under the ticket's id, the same key persistInvite stored it
            // under.
            final GInvite invite = ticket.findInviteByCode(pendingInvites.getString(ticket.getId()));

            G.get().getEvernoteManager().createNote(ticket, invite, new NoteCreationListenerImpl());
        }
    }

    private void removeTicketFromStorage(final GTicket ticket)
    {
        _pendingInvites.remove(ticket.getId());

        save();
    }

    private void save()
    {
        _storage.save(_pendingInvites);
    }

    /**
     * Returns true only for a type 10 invite with a non-null ticket; the invite itself must be
     * non-null because its type is read first.
     */
    public boolean addInvite(final GTicket ticket, final GInvite invite)
    {
        // Only Evernote invites are tracked
        if (invite.getType() != 10) return false;

        if (ticket == null) return false;

        // Saved before listening, so the entry is already stored before any ticket event can
        // arrive.
        persistInvite(ticket.getId(), invite);

        ticket.addListener(this);

        return true;
    }

    @Override
    public void eventsOccurred(GBriroto host, int type, int events, Object extra)
    {
        // Ticket event
        if (type == 4)
        {
            if ((events & 0x4000000) != 0)
            {
                final GTicket ticket = (GTicket)extra;

                // Nothing is removed here; the entry stays until onNoteCreated, while this handler
                // stops listening to the ticket whatever the note's outcome.
                final GInvite invite = ticket.findInviteByCode(_pendingInvites.getString(ticket.getId()));

                G.get().getEvernoteManager().createNote(ticket, invite, new NoteCreationListenerImpl());

                ticket.removeListener(this);
            }
        }
        // Platform event
        else if (type == 1)
        {
            if ((events & 0x20) != 0)
            {
                processPendingInvites(_pendingInvites);

                // Removing this listener from host makes the pending map get processed once per
                // handler, not on every later platform event.
                host.removeListener(this);
            }
        }
    }

    public class NoteCreationListenerImpl implements EvernoteManager.NoteCreationListener
    {
        @Override
        public void onNoteCreated(final GTicket ticket)
        {
            // Success is the only path that deletes an entry once its note has been requested.
            removeTicketFromStorage(ticket);
        }

        /**
         * Leaves the entry in storage, so the ticket is looked at again whenever pending invites
         * are next processed.
         */
        @Override
        public void onNoteCreateFailed(final GTicket ticket)
        {

        }
    }
}
