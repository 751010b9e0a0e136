/*
 * Extends the public GHistoryManager with a start/stop lifecycle and bookkeeping on GTicketPrivate
 * objects. Tickets are added, removed, sent, completed and brought in line with the server through
 * three sync methods.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.GHashtable;

/**
 * Also a GTicketParent, the type tickets accept as their parent in setBriroto.
 */
public interface GHistoryManagerPrivate extends GHistoryManager, GTicketParent
{
    public void start(GBrirotoPrivate briroto);
    public void stop();

    public void addTicket(GTicketPrivate ticket);
    public void removeTicket(GTicketPrivate ticket);

    public void setLastViewTime(long time);

    public void setActive(boolean active);
    public void updateState(long curTime);
    /**
     * isActive takes the public GTicket and a lookback expiration, while the add and remove
     * methods take GTicketPrivate.
     */
    public boolean isActive(GTicket ticket, long lookbackExp);

    public void completePending();
    public boolean sendTicket(GTicket ticket);
    /**
     * The properties argument is keyed first by Long and then by String, each entry leading to a
     * GDataRow. This is the same nested shape that GTicketPrivate.setProperties accepts and
     * getProperties returns.
     */
    public void sendTicketPhase2(GTicketPrivate ticket, long now, GHashtable<Long, GHashtable<String, GDataRow>> properties);
    public void completeTicket(GTicketPrivate ticket);

    public void syncedWithServer(ContextHolder contextHolder, boolean recalculateCounters);
    public void syncFresh();
    public void syncRefresh();
}
