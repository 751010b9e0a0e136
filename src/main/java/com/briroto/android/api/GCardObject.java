package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GCardObject extends GCommon
{
    String getId();
}
