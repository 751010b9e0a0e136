package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GBackOffPolicy extends GCommon
{
    public int getNextBackOffMillis();
    public void reset();
    public void maxOutBackOffInterval();
    public void setInitialIntervalMillis(int initialIntervalMillis);
    public void setMultiplier(double multiplier);
    public int getOsConnectTimeout();
    public int getOsReadTimeout();
    public long getPlatformTimeout();
}
