package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;
import com.briroto.android.hal.GLinkedList;

public interface GTrackPrivate extends GTrack, GPersistable
{
    public int getSource();
    public void setSource(int source);
    public boolean add(GLocation loc, long locationAge);
    public boolean trim(long now, boolean clear, long locationAge);
    public void addCore(GLocation l);
    public GLinkedList<GLocation> getLocationsRaw();
    public void setLocations(GLinkedList<GLocation> locations);
    public void calculateDistance();
    public int getDistance();
    public void setDistance(int distance);
    public void merge(GTrack track, long locationAge);
    public GLinkedList<GLocation> getNewLocationsRaw();
    public void setNewLocations(GLinkedList<GLocation> locations);
}
