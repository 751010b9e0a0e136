package com.briroto.android.api;

public interface GCardObjectPoi extends GCardObject
{
    GPoi getPoi();
    void updatePoi(GPoi poi);
}
