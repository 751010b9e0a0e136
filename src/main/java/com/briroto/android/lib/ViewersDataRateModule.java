/*
 * Supplies the location and post rates for the viewers module, and tightens both when the history
 * manager reports that someone is watching. Location drops from 30000 to 5000, and post drops from
 * 120000 to 5000, all in the same units. start must set briroto before either rate is read. The
 * module is not strict, and its config, stop and event methods do nothing.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;

public class ViewersDataRateModule implements GDataRateModule
{
    public static final int viewerLocationRate = 5000;
    public static final int viewerPostRate     = 5000;

    public GBrirotoPrivate briroto;

    @Override
    public boolean isStrict()
    {
        return false;
    }


    @Override
    public void setConfig(GPrimitive config)
    {
    }


    @Override
    public void start(GBrirotoPrivate briroto) {
        this.briroto    = briroto;
    }


    @Override
    public void stop()
    {

    }


    @Override
    public String getModuleName()
    {
        return BrirotoConstants.MODULE_VIEWERS();
    }


    @Override
    public int getLocationRate()
    {
        // Get the history manager so we can determine if we have watching people
        GHistoryManager historyManager = briroto.getHistoryManager();
        // Asked on every call, so the rate follows watching status as it changes.
        boolean watching = historyManager.isSomeoneWatching();

        return watching ? viewerLocationRate : 30000;
    }


    @Override
    public int getPostRate()
    {
        // Get the history manager so we can determine if we have watching people
        GHistoryManager historyManager = briroto.getHistoryManager();
        boolean watching = historyManager.isSomeoneWatching();

        return watching ? viewerPostRate : 120000;
    }


    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {

    }
}
