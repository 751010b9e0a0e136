/*
 * An arrival trigger built on a TriggerImpl of type 4. It hands id, name, ticket, time constraint,
 * type and autoSend to that TriggerImpl and adds a config primitive and a monitored ticket. It
 * encodes the base fields first, then the "cfg" and "mntrtckt" keys. The monitored ticket is held
 * both as an object and as an id: the full constructor sets both, while decode restores only the
 * id and leaves the object to setMonitoredTicket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class TicketArrivalTrigger implements GArrivalTriggerPrivate
{
    /**
     * Trigger config.
     */
    public GPrimitive  config;

    /**
     * Base trigger implementation.
     */
    public TriggerImpl base;

    /**
     * Id of the monitored ticket.
     */
    public String      monitoredTicketId;

    /**
     * Monitored ticket.
     */
    public GTicket     monitoredTicket;

    public TicketArrivalTrigger()
    {
        // Used before decode, which fills config and monitoredTicketId. monitoredTicket stays
        // null.
        this.base = new TriggerImpl(4);
    }

    public TicketArrivalTrigger(String id, boolean autoSend, GTicket ticket, GTicket monitored, GPrimitive config)
    {
        this.base = new TriggerImpl(4, id, autoSend, ticket);

        this.monitoredTicket = monitored;
        // monitored must be non-null, since its id is read here.
        this.monitoredTicketId = monitored.getId();
        this.config = config;
    }

    //
    // GTrigger Interface
    //

    @Override
    public boolean autoSend()
    {
        return base.autoSend();
    }

    @Override
    public void decode(GPrimitive input)
    {
        base.decode(input);

        config = input.get(Helpers.staticString("cfg"));

        // decode leaves monitoredTicket as it was, so a reused object keeps its old ticket object.
        monitoredTicketId = input.getString(Helpers.staticString("mntrtckt"));
    }

    @Override
    public void encode(GPrimitive output, int mode)
    {
        base.encode(output, mode);

        output.put(Helpers.staticString("cfg"), config);

        // The id is written from the ticket object when there is one. A decoded trigger that has
        // no ticket yet encodes its restored monitoredTicketId.
        if(monitoredTicket != null)
        {
            output.put(Helpers.staticString("mntrtckt"), monitoredTicket.getId());
        }
        else if(monitoredTicketId != null)
        {
            output.put(Helpers.staticString("mntrtckt"), monitoredTicketId);
        }
    }

    @Override
    public GPrimitive getConfig()
    {
        return config;
    }

    @Override
    public String getId()
    {
        return base.getId();
    }

    @Override
    public String getName()
    {
        return base.getName();
    }

    @Override
    public GTicket getTicket()
    {
        return base.getTicket();
    }

    @Override
    public GTimeConstraint getTimeConstraint()
    {
        return base.getTimeConstraint();
    }

    @Override
    public int getType()
    {
        return base.getType();
    }

    //
    // GArrivalTriggerPrivate Interface
    //

    @Override
    public GTicket getMonitoredTicket()
    {
        return monitoredTicket;
    }

    @Override
    public void setMonitoredTicket(GTicket ticket)
    {
        // The stored id is not updated here, so getMonitoredTicketId can still return the earlier
        // id while encode writes the new ticket's id.
        monitoredTicket = ticket;
    }

    @Override
    public String getMonitoredTicketId()
    {
        // Set only by the full constructor or by decode.
        return monitoredTicketId;
    }
}
