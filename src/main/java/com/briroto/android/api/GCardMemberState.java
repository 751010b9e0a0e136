package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GCardMemberState extends GCommon
{
    long getLastAcknowledgeTime();
}
