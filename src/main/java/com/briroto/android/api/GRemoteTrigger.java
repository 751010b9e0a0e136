package com.briroto.android.api;

public interface GRemoteTrigger extends GTrigger
{
    String getInviteCode();
}
