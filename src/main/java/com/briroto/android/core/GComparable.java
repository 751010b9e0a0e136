package com.briroto.android.core;

public interface GComparable extends GCommon
{
    boolean isEqual(GCommon o);
}
