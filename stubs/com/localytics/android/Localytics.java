// Stand-in for com.localytics.android.Localytics (Localytics Android SDK; served only from the vendor's own
// repository, not Maven Central). The Localytics service is not rebuilt here: events, custom dimensions and
// profile attributes are only written to the log. Only the members the app calls.
package com.localytics.android;

import android.util.Log;

import java.util.Map;

public final class Localytics
{
    private static final String TAG = "Localytics";

    private Localytics()
    {
    }

    public static void tagEvent(String eventName)
    {
        Log.d(TAG, "tagEvent " + eventName);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes)
    {
        Log.d(TAG, "tagEvent " + eventName + " " + attributes);
    }

    public static void setCustomDimension(int dimension, String value)
    {
        Log.d(TAG, "setCustomDimension " + dimension + "=" + value);
    }

    public static void setProfileAttribute(String attributeName, String attributeValue)
    {
        Log.d(TAG, "setProfileAttribute " + attributeName + "=" + attributeValue);
    }
}
