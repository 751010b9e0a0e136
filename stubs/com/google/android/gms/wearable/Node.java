// Stand-in for com.google.android.gms.wearable.Node (Google Play services' Wearable data layer; see DataLayer).
package com.google.android.gms.wearable;

public interface Node
{
    String getId();
}
