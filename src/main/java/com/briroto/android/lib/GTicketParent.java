package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;

public interface GTicketParent extends GCommon
{
    public void orderChanged();
    public void inviteCreated(GTicket ticket, GInvite invite);
    public void inviteRemoved(GTicket ticket, GInvite invite);
}
