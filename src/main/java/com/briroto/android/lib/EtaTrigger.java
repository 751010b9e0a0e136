package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * ETA trigger built on a type-3 TriggerImpl that handles the common fields. This class adds
 * threshold, transition and the ETA ticket.
 */
public class EtaTrigger implements GEtaTriggerPrivate
{
    /**
     * Creates new ETA trigger with the given settings.
     * @param id id
     * @param autoSend auto-send flag
     * @param ticket ticket owning the rule
     * @param threshold threshold value
     * @param transition value
     * @param etaTicket the ticket for which the ETA was calculated
     */
    public EtaTrigger(String id, boolean autoSend, GTicket ticket, long threshold, int transition, GTicket etaTicket)
    {
        // Setup all internal fields.
        this.trigger = new TriggerImpl(3, id, autoSend, ticket);
        this.threshold = threshold;
        this.transition = transition;
        this.etaTicket = etaTicket;
        // etaTicket must be non-null here. Its id is cached so a restored trigger can find the
        // ticket again.
        this.etaTicketId = etaTicket.getId();
    }

    /**
     * Restore path: threshold, transition and ticket fields stay zero or null until decode runs.
     */
    public EtaTrigger()
    {
        this.trigger = new TriggerImpl(3);
    }

    @Override public GTicket getEtaTicket()
    {
        return this.etaTicket;
    }

    @Override public String getEtaTicketId()
    {
        return this.etaTicketId;
    }

    @Override public long getThreshold()
    {
        return this.threshold;
    }

    @Override public int getTransition()
    {
        return this.transition;
    }

    @Override public int getType()
    {
        return this.trigger.getType();
    }

    @Override public String getId()
    {
        return this.trigger.getId();
    }

    @Override public String getName()
    {
        return this.trigger.getName();
    }

    @Override public GTicket getTicket()
    {
        return this.trigger.getTicket();
    }

    @Override public boolean autoSend()
    {
        return this.trigger.autoSend();
    }

    @Override public GTimeConstraint getTimeConstraint()
    {
        return this.trigger.getTimeConstraint();
    }

    @Override public void setEtaTicket(GTicket etaTicket)
    {
        // etaTicketId is not updated here. encode writes "etatckt" from etaTicket, or from the
        // cached etaTicketId while no ticket is set.
        this.etaTicket = etaTicket;
    }

    @Override public void decode(GPrimitive restorable)
    {
        this.trigger.decode(restorable);
        // The keys must match those written in encode.
        this.threshold = restorable.getLong(Helpers.staticString("thrshld"));
        // transition is stored as a long and narrowed back to int.
        this.transition = (int)restorable.getLong(Helpers.staticString("trns"));
        this.etaTicketId = restorable.getString(Helpers.staticString("etatckt"));
    }

    @Override public void encode(GPrimitive restorable, int dst)
    {
        this.trigger.encode(restorable, dst);
        restorable.put(Helpers.staticString("thrshld"), this.threshold);
        restorable.put(Helpers.staticString("trns"), this.transition);
        if (null != this.etaTicket) {
            restorable.put(Helpers.staticString("etatckt"), this.etaTicket.getId());
        } else if (null != this.etaTicketId) {
            restorable.put(Helpers.staticString("etatckt"), this.etaTicketId);
        }
    }

    public TriggerImpl trigger;
    public GTicket etaTicket;
    public String etaTicketId;
    public long threshold;
    public int transition;
}
