package com.briroto.android.lib;

import com.briroto.android.api.GDepartureTrigger;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

public interface GDepartureTriggerPrivate extends GDepartureTrigger, GPersistable
{
    public int getType();
    public String getId();
    public String getName();
    public void setLocation(GPlace loc);
    public GTimeConstraint getTimeConstraint();
    public boolean autoSend();
    public GTicket getTicket();
}
