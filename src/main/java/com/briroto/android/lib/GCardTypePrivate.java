package com.briroto.android.lib;

import com.briroto.android.api.GCardType;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

public interface GCardTypePrivate extends GCardType
{
    public String getName();
    public String getCategory();
    public String getDescription();
    public GArray<GPrimitive> getNotifications();
    public void addNotification(GPrimitive notification);
    public GPrimitive findNotificationByType(String type);
    public void clearNotifications();
    public void setId(String id);
    public void setName(String name);
    public void setCategory(String category);
    public void setDescription(String description);
}
