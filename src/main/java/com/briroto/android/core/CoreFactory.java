package com.briroto.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.hal.AppContext;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.lib.FileStorageUnit;
import com.briroto.android.lib.Location;
import com.briroto.android.lib.Primitive;
import com.briroto.android.lib.RegionData;

/**
 * Creates the core value objects on top of their lib/hal implementations.
 */
public class CoreFactory
{
    /**
     * An empty primitive (null kind).
     */
    public static GPrimitive createPrimitive()
    {
        return new Primitive();
    }

    /**
     * A primitive of the given kind: 1 array, 2 object, 64 null.
     */
    public static GPrimitive createPrimitive(int kind)
    {
        return new Primitive(kind);
    }

    public static GPrimitive createPrimitive(long value)
    {
        return new Primitive(value);
    }

    public static GPrimitive createPrimitive(double value)
    {
        return new Primitive(value);
    }

    public static GPrimitive createPrimitive(boolean value)
    {
        return new Primitive(value);
    }

    public static GPrimitive createPrimitive(String value)
    {
        return new Primitive(value);
    }

    public static String createString(String value)
    {
        return value;
    }

    public static Long createLong(long value)
    {
        return Long.valueOf(value);
    }

    public static StringBuilder createStringBuilder(int capacity)
    {
        return new StringBuilder(capacity);
    }

    public static <T> GVector<T> createVector()
    {
        return new GVector<T>();
    }

    /**
     * An empty drawable, to be filled through GDrawablePrivate.setBuffer.
     */
    public static GDrawable createDrawable()
    {
        return HalFactory.createDrawable((Bitmap)null);
    }

    public static GDrawable createDrawable(Bitmap bitmap)
    {
        return HalFactory.createDrawable(bitmap);
    }

    public static GDrawable createDrawable(BitmapDrawable drawable)
    {
        return HalFactory.createDrawable(drawable);
    }

    /**
     * Loads the image at the given path or url, turned by the given rotation.
     */
    public static GDrawable createDrawable(String path, int rotation)
    {
        return HalFactory.createDrawable(path, rotation);
    }

    public static GRegion createRegion(double latitude, double longitude, double radius, String id)
    {
        return new RegionData(latitude, longitude, radius, 0, id);
    }

    /**
     * A location with coordinates only; time, speed, bearing, altitude and accuracies are unset.
     */
    public static GLocation createLocation(double latitude, double longitude)
    {
        return new Location(-1, latitude, longitude, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
    }

    public static GLocation createLocation(long time, double latitude, double longitude, float speed,
                                           float bearing, float altitude, float hAccuracy, float vAccuracy)
    {
        return new Location(time, latitude, longitude, speed, bearing, altitude, hAccuracy, vAccuracy);
    }

    /**
     * A storage unit keeping one primitive in the named file of the app's storage.
     */
    public static GStorageUnit createStorage(Context context, String name)
    {
        FileStorageUnit storage = new FileStorageUnit();
        storage.openStorage(new AppContext(context), null, null, name);
        return storage;
    }
}
