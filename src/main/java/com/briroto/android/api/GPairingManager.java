package com.briroto.android.api;

public interface GPairingManager extends GEventSink
{
    boolean claimPairingCode(String code);
}
