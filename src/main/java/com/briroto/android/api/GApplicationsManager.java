package com.briroto.android.api;

public interface GApplicationsManager extends GEventSink
{
    boolean canSend(GInvite invite);
}
