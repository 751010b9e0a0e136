/*
 * Supplies tracking rates: a fixed location rate, and a post rate that switches to the active rate
 * while the user or group manager reports an actively tracked entry. Only start keeps state, which
 * is the briroto reference; the config, event and stop methods do nothing.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;

public class  TrackingDataRateModule implements GDataRateModule
{
    //-------------------------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------------------------

    public static final int ACTIVE_POST_RATE_MS = 5 * 1000;
    public GBrirotoPrivate briroto;
    /**
     * Starts at 30 seconds and is not changed by any method here, so getLocationRate returns 30000
     * unless other code writes the field.
     */
    public int locationRateMs = 30 * 1000;

    //-------------------------------------------------------------------------------------------
    // GDataRateModule Methods
    //-------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLocationRate()
    {
        return locationRateMs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getModuleName()
    {
        return BrirotoConstants.MODULE_TRACKING();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPostRate()
    {
        // start() must run first, since briroto is null until then.
        boolean anyActiveTracked = false;
        // Either manager may be null, and a missing one counts as not tracking.
        if (briroto.getUserManager() != null) {
            anyActiveTracked = briroto.getUserManager().anyActiveTracked();
        }

        if (briroto.getGroupManager() != null)
        {
            anyActiveTracked = anyActiveTracked || briroto.getGroupManager().anyActiveTracked();
        }

        // Example: an actively tracked user gives 5000 ms; with neither manager tracking, or both
        // missing, the rate is 120000 ms.
        return anyActiveTracked ? ACTIVE_POST_RATE_MS : 2 * 60 * 1000;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStrict()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setConfig(GPrimitive config)
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // The reference is only stored, and stop leaves it in place.
        this.briroto = briroto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop()
    {

    }
}
