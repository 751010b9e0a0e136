package com.briroto.android.api;

public interface GRemoteGeoTrigger extends GGeoTrigger, GRemoteTrigger
{
}
