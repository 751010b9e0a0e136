package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCardObject;
import com.briroto.android.core.GPrimitive;

public interface GCardObjectPrivate extends GCardObject
{
    public GBriroto getBriroto();
    public String getType();
    public String getCardId();
    public String getUserId();
    public String getMemberId();
    public GPrimitive getData();
    public void setType(String type);
    public void setCardId(String cardId);
    public void setUserId(String userId);
    public void setMemberId(String memberId);
    public void setId(String id);
    public void setData(GPrimitive data);
    public void start(GBrirotoPrivate briroto, String cardId);
    public void stop();
}
