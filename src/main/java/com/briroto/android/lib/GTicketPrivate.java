/*
 * Extends the public GTicket and GPersistable with the writable side of a ticket: identity,
 * ownership, destination and route, state and timing, ETA, invites, travel mode and a table of
 * properties. setBriroto ties each ticket to the GBrirotoPrivate platform and to a GTicketParent,
 * which both GHistoryManagerPrivate and GUserPrivate extend; getParent and getBriroto read these
 * back. decode fills a ticket from a GPrimitive using the public GBriroto, and merge combines
 * another ticket into this one.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;

public interface GTicketPrivate extends GTicket, GPersistable
{
    /**
     * The platform and the parent are set together in one call rather than through separate
     * setters.
     */
    public void setBriroto(GBrirotoPrivate briroto, GTicketParent parent);
    /**
     * sendEvents and fullMerge are independent booleans, so a caller can choose any of the four
     * combinations.
     */
    public void merge(GTicketPrivate ticket, GBrirotoPrivate briroto, boolean sendEvents, boolean fullMerge);
    public void setId(String id);
    public void setCode(String code);
    public void setActive(boolean active);
    public void setPremiumInviteId(long premiumInviteId);
    public void setXoaRegion(GRegion xoaRegion);

    public String generateUri();
    public void decode(GPrimitive prim, GBriroto briroto);

    public void setReference(String reference);
    public void setSource(String source);
    public void setStandalone(boolean standalone);
    public void setMine(boolean mine);
    public void setOwner(GAppProfile owner);
    public void setRequestTicket(GTicket ticket);

    public void setDestination(GPlace destination);
    public void setRoute(GTrack routeResponse);
    /**
     * setState returns a boolean, unlike the other set methods here, which all return void.
     * updateState and updateWatchingState also return booleans.
     */
    public boolean setState(int state);
    public void setCompleted();
    public void setDuration(long duration);

    public boolean isCompletedRaw();
    public boolean updateState(long now);

    /**
     * addInviteCore takes the public GInvite, not GInvitePrivate.
     */
    public void addInviteCore(GInvite invite);
    public void removeAllInvites();

    public long getEtaTs();
    public void setEtaTs(long etaTime);
    public void setNext(long sourceTime );
    public long getNext();
    public void setEtaType(String etaType);
    public void setExpireTime(long expireTime, boolean includeLookbackBuffer);
    public void setStartTime(long startTime);

    /**
     * updateEta takes the ETA and its trust, both in seconds, plus two int reason values and a
     * GTrack route. setEta takes only the two seconds values.
     */
    public void updateEta(int reason, long etaTimeSeconds, long etaTrustSeconds, int reasonCode, GTrack routeResponse);
    public void setEta(long etaTimeSeconds, long etaTrustSeconds);
    public void visibilityChanged();

    public boolean isStandalone();
    public String getSource();
    public String getEtaType();

    public GTicketParent getParent();
    public GBrirotoPrivate getBriroto();

    public long getEtaRaw();
    public long getDurationRaw();
    public String getProviderId();
    public GRegion getXoaRegion();
    public GPrimitive getProviderData();

    public long getPremiumInviteId();
    public void setMessage(String message);

    public void setTravelMode(GTravelMode travelMode);
    public void updateTravelMode(GTravelMode travelMode);

    /**
     * Properties form a two-level table: the outer key is a Long and the inner key a String, each
     * leading to a GDataRow. setProperty and clearProperty address one entry by a long dataId and
     * a String key, matching that shape. setProperties takes a whole table of the kind
     * GHistoryManagerPrivate.sendTicketPhase2 also accepts.
     */
    public void setProperty(long serverTime, long dataId, String key, GPrimitive value);
    public void setPropertyData(GDataRow row);
    public void setProperties(GHashtable<Long, GHashtable<String, GDataRow>> properties);
    public void clearProperty(long dataId, String key);
    public GHashtable<Long, GHashtable<String, GDataRow>> getProperties();

    public boolean updateWatchingState();
    /**
     * removeInvite lets the caller choose whether ticket listeners are updated, while
     * removeAllInvites takes no such flag.
     */
    public void removeInvite(GInvite invite, boolean updateTicketListeners);
}
