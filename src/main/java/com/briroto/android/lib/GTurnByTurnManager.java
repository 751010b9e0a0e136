/*
 * Drives turn-by-turn output to the GTurnByTurnListener that start receives along with the public
 * GBriroto. updateNavigationSteps supplies steps together with their GTrack route, and
 * onOffRouteDetected signals leaving it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GNavigationStep;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GTurnByTurnManager extends GCommon
{
    public void start(GBriroto briroto, GTurnByTurnListener listener);

    public void stop();

    public void updateNavigationSteps(GArray<GNavigationStep> steps, GTrack route);

    public void onOffRouteDetected();
}
