package com.briroto.android.api;

public interface GChronoTrigger extends GTrigger
{
    long getTime();
}
