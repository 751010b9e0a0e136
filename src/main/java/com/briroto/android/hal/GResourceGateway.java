package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GResourceGateway extends GCommon
{
    int getDrawable(int index);

    int getString(int index);
}
