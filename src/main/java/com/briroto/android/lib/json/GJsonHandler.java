package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;

/**
 * Receives the events of a JsonParser. Returning false from any of them stops the parse.
 */
public interface GJsonHandler extends GCommon
{
    boolean startObject(int depth);

    boolean endObject(int depth);

    boolean startArray(int depth);

    boolean endArray(int depth);

    boolean startPair(int depth, String key);

    boolean endPair(int depth);

    boolean primitive(int depth, GJsonPrimitive value);

    boolean error(String errorText);
}
