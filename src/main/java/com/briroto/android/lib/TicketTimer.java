/*
 * Runs one ticket timer whose _type is fixed at construction: 0 runs the ticket's completion, 1
 * its expiry handler, and any other value notifies an order change. _owner is assigned after
 * construction and is used by every case.
 */
package com.briroto.android.lib;

public final class TicketTimer implements Runnable
{
    public TicketTimer(int type)
    {
        _type = type;
    }

    @Override
    public final void run()
    {
        switch (_type)
        {
            default:
                _owner.notifyOrderChanged();
                break;

            case 0:
                Debug.log(1, "[Ticket.CompletionTimer.run] Fired");
                TicketImpl.runCompletion(_owner);
                break;

            case 1:
                Debug.log(1, "[Ticket.ExpireTimer.run] Fired");
                _owner.onExpireTimer();
                break;
        }
    }

    public TicketImpl _owner;
    public final int _type;
}
