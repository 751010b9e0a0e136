/*
 * Internal side of GDirections through which results reach a directions object. set() supplies
 * start and end times, a track and navigation steps, noRouteFound() and failed() report the two
 * unsuccessful outcomes, and fetchingStarted marks the start of a fetch.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDirections;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GNavigationStep;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GArray;

public interface GDirectionsPrivate extends GDirections {

    ///////////////////////////////////////////////////////////////////////////
    // Methods                                                               //
    ///////////////////////////////////////////////////////////////////////////

    public void set(long startTime, long endTime, GTrack track, GArray<GNavigationStep> steps);

    void noRouteFound();

    void failed();

    /**
     * Called when a fetch begins for the given Briroto instance.
     */
    void fetchingStarted(GBriroto briroto);
}
