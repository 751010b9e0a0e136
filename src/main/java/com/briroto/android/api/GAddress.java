package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GAddress extends GCommon
{
    String getCity();
    String getCountry();
    String getLine1();
    String getLine2();
    String getState();
    String getZip();
}
