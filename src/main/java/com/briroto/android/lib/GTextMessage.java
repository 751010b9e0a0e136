package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GTextMessage extends GCommon
{
    public String getAddress();
    public String getText();
    public long getTime();
    public boolean isReceived();
}
