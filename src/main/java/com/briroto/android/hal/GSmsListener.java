package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GSmsListener extends GCommon
{
    void complete(boolean success, int eventType, String description, GCommon nativeEvent);

    void serviceNoLongerAvailable();
}
