package com.briroto.android.lib;

import com.briroto.android.api.GCardObjectInvite;

public interface GCardObjectInvitePrivate extends GCardObjectInvite, GCardObjectPrivate
{
    public String getInviteCode();
    public void setInviteCode(String code);
}
