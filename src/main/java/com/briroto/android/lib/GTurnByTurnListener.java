/*
 * Callback interface for turn-by-turn output. It receives maneuver display updates with a
 * latitude, step and ETA text, whole step-list updates, and announcement strings.
 * GTurnByTurnManager.start receives an instance.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GNavigationStep;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GTurnByTurnListener extends GCommon
{
    public void onUpdateCurrentManeuverDisplay(double poiLat, GNavigationStep step, String etaText);

    public void onStepsUpdated(GArray<GNavigationStep> steps);

    public void onAnnouncement(String announcementText);
}
