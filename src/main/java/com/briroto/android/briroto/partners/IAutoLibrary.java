package com.briroto.android.briroto.partners;

import android.app.Activity;
import android.content.Context;

/**
 * A car integration registered with AutoLibraries: whether it is linked to a car, what it allows
 * while linked, and its driver-distraction screen.
 */
public interface IAutoLibrary
{
    enum AutoOption
    {
        ALLOW_BACK_OUT_OF_CAR_MODE,
        ALLOW_EXTERNAL_ACTIVITIES,
        DRIVER_DISTRACTION_ON_LINK
    }

    //! True while linked to a car.
    boolean getLink();

    boolean getBooleanOption(AutoOption option);

    void doDriverDistraction(Activity outerActivity, Context context);

    void useInbuiltDriverDistraction(boolean use);

    //! Debug: pretends the car is parked (or not).
    void __dbg__setParking(boolean parking);
}
