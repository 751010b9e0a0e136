package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GTicketProtocol extends GCommon
{
    public void addInvite(GTicketPrivate ticket, GInvitePrivate invite);
    public void appendCompleted(GTicketPrivate ticket);
    public void appendData(GTicketPrivate ticket, long pid, String name, GPrimitive value);
    public void clearTicket(GTicket ticket, boolean message, boolean dest);
    public void deleteInvite(GTicketPrivate ticket, GInvitePrivate invite);
    public void deleteTicket(GTicket ticket);
    public void expireTicket(GTicketPrivate ticket);
    public long getLastInviteRefreshTime();
    public void handoffTicket(GTicketPrivate ticket);
    public void ownTicket(GTicketPrivate ticket);
    public GPrimitive prepareEtaProperty(long correctedTime, long etaTs, long eta);
    public GPrimitive prepareMessageProperty(long correctedTime, String message);
    public GPrimitive preparePlaceProperty(long correctedTime, GPlace place);
    public GPrimitive prepareProperty(long correctedTime, long pid, String name, GPrimitive json);
    public GPrimitive prepareRouteProperty(long correctedTime, GTrack track);
    public GPrimitive prepareTravelModeProperty(long correctedTime, GTravelMode travelMode);
    public void refreshInvites();
    public void refreshInvites(boolean flush);
    public void refreshTicket(GTicketPrivate ticket, boolean flush);
    public void setLastInviteRefreshTime(long time);
    public void setVisibility(GTicketPrivate ticket, GPrimitive recipients);
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void updateInvite(GInvite invite);
    public void updateTicket(GTicketPrivate ticket);
    public void updateTicket(GTicket ticket, String status, GPlace destination);
    public void updateTicketEta(GTicket ticket, int minutes_override, long eta_timestamp, long correctedEtaTime, int route_override, GTrack track);
    public void updateTravelMode(GTicketPrivate ticket, GTravelMode travelMode);
}
