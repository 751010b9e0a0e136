package com.briroto.android.api;

public interface GHandoffManager extends GEventSink
{
    GHandoffProvider getHandoffProvider();
}
