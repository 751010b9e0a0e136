/*
 * Extends the public GPremiumInvite with setters for id, name, owner, membership, expiration,
 * product id and the platform link. setMembers takes members as one GPrimitive, while removeMember
 * takes a single user id.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.core.GPrimitive;

public interface GPremiumInvitePrivate extends GPremiumInvite
{
    public void removeMember(String userId);

    public void setMembers(GPrimitive primitive);

    public void setBriroto(GBrirotoPrivate briroto);

    public void setId(long id);

    public void setName(String name);

    public void setOwnerId(String ownerId);

    public void setOwned(boolean owned);

    public void setIsMember(boolean premiumMember);

    public void setExpirationTime(long expirationTime);

    public void updateBranding(GPrimitive primitive);

    public void setProductId(String purchaseId);
}
