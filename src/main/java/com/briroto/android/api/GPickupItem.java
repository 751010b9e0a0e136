package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GPickupItem extends GCommon
{
    String getAvatarUrl();
    long getCreatedTime();
    String getDescription();
    String getForeignId();
    String getId();
    long getItemId();
    String getLocation();
    String getName();
    long getPickupId();
    long getQuantity();
    String getStatus();
    long getUpdatedTime();
}
