package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GSemaphore extends GCommon
{
    void acquire();

    void notify(int count);
}
