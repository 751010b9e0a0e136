package com.briroto.android.hal;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;

/**
 * Turns Briroto, self-user, avatar and ticket events into notify calls: reason 2 for ticket
 * events, reason 1 for types 3 and 7. Subclasses override send to deliver them.
 */
class ProfileListener
    implements GEventListener
{
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int sub_type, Object target)
    {
        switch(type)
        {
            case 1:
                //  process add/remove of invite events
                if ((sub_type & 0x80) != 0)
                {
                    briroto.getHistoryManager().simulateAddedEvents(Helpers.wrapThis(this));
                }
                else if ((sub_type & 0x20000) != 0)
                {
                    GTicket ticket = (GTicket) target;
                    // Mask 0x12 tests two state bits at once; either one triggers a notification.
                    if (ticket.isMine() && ((ticket.getState() & 0x12) != 0))
                    {
                        notify(2);
                    }
                    // Subscribes to the ticket so its later events reach this listener. The
                    // 0x40000 branch removes the subscription.
                    ticket.addListener(Helpers.wrapThis(this));
                }
                else if ((sub_type & 0x40000) != 0)
                {
                    GTicket ticket = (GTicket) target;
                    // On removal, the notification depends on whether the instance is started, not
                    // on who owns the ticket.
                    if (briroto.isStarted())
                    {
                        notify(2);
                    }
                    ticket.removeListener(Helpers.wrapThis(this));
                }
                break;

            case 4:
                GTicket ticket = (GTicket) target;
                // Both bits can be set in one event, and then notify(2) runs twice.
                if ((sub_type & 0x10) != 0)
                {
                    if (ticket.isMine())
                    {
                        notify(2);
                    }
                }
                if ((sub_type & 0x1000000) != 0)
                {
                    if (ticket.isMine())
                    {
                        notify(2);
                    }
                }
                break;

            case 3:
                if ((sub_type & 1) != 0)
                {
                    notify(1);
                }
                break;

            case 7:
                if ((sub_type & 1) != 0)
                {
                    notify(1);
                }
                break;
        }
    }

    public void setActive(boolean state)
    {
    }

    public void subscribeGlobal()
    {
    }

    public void unsubscribeGlobal()
    {
    }

    public void start(GBriroto briroto)
    {
        _briroto = briroto;
        // stop calls wrapThis again, so removal depends on it returning a listener equal to the
        // one added here.
        GEventListener listener = Helpers.wrapThis(this);

        // Register for events at the Briroto level
        _briroto.addListener(listener);

        // And specific events for self user
        _self = _briroto.getUserManager().getSelf();
        _self.addListener(listener);

        // And also for avatar
        _self.getAvatar().addListener(listener);

        // Explicit global subscriptions (one entry point for subscribing)
        subscribeGlobal();
    }

    public void stop()
    {
        // Explicit global subscriptions (one entry point for unsubscribing)
        unsubscribeGlobal();

        // Unsubscribe from system services and events
        GEventListener listener = Helpers.wrapThis(this);
        _briroto.removeListener(listener);
        _self.removeListener(listener);
        _self.getAvatar().removeListener(listener);
        // Only _briroto is cleared. _self keeps its last value.
        _briroto = null;
    }


    public void send(int reason)
    {
        // Virtual function for subclasses to send notifications themselves
    }

    protected void notify(int reason)
    {
        // Nothing is sent until the self user has an id.
        if (_self.getId() != null)
        {
            send(reason);
        }
    }


    protected GBriroto _briroto;
    protected GUser _self;
}
