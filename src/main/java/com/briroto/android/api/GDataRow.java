package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GDataRow extends GCommon
{
    GPrimitive getValue();
    String getName();
    long getPartnerId();
}
