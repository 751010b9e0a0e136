// Stand-in for com.google.android.gms.wearable.MessageEvent (Google Play services' Wearable data layer; see DataLayer).
package com.google.android.gms.wearable;

public interface MessageEvent
{
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
