package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GComparable;
import com.briroto.android.core.GMap;
import com.briroto.android.core.GPrimitive;

import java.util.Enumeration;

public interface GTicket extends GEventSink, GComparable
{
    String getId();
    String getCode();
    String getReference();
    String getName();
    GAppProfile getOwner();
    boolean isVisible();
    String getMessage();
    GPlace getDestination();
    GTrack getRoute();
    GTravelMode getTravelMode();
    long getExpireTime();
    boolean isMine();
    boolean isWatching();
    boolean isSibling();
    GUser getUser();
    int getState();
    boolean isActive();
    GArray<GInvite> getInvites();
    GInvite findInviteByType(int type);
    GInvite findInviteByCode(String code);
    GInvite findInviteByAddress(String address);
    boolean canAddInvite(GInvite invite);
    long getDuration();
    long getStartTime();
    GTrack getTrack();
    long getEta();
    boolean isCompleted();
    void setName(String name);
    boolean setVisibility(String location, String context);
    void setOwnership(String providerId, GPrimitive providerData);
    GPrimitive getVisibility();
    GDataRow getPropertyData(long partnerId, String name);
    GPrimitive getProperty(long partnerId, String name);
    GMap<String, GDataRow> getPartnerData(long partnerId);
    Enumeration<Long> getPartnerIds();
    boolean appendData(long partnerId, String name, GPrimitive value);
    void updateRoute(GTrack route);
    void updateEta(long eta);
    boolean isSomeoneWatching();
    GTicket getRequestTicket();
    void setRequestScenario(String requestScenario);
    String getRequestScenario();
    void setRequestEndTime(long expireTime);
    boolean getRequestNoReply();
    void setRequestNoReply(boolean requestNoReply);
    boolean addInvite(GInvite invite);
    boolean modify(long duration, String message, GPlace place);
    boolean expire();
    boolean extend(long duration);
    boolean own();
    boolean deleteTicket();
    boolean deleteInvite(GInvite invite);
    boolean clear(boolean message, boolean destination);
    GTicket clone();
}
