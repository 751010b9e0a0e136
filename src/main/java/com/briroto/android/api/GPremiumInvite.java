/*
 * Describes a premium invite through read-only getters: its id, product, owner and expiry,
 * ownership and membership flags, member users and branding.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * This interface represents a premium invite item.
 */
public interface GPremiumInvite extends GEventSink
{
    long getId();

    String getName();

    String getProductId();

    long getExpirationTime();

    boolean isOwned();

    boolean isMember();

    String getOwnerId();

    GArray<GUser> getMembers();

    GGroupBranding getBranding();
}
