package com.briroto.android.api;

public interface GCardObjectInvite extends GCardObject
{
}
