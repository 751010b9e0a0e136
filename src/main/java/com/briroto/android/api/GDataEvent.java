package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GDataEvent extends GCommon
{
    GTicket getTicket();
    GArray<GDataRow> getProperties();
}
