package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GApiStatusListener extends GCommon
{
    void statusUpdated(boolean success);
}
