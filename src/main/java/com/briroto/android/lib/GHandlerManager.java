package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GHandlerManager extends GCommon
{
    public void cancel(Runnable runnable);
    public void postDelayed(Runnable runnable, long delay);
    public void setActive(boolean isActive);
    public void stop();
}
