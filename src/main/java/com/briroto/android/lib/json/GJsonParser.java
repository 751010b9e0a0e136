package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;

public interface GJsonParser extends GJsonHandlerStack
{
    boolean parse(String inputJson);

    void clearStack();

    void pushData(GCommon data);

    void popData();

    GCommon topData();
}
