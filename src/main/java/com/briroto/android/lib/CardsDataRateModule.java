package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardsDataRateModule implements GDataRateModule
{
    @Override
    public String getModuleName()
    {
        return BrirotoConstants.MODULE_CARDS();
    }

    @Override
    public boolean isStrict()
    {
        return false;
    }

    @Override
    public int getPostRate()
    {
        return this.postRate;
    }

    @Override
    public int getLocationRate()
    {
        return this.locationRate;
    }

    @Override
    public void setConfig(GPrimitive primitive)
    {
        // Ignore
    }

    /**
     * stop reads the briroto saved here, so start must run before it.
     */
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Save the reference
        this.briroto = briroto;

        // Listen for card manager changes
        if (briroto.getCardManager() != null) {
            this.briroto.getCardManager().addListener(Helpers.wrapThis(this));
        }
    }

    @Override
    public void stop()
    {
        // Remove our listener
        if (briroto.getCardManager() != null) {
            briroto.getCardManager().removeListener(Helpers.wrapThis(this));
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventMask, Object payload)
    {
        // Recompute rates when card tracking changes
        if (eventType == 21 && (eventMask & 0xc0) != 0) {
            updateRates();
        }
    }

    /**
     * postRate is 5000 while any card is actively tracked and 120000 otherwise, including when
     * there is no card manager. locationRate is never changed here.
     */
    public final void updateRates()
    {
        // Figure out post rate by checking if any card is currently tracked
        boolean cardTracked = false;
        if (briroto.getCardManager() != null) {
            cardTracked = briroto.getCardManager().anyActiveTracked();
        }
        this.postRate = (cardTracked) ? ACTIVE_RATE : 120000;
    }

    // Class variables
    public static final int ACTIVE_RATE     = 5000;
    public GBrirotoPrivate briroto;
    /**
     * Matches the untracked rate until the first recompute.
     */
    public int             postRate     = 120000;
    public int             locationRate = 30000;
}
