package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GMethodArgument extends GCommon
{
    public String getName();
    public int getType();
    public String getValue();
}
