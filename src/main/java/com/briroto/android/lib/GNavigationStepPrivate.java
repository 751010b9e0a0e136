/*
 * Extends the public GNavigationStep with setters for instructions, a long duration, an int
 * distance and a GLocation, and adds no getters.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GNavigationStep;
import com.briroto.android.core.GLocation;

public interface GNavigationStepPrivate extends GNavigationStep
{
    public void setInstructions(String instructions);

    public void setDuration(long duration);

    public void setDistance(int distance);

    public void setLocation(GLocation location);
}
