package com.briroto.android.core;

/**
 * An object that writes itself into a primitive and reads itself back.
 */
public interface GPersistable extends GCommon
{
    void encode(GPrimitive primitive, int flags);

    void decode(GPrimitive primitive);
}
