package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GXoAListener extends GCommon
{
    boolean shouldMonitorTicket(GTicket ticket);
}
