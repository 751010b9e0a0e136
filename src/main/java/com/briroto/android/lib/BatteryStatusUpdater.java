package com.briroto.android.lib;

/**
 * level, charging, plugged and briroto must be set before run. run forwards them to the battery
 * manager's listener.
 */
public final class BatteryStatusUpdater implements Runnable
{
    @Override
    public final void run()
    {
        ((GBatteryManagerPrivate)this.briroto.getBatteryManager()).getListener().updateStatus(level, charging, plugged);
    }

    public GBrirotoPrivate briroto;
    public int level;
    public boolean charging;
    public boolean plugged;
}
