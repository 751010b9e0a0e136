package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * This interface provides access to a particular navigation step.
 */
public interface GNavigationStep extends GCommon
{
    /**
     * Gets the direction to head.
     *
     * @return The direction to head.
     */
    int getDirection();

    /**
     * Get the length of the step.
     *
     * @return The length.
     */
    int getDistance();

    /**
     * Gets the directions instructions for this step.
     *
     * @return The direction instructions.
     */
    String getInstructions();

    /**
     * Gets the duration for this step.
     *
     * @return The duration.
     */
    long getDuration();

    /**
     * Get the location for this step.
     *
     * @return The location for this step.
     */
    GLocation getLocation();

    /**
     * Get the action for this navigation step.
     *
     * @return The action for this navigation step.
     */
    String getAction();
    
    /**
     * Gets the severity for this step.
     *
     * @return The severity.
     */
    String getSeverity();
}
