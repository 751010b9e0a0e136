package com.briroto.android.hal;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GPhoneHistoryProvider extends GCommon
{
    void setLookback(long lookback);

    GArray<GInvite> getCallLog();
}
