/*
 * Extends the public GGroup and GPersistable with setters for identity, ownership, premium and
 * expiration fields, stats kept as GPrimitive values, and a link to the GBrirotoPrivate platform.
 * Members are handled as GGroupMemberPrivate: added one at a time, merged as a GVector, removed
 * singly or cleared.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroup;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

public interface GGroupPrivate extends GGroup, GPersistable
{
    public GBrirotoPrivate getBriroto();

    public void setBriroto(GBrirotoPrivate briroto);

    public void setId(String id);

    public void setCode(String code);

    public void setOwnerId(String ownerId);

    public void setName(String name);

    public String getSubscriptionGroupId();

    public void setStoreData(GPrimitive storeData);

    public void setExpirationTime(long expirationTime);

    public void setHasPassword(boolean hasPassword);

    public void setOwned(boolean owned);

    public void setIsPremium(boolean isPremium);

    public void addMember(GGroupMemberPrivate member);

    public void mergeMembers(GVector<GGroupMemberPrivate> members);

    public void removeMember(GGroupMemberPrivate member);

    public void clearMembers();

    /**
     * Stats and view stats are stored and read back as GPrimitive values, not typed fields.
     */
    public void setStats(GPrimitive stats);

    public void setViewStats(GPrimitive viewStats);

    public GPrimitive getStats();

    public GPrimitive getViewStats();

    public void setState(int state);

    public void setEventsNext(long eventsNext);

    public long getEventsNext();

    public String getCode();

    /**
     * The two mergeMember overloads differ in what the new member is merged against: one takes an
     * existing member object, the other a premium invite code string.
     */
    public void mergeMember(GGroupMemberPrivate newMember, GGroupMemberPrivate oldMember);

    public void mergeMember(GGroupMemberPrivate newMember, String premiumInviteCode);

    public void updateBranding(GPrimitive brandingData);

    /**
     * startTracking and stopTracking take an int flags value, so a caller passes a combination of
     * options in one argument.
     */
    public void startTracking(int flags);

    public void stopTracking(int flags);
}
