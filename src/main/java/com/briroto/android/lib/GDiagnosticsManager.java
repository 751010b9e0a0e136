package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GDiagnosticsManager extends GCommon
{
    public void logEvent(GTicket ticket, String name, GPrimitive eventData);
    public void logEvent(String name, GPrimitive eventData);
    public void logEvent(String name);
    public void logEvent(String name, String key, String value);
    public void logEvent(GTicket ticket, String name, String key, String value);
    public void logEvent(GTicket ticket, String name, String key, String value, long pid);
    public void start(GBriroto briroto);
    public void stop();
}
