/*
 * Extends the public GUser with GTicketParent and GPersistable, so a user can be the parent passed
 * to GTicketPrivate.setBriroto, and it keeps tickets through addTicket and removeTicket. It also
 * holds the platform link, id, location, nickname with a synced flag, colors and a self flag. It
 * is filled by decode from a GPrimitive or by merge from another user.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

public interface GUserPrivate extends GUser, GTicketParent, GPersistable
{
    public void setBriroto(GBrirotoPrivate briroto);
    public GBrirotoPrivate getBriroto();

    public void setId(String id);

    public void addReference();
    public void removeReference();
    public boolean isAvatarSynced();
    public boolean isNicknameSynced();

    public void addTicket(GTicketPrivate ticket);
    public void removeTicket(GTicketPrivate ticket);

    public void setLocation(GLocation loc);

    /**
     * Setting the nickname and marking it synced are separate calls.
     */
    public void setNicknameCore(String nick);
    public void setNicknameSynced(boolean synced);

    public void setPrimaryColor(String color);
    public void setSecondaryColor(String secondaryColor);

    public void setSelf(boolean self);

    /**
     * decode takes the public GBriroto, while merge takes GBrirotoPrivate.
     */
    public void decode(GPrimitive prim, GBriroto _briroto);
    public void merge(GUserPrivate user, GBrirotoPrivate briroto);
}
