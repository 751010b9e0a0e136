package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GCorrectedTime extends GCommon
{
    public long getTime();
    public long getTime(long origin);
    public long getLastServerTime();
    public long getPlatformStartTime();
    public long getLastStateChangeTime();
    public int getStateChangesCount();
    public boolean isBiasSet();
    public void setServerTime(long time);
    public void flushBiasSetFlag();
    public void stateChanged();
}
