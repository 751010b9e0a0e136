package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GContact extends GCommon
{
    public int getType();
    public String getLabel();
    public int getSortRank();
    public String getAddress();
    public String getNormalizedAddress();
}
