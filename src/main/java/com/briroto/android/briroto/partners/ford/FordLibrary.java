package com.briroto.android.briroto.partners.ford;

import android.app.Activity;
import android.content.Context;

import com.briroto.android.briroto.partners.AutoLibraries;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.IAutoLibrary;

/**
 * The SYNC car library: linked while FordManager's proxy is active. It registers itself with
 * AutoLibraries when first created, so the app's screens ask it for the car options.
 */
public class FordLibrary implements IAutoLibrary
{
    private static FordLibrary _instance;

    private boolean _link = false;
    private boolean _useInbuiltDriverDistraction = false;

    public static synchronized FordLibrary getInstance()
    {
        if (_instance == null)
        {
            _instance = new FordLibrary();
            AutoLibraries.getInstance().addLibrary(_instance);
        }
        return _instance;
    }

    private FordLibrary()
    {
    }

    /**
     * Called by FordManager on activate/deactivate; the app learns of it through AutoState's
     * link broadcast.
     */
    public void setLink(boolean link)
    {
        _link = link;
        AutoState.getInstance().setLink(link);
    }

    @Override
    public boolean getLink()
    {
        return _link;
    }

    /**
     * While linked, the car's own screen is the way to use the app: backing out of car mode stays
     * allowed, other apps' activities are not offered, and the driver-distraction screen is shown
     * on link only when the inbuilt one is in use.
     */
    @Override
    public boolean getBooleanOption(AutoOption option)
    {
        switch (option)
        {
        case ALLOW_BACK_OUT_OF_CAR_MODE:
            return true;
        case ALLOW_EXTERNAL_ACTIVITIES:
            return false;
        case DRIVER_DISTRACTION_ON_LINK:
        default:
            return _useInbuiltDriverDistraction;
        }
    }

    /**
     * SYNC shows its own driver-distraction lock on the head unit; this library has no phone
     * screen for it.
     */
    @Override
    public void doDriverDistraction(Activity outerActivity, Context context)
    {
    }

    @Override
    public void useInbuiltDriverDistraction(boolean use)
    {
        _useInbuiltDriverDistraction = use;
    }

    @Override
    public void __dbg__setParking(boolean parking)
    {
        AutoState.getInstance().setParking(parking);
    }
}
