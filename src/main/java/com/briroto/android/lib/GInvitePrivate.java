/*
 * Extends the public GInvite and GPersistable with setters for invite fields such as type, text,
 * viewers, person, state and creation time, plus a link to the GBrirotoPrivate platform. merge
 * copies from another GInvitePrivate, and setError records a GServerError.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GPersistable;

public interface GInvitePrivate extends GInvite, GPersistable
{
    public void setType(int type);
    public void setText(String text);
    public void setAddress(String address);
    public void setUrl(String url);
    public void setTicketId(String ticketId);
    public void setSubtype(String subtype);
    public void setViewers(int viewers);
    public void setViewing(int viewing);
    public void setLastViewTime(long lastViewTime);
    public void setAvatar(GImage avatar);
    public void setPerson(GPerson person);
    public void setMessage(String message);
    public void setCode(String code);
    public void setState(int state);
    public void setName(String name);
    @Override
    public void setPremiumInviteId(long premiumInviteId);

    public void allocateViewers(boolean open, boolean offline);

    public String getTicketId();
    public void setError(GServerError error);
    public GImage getAvatar();
    public GPerson getPerson();
    public String getMessage();
    @Override
    public long getPremiumInviteId();
    /**
     * merge takes the platform first and the source invite second, whereas GTicketPrivate.merge
     * puts the ticket before the platform.
     */
    public void merge(GBrirotoPrivate briroto, GInvitePrivate inviteSource);
    public void setCreatedTime(long createdTime);
    public GBrirotoPrivate getBriroto();
    public void setBriroto(GBrirotoPrivate briroto);
}
