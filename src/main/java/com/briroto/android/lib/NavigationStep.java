/*
 * Holds one step of a navigation route: text instructions, action, severity, duration, distance,
 * location and a turn direction. The direction is kept as an int, not the given string. Setters
 * exist only for distance, duration, instructions and location, so the other values are fixed by
 * the constructor.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;

public class NavigationStep implements GNavigationStepPrivate
{
    public NavigationStep()
    {
        location = null;
        instructions = null;
        action = null;
        // A step built with this constructor has no direction, the same result as an unrecognised
        // direction string.
        direction = 0;
        severity = null;
        duration = 0;
        distance = 0;
    }

    /**
     * direction arrives as a String but is stored as -1, 1 or 0, so the original text is lost. For
     * example, "left" gives -1 and "straight" gives 0.
     */
    public NavigationStep(String instructions, String action, String direction, String severity, long duration, int distance, GLocation location)
    {
        this.location = location;
        this.instructions = instructions;
        this.action = action;
        this.severity = severity;
        this.duration = duration;
        this.distance = distance;

        // Left is -1, right is 1, anything else is 0.
        if (Helpers.safeEquals(direction, Helpers.staticString("left"))) {
            this.direction = -1;
        } else if (Helpers.safeEquals(direction, Helpers.staticString("right"))) {
            this.direction = 1;
        } else {
            this.direction = 0;
        }
    }

    /**
     * Returned exactly as passed in; no mapping is applied, unlike direction.
     */
    @Override public String getAction()
    {
        return this.action;
    }

    @Override public int getDirection()
    {
        return this.direction;
    }

    @Override public int getDistance()
    {
        return this.distance;
    }

    @Override public long getDuration()
    {
        return this.duration;
    }

    @Override public String getInstructions()
    {
        return this.instructions;
    }

    @Override public GLocation getLocation()
    {
        return this.location;
    }

    @Override public String getSeverity()
    {
        return this.severity;
    }

    @Override public void setDistance(int distance)
    {
        this.distance = distance;
    }

    @Override public void setDuration(long duration)
    {
        this.duration = duration;
    }

    @Override public void setInstructions(String instructions)
    {
        this.instructions = instructions;
    }

    @Override public void setLocation(GLocation location)
    {
        this.location = location;
    }

    public GLocation location;
    public String instructions;
    public String action;
    /**
     * Only -1, 0 or 1 are ever assigned in this class.
     */
    public int direction;
    public String severity;
    public long duration;
    public int distance;
}
