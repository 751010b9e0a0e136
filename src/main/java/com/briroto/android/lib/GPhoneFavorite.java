package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;

public interface GPhoneFavorite extends GCommon
{
    public String getAddress();
    public String getName();
    public int getType();
    public GTicket toTicket();
}
