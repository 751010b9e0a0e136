package com.briroto.android.lib;

import com.briroto.android.api.GArrivalTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

public interface GArrivalTriggerPrivate extends GArrivalTrigger, GPersistable
{
    public boolean autoSend();
    public String getId();
    public String getName();
    public GTicket getTicket();
    public GTimeConstraint getTimeConstraint();
    public int getType();
    public void setMonitoredTicket(GTicket ticket);
    public String getMonitoredTicketId();
}
