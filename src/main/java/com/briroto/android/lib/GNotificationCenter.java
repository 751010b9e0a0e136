package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;

public interface GNotificationCenter extends GEventSink
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setActive(boolean active);
    public boolean isPushEnabled();
    public void handle(String notificationPayload);
    public void handle(String notificationPayload, String pushToken);
    public void sync(int flags);
    public void skipSync(int flags);
}
