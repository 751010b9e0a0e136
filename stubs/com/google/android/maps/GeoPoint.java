// Stand-in for com.google.android.maps.GeoPoint (Google Maps API v1 add-on for Android; no
// registry serves it): a point in degrees times 1E6, with the members the first app generation
// calls (platform.LocPointE6 extends it; platform.common.Track reads it).
package com.google.android.maps;

public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
