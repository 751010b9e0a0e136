package com.briroto.android.core;

public interface GHandler extends GCommon
{
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delay);

    void cancel(Runnable runnable);

    boolean isMainThread();
}
