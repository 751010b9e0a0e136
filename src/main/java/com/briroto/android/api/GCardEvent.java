package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GCardEvent extends GCommon
{
    GPrimitive getData();
    long getCreatedTime();
    String getCardMemberId();
    String getType();
    String getId();
    String getCardId();
}
