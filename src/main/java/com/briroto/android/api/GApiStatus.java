package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GApiStatus extends GCommon
{
    boolean checkStatus(GApiStatusListener listener);
}
