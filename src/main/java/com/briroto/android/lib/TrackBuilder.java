/*
 * Builds a track by forwarding each call to one LocationTrack created with the builder. getTrack
 * returns that same instance, so locations added or settings changed after getTrack also affect
 * the returned track.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTrackBuilder;
import com.briroto.android.core.GLocation;

public class TrackBuilder implements GTrackBuilder {
    //
    // GTrackBuilder Interface
    //

    @Override
    public void addLocation(GLocation location) {
        _instance.addCore(location);
    }

    @Override
    public void setDistance(int meters) {
        _instance.setDistance(meters);
    }

    @Override
    public void calculateDistance() {
        _instance.calculateDistance();
    }

    @Override
    public void setSource(int source) {
        _instance.setSource(source);
    }

    @Override
    public GTrack getTrack() {
        return _instance;
    }

    //
    // Members.
    //

    public GTrackPrivate  _instance = new LocationTrack();
}
