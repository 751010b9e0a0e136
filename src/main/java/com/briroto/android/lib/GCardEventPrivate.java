package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.core.GPrimitive;

public interface GCardEventPrivate extends GCardEvent
{
    public long getLastModifiedTime();
    public String getUserId();
    public String getKind();
    public boolean isNativeKind();
    public void setId(String id);
    public void setCardId(String id);
    public void setLastModifiedTime(long lastModifiedTime);
    public void setCreatedTime(long createdTime);
    public void setUserId(String userId);
    public void setCardMemberId(String cardMemberId);
    public void setKind(String kind);
    public void setType(String type);
    public void setData(GPrimitive data);
}
