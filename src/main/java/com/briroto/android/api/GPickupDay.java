package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GPickupDay extends GCommon
{
    String getStart();
    String getEnd();
}
