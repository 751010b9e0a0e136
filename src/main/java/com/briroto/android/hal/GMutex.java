package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GMutex extends GCommon
{
    void block();

    void unblock();
}
