/*
 * Holds one circular region, made of a centre, radius, accuracy and id, and persists those five
 * values under the GPrimitive keys lat, lng, rds, acc and id. Equality depends on the id alone.
 * The class also keeps tracking state in public fields: per-circle start times, distances, an
 * expiry time and two flags. It only sets their starting values, and encode and decode leave them
 * out.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;

class Region implements GRegion {
    //= Construction ===============================================================================

    public Region(double latitude, double longitude, double radius, double accuracy, String rid) {
        _latitude               = latitude;
        _longitude              = longitude;
        _radius                 = radius;
        _accuracy               = accuracy;
        _id                     = rid;
        // Expiry and both distances start at their type's largest value, so any real time or
        // distance recorded later is below them.
        _autoExpireTime         = Long.MAX_VALUE;
        _minDistMeters          = Float.MAX_VALUE;
        _curDistMeters          = Float.MAX_VALUE;
        _proximitySatisfied     = false;
        _arrived                = false;

        // Clear proximity start times.
        int count = CIRCLES;
        // Zeroes all CIRCLES slots. The array already exists at this point because field
        // initializers run before the constructor body.
        for (int ii = 0; ii < count; ++ii) {
            _proximityStartTimes[ii] = 0;
        }
    }

    //= Public methods from GRegion implemented here ===============================================

    public double getRadius() {
        return _radius;
    }

    public double getAccuracy() {
        return _accuracy;
    }

    public String getId() {
        return _id;
    }

    public boolean hasLocation() {
        return Location.isValid(_latitude, _longitude);
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public int getLatitudeE6() {
        // The cast truncates toward zero: 12.3456789 gives 12345678, and -0.0000015 gives -1
        // rather than -2.
        return (int)(_latitude * 1E6);
    }

    public int getLongitudeE6() {
        return (int)(_longitude * 1E6);
    }

    //= Public methods from GCommon implemented here ===============================================

    public boolean isEqual(GCommon that) {
        // Two region objects are considered equal if they share same id.
        Region thatRegion = (Region)that;
        // Coordinates, radius and accuracy play no part here, so two regions at different places
        // with the same id compare equal.
        return (thatRegion != null && Helpers.safeEquals(_id, thatRegion._id));
    }

    //= Public methods from GPersistable implemented here ==========================================

    public void encode(GPrimitive encoder, int flags) {
        encoder.put(Helpers.staticString("lat"), _latitude);
        encoder.put(Helpers.staticString("lng"), _longitude);
        encoder.put(Helpers.staticString("rds"), _radius);
        encoder.put(Helpers.staticString("acc"), _accuracy);
        // An empty id is not written at all, but decode still reads the id key unconditionally.
        if (!Helpers.isEmpty(_id)) {
            encoder.put(Helpers.staticString("id"), _id);
        }
    }

    public void decode(GPrimitive decoder) {
        _latitude   = decoder.getDouble(Helpers.staticString("lat"));
        _longitude  = decoder.getDouble(Helpers.staticString("lng"));
        _radius     = decoder.getDouble(Helpers.staticString("rds"));
        _accuracy   = decoder.getDouble(Helpers.staticString("acc"));
        _id         = decoder.getString(Helpers.staticString("id"));
    }

    //= Private data members =======================================================================

    public long[]               _proximityStartTimes = new long[CIRCLES];
    /**
     * This is a compile-time constant, so the array initializer above already gets size 8 even
     * though it is declared first.
     */
    public static final int     CIRCLES = 8;

    private double              _latitude;
    private double              _longitude;
    private double              _radius;
    private double              _accuracy;
    private String              _id;

    // Dynamic state.
    public long                 _autoExpireTime;
    public float                _minDistMeters;
    public float                _curDistMeters;
    public boolean              _proximitySatisfied;
    public boolean              _arrived;
}
