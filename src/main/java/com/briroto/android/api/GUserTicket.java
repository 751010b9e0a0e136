package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GUserTicket extends GCommon
{
    GTicket getTicket();
    GUser getUser();
    GInvite getInvite();
}
