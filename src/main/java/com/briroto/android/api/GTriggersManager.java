package com.briroto.android.api;

public interface GTriggersManager extends GEventSink
{
    void removeLocalTrigger(GTrigger trigger);
    void addLocalTrigger(GTrigger trigger);
}
