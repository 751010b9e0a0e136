package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

public interface GEvent extends GCommon
{
    public void send(GBriroto briroto);
}
