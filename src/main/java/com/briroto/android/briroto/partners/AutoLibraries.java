/*
 * Keeps a registry of car-integration libraries and fans calls out to them. It also supplies
 * default option values when no library is linked, and starts the auto-mode activity.
 * Driver-distraction calls go to every registered library. The debug parking call and option
 * lookups only consider libraries that report a link.
 */
package com.briroto.android.briroto.partners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.briroto.automode.ActivityAutoMain;

import java.util.Iterator;
import java.util.Vector;

public class AutoLibraries
{
    public static int DRIVER_DISTRACTION_CODE = 1;
    public static int DRIVER_DISTRACTION_END_CAUSE_STATE = 0;
    public static int DRIVER_DISTRACTION_END_CAUSE_BACK = 1;

    /**
     * The instance is created lazily on first use and is shared by every caller after that.
     */
    public static AutoLibraries getInstance()
    {
        if (_instance == null)
        {
            _instance = new AutoLibraries();
        }
        return _instance;
    }

    public void __dbg__setParking(boolean parking)
    {
        Iterator<IAutoLibrary> i = _libraries.iterator();
        while (i.hasNext())
        {
            IAutoLibrary library = i.next();
            if (library.getLink())
            {
                library.__dbg__setParking(parking);
            }
        }
    }

    public void addLibrary(IAutoLibrary library)
    {
        _libraries.add(library);
    }

    public void doDriverDistraction(Activity outerActivity, Context context)
    {
        Iterator<IAutoLibrary> i = _libraries.iterator();
        while (i.hasNext())
        {
            IAutoLibrary library = i.next();
            library.doDriverDistraction(outerActivity, context);
        }
    }

    /**
     * The first linked library, in the order it was added, answers the option alone. Later
     * libraries are not asked.
     */
    public boolean getBooleanOption(IAutoLibrary.AutoOption option)
    {
        Iterator<IAutoLibrary> i = _libraries.iterator();
        while (i.hasNext())
        {
            IAutoLibrary library = i.next();
            if (library.getLink())
            {
                return library.getBooleanOption(option);
            }
        }
        // With no linked library, the defaults apply: ALLOW_BACK_OUT_OF_CAR_MODE and
        // ALLOW_EXTERNAL_ACTIVITIES return true, while DRIVER_DISTRACTION_ON_LINK and any other
        // option return false.
        switch (option)
        {
        case ALLOW_BACK_OUT_OF_CAR_MODE:
        case ALLOW_EXTERNAL_ACTIVITIES:
            return true;
        case DRIVER_DISTRACTION_ON_LINK:
        default:
            return false;
        }
    }

    public void startAutoMode(Context context)
    {
        Intent intent = new Intent(context, ActivityAutoMain.class);
        // NEW_TASK lets the activity start from a non-activity context. SINGLE_TOP reuses
        // ActivityAutoMain when it is already on top instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void useInbuiltDriverDistraction(boolean use)
    {
        Iterator<IAutoLibrary> i = _libraries.iterator();
        while (i.hasNext())
        {
            IAutoLibrary library = i.next();
            library.useInbuiltDriverDistraction(use);
        }
    }

    private static AutoLibraries                _instance;
    private Vector<IAutoLibrary>                _libraries = new Vector<IAutoLibrary>();
}
