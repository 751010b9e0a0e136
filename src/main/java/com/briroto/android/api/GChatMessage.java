package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GChatMessage extends GCommon
{
    long getId();
    String getAuthor();
    String getContents();
}
