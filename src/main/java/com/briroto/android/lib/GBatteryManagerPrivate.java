package com.briroto.android.lib;

import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.GBatteryListener;
import com.briroto.android.hal.GBatteryProvider;

public interface GBatteryManagerPrivate extends GBatteryManager, GEventSink
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public GBatteryListener getListener();
    public GBatteryProvider getProvider();
    public boolean setBatteryLevels(int min, int max);
    public void updateStatus();
    public void logBatteryEvent(GTicket ticket);
    public void memoryWarningReceived();
    public void setKeepAwake();
    public void setBatteryForce();
    public void enableWakeLock(boolean enable);
    public boolean isWakeLockEnabled();
}
