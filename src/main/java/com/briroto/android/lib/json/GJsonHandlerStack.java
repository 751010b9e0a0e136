package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;

/**
 * Stack of handlers; the top one receives the parser events.
 */
public interface GJsonHandlerStack extends GCommon
{
    void pushHandler(GJsonHandler handler);

    void pushHandler(GJsonHandler handler, int nextHandlerDepth);

    void popHandler();
}
