package com.briroto.platform;

import com.google.android.maps.GeoPoint;

/**
 * Location point whose latitude and longitude are stored as integers * 1E6.
 */
public class LocPointE6 extends GeoPoint {
    /**
     * Arguments are degrees times 1E6, so 47.5 degrees is 47500000.
     */
    public LocPointE6(int nLatitudeE6, int nLongitudeE6) {
        super(nLatitudeE6, nLongitudeE6);
    }
}
