package com.briroto.android.lib;

import com.briroto.android.api.GEtaTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPersistable;

public interface GEtaTriggerPrivate extends GEtaTrigger, GPersistable
{
    public String getEtaTicketId();
    public int getType();
    public String getId();
    public String getName();
    public GTicket getTicket();
    public boolean autoSend();
    public GTimeConstraint getTimeConstraint();
    public void setEtaTicket(GTicket etaTicket);
}
