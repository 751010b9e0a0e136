package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GCardMemberDescriptor extends GCommon
{
    String getId();
    String getUserId();
}
