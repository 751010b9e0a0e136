package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GTimer extends GCommon
{
    void start();

    void stop();
}
