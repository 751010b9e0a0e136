package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;

public interface GTicketDetector extends GEventListener
{
    public void start();
    public void stop();
}
