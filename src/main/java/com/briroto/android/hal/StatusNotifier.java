package com.briroto.android.hal;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;

import java.util.HashSet;
import java.util.Set;

public class StatusNotifier implements GEventListener
{
    public GUser m_user;
    public GBriroto m_briroto;
    private final Set<GTicket> m_tickets = new HashSet<GTicket>();

    /**
     * Requires start() to have run first, because m_user is only assigned there.
     */
    public void notify(int state)
    {
        // Don't do anything until we get an ID.
        if (m_user.getId() != null)
        {
            onNotify(state);
        }
    }

    //! Called at the end of start(), after the listeners are registered.
    public void onStarted()
    {
    }

    //! Called at the beginning of stop(), before the listeners are removed.
    public void onStopped()
    {
    }

    //! Called when we want to notify the user of something.
    //! @param state New state of the notifier.
    public void onNotify(int state)
    {
    }

    //! Called to set whether or not we want the notifier active.
    public void setActive(boolean active)
    {
    }

    //! Handles Briroto, user, ticket and avatar events and raises notifications for them.
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        // Event types are matched by raw number, and any other type is ignored. Codes are bit
        // sets, so several flags may arrive together.
        switch (type)
        {
            case 1:
                // Each branch in this case returns, so only the first matching flag in a code is
                // handled.
                if ((code & 0x20) != 0)
                {
                    // The wrapped listener is passed so that replayed added events come back into
                    // this same handler.
                    briroto.getHistoryManager().simulateAddedEvents(Helpers.wrapThis(this));
                    return;
                }
                if ((code & 0x8000) != 0)
                {
                    // Listen to the added ticket so its changes are reported too.
                    GTicket ticket = (GTicket)extra;

                    // Only the user's own tickets in one of the masked states notify, but every
                    // added ticket gets the listener.
                    if ((ticket.isMine()) && ((ticket.getState() & 0x12) != 0))
                    {
                        notify(2);
                    }
                    ticket.addListener(Helpers.wrapThis(this));
                    m_tickets.add(ticket);
                    return;
                }
                if ((code & 0x10000) != 0)
                {
                    // Since the ticket is removed we no longer care about
                    // receiving change events from it.
                    GTicket ticket = (GTicket)extra;

                    // No notification while Briroto is not started, but the listener is still
                    // removed.
                    if (briroto.isStarted())
                    {
                        notify(2);
                    }
                    ticket.removeListener(Helpers.wrapThis(this));
                    m_tickets.remove(ticket);
                }
                return;

            case 7:
                if ((code & 1) != 0)
                {
                    notify(1);
                }
                return;

            case 3:
                if ((code & 1) != 0)
                {
                    notify(1);
                }
                return;

            case 4:
            {
                GTicket ticket = (GTicket)extra;

                if (((code & 0x10) != 0) && (ticket.isMine()))
                {
                    notify(2);
                }
                // This check is independent of the one above, so a code with both flags set calls
                // notify(2) twice.
                if (((code & 0x1000000) != 0) && (ticket.isMine()))
                {
                    notify(2);
                }
                return;
            }
        }
    }

    public void start(GBriroto briroto)
    {
        m_briroto = briroto;

        GEventListener wrapThis = Helpers.wrapThis(this);
        // Register for user state changed callbacks.
        m_briroto.addListener(wrapThis);
        m_user = m_briroto.getUserManager().getSelf();
        m_user.addListener(wrapThis);
        // Register for avatar changes to get local notifications.
        m_user.getAvatar().addListener(wrapThis);
        for (GTicket ticket : m_tickets)
        {
            ticket.addListener(wrapThis);
        }
        // Call initialization code in subclass.
        onStarted();
    }

    public void stop()
    {
        // Runs before unregistering, so subclasses still see m_briroto and the listeners in place.
        onStopped();

        GEventListener wrapThis = Helpers.wrapThis(this);
        // Unregister callbacks.
        m_briroto.removeListener(wrapThis);
        m_user.removeListener(wrapThis);
        m_user.getAvatar().removeListener(wrapThis);
        for (GTicket ticket : m_tickets)
        {
            ticket.removeListener(wrapThis);
        }
        // m_user is kept after stop. A later start() replaces it, and stop() must not run before
        // start().
        m_briroto = null;
    }
}
