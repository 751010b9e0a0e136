/*
 * Requests directions between two coordinates for an id and a mode, and reports the outcome to a
 * listener.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

interface GDirectionsProvider extends GCommon
{
    void requestDirections(long id, GLatLng from, GLatLng to, int mode, GDirectionsListener listener);
}
