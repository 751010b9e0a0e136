package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLocation;

public interface GUser extends GEventSink
{
    GTicket findTicketByInviteCode(String code);
    GTicket getActive();
    GTicket getActiveStandalone();
    GImage getAvatar();
    String getId();
    GLocation getLocation();
    GImage getLogo();
    String getNickname();
    String getPrimaryColor();
    String getSecondaryColor();
    GArray<GTicket> getTickets();
    boolean isSelf();
    boolean isUploadingAvatar();
    boolean setAvatar(GDrawable drawable);
    boolean setNickname(String nickname);
    boolean stopWatching();
}
