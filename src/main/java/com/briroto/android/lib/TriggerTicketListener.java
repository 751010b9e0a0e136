/*
 * Keeps triggers in a TriggersManager in step with ticket events. m_tix maps each watched ticket
 * to its trigger id. Removing a ticket is done in three steps: the trigger is removed through the
 * manager, this listener detaches from the ticket, and the mapping is dropped, so the ticket's
 * later events are not handled here.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

public final class TriggerTicketListener implements GEventListener
{
    @Override
    public final void eventsOccurred(GBriroto sender, int evt, int code, Object extra)
    {
        switch (evt)
        {
            case 1:
            {
                // Bit 0x20 enables trigger sync independently of the removal check below, so one
                // event can do both.
                if (0 != (code & 0x20)) {
                    m_triggers.enableSync();
                }

                // Only tickets already in m_tix are torn down; removal of any other ticket is
                // ignored.
                if (0 != (code & 0x10000))
                {
                    GTicket ticket = (GTicket)extra;
                    if (m_tix.containsKey(ticket))
                    {
                        TriggersManager.dispatchRemoveTriggerForTicket(m_triggers, ((String)(m_tix.get(ticket))), ticket);
                        ticket.removeListener(Helpers.wrapThis(this));
                        m_tix.remove(ticket);
                    }
                }
                break;
            }
            case 4:
            {
                // Each bit is tested separately, so one type-4 event can enter several branches.
                // Once a removal branch has dropped the ticket, the later containsKey checks fail
                // and skip it.
                if (0 != (code & 2))
                {
                    GTicket ticket = (GTicket)extra;
                    TriggersManager.dispatchRemoveTriggerForTicket(m_triggers, ((String)(m_tix.get(ticket))), ticket);
                    ticket.removeListener(Helpers.wrapThis(this));
                    m_tix.remove(ticket);
                }

                if (0 != (code & 0x4000000) && m_tix.containsKey((GTicket)extra))
                {
                    GTicket ticket = (GTicket)extra;
                    TriggersManager.dispatchRemoveTriggerForTicket(m_triggers, ((String)(m_tix.get(ticket))), ticket);
                    ticket.removeListener(Helpers.wrapThis(this));
                    m_tix.remove(ticket);
                }
                if (0 != (code & 0x100) && m_tix.containsKey((GTicket)extra))
                {
                    GTicket ticket = (GTicket)extra;
                    // Bit 0x100 asks for the ETA of a still-watched ticket to be re-evaluated
                    // under its trigger id.
                    TriggersManager.dispatchEvaluateEtaById(m_triggers, ((String)(m_tix.get(ticket))), ticket);
                }
                if (0 != (code & 0x40) && m_tix.containsKey((GTicket)extra))
                {
                    GTicket ticket = (GTicket)extra;
                    // Bit 0x40 passes the ticket, with its trigger id, on as the arrival ticket.
                    m_triggers.updateArrivalTicket(((String)(m_tix.get(ticket))), ticket);
                }
                break;
            }
            default:
                break;
        }
    }

    public GBriroto m_ctx;
    public TriggersManager m_triggers;
    /**
     * Keys are tickets and values are trigger id strings; each read is cast to String.
     */
    public GHashtable m_tix;
}
