package com.briroto.android.lite;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GTicketLite extends GCommon
{
    long getStartTime();
    long getExpireTime();
    String getMessage();
    GPlace getDestination();
    void add15Minutes();
    boolean modify(int mask);
    void expire();
    boolean addInvite(int type, String name, String address);
    GArray<GInviteLite> getInvites();
}
