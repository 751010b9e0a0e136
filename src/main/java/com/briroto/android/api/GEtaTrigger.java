package com.briroto.android.api;

public interface GEtaTrigger extends GTrigger
{
    GTicket getEtaTicket();
    int getTransition();
    long getThreshold();
}
