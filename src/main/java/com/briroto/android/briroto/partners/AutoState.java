/*
 * Holds the process-wide car state: whether a car link is up, whether auto mode was turned on, and
 * whether the car is parked. It announces link and parking changes through local broadcasts that
 * carry the new value as a boolean extra. The single instance is made lazily through getInstance,
 * or replaced through createInstance.
 */
package com.briroto.android.briroto.partners;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.briroto.android.briroto.G;
import com.briroto.android.hal.Reflection;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AutoState
{
    public static final String AUTOSTATE_LINK_CHANGED = "AutoStateLinkChanged";
    public static final String AUTOSTATE_LINK_STATE = "AutoStateLinkState";
    public static final String AUTOSTATE_PARKING_CHANGED = "AutoStateParkingChanged";
    public static final String AUTOSTATE_PARKING_STATE = "AutoStateParkingState";

    public static AutoState createInstance(Context appContext)
    {
        // Each call replaces the shared instance, so any link, parking or auto-mode values set
        // before are reset to their defaults.
        _instance = new AutoState(appContext);
        return _instance;
    }

    public static AutoState getInstance (Context context)
    {
        return _instance == null ? createInstance(context) : _instance;
    }

    /**
     * Without a context, the instance is created from the application context held by G.
     */
    public static AutoState getInstance ()
    {
        if (_instance == null)
        {
            AutoState.createInstance(G.get().getApplicationContext());
        }
        return _instance;
    }


    public boolean isAutoMode()
    {
        // A link alone is enough to report auto mode, even when setAutoMode(false) was called.
        return (_isLink || _isAutoMode);
    }

    public boolean isCarMode(Context context)
    {
        // This checks the system UI mode rather than the stored flags, so it can differ from
        // isAutoMode.
        return (Configuration.UI_MODE_TYPE_CAR == Reflection._UiModeManager.getCurrentModeType(context));
    }

    public boolean isLink()
    {
        return _isLink;
    }

    public boolean isParking()
    {
        return _isParking;
    }

    public void setAutoMode(boolean val)
    {
        _isAutoMode = val;
    }

    public void setLink(boolean val)
    {
        _isLink = val;
        if (!val)
        {
            // Losing the link also clears auto mode, so isAutoMode turns false at once. Gaining a
            // link leaves the flag as it was.
            _isAutoMode = false;
        }
        Context applicationContext = G.get().getApplicationContext();
        final Intent intent = new Intent(AUTOSTATE_LINK_CHANGED);
        intent.putExtra(AUTOSTATE_LINK_STATE, val);
        // The broadcast is sent even when the value did not change.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
    }

    public static void localBroadcast(Context context, String sEvent)
    {
        final Intent intent = new Intent(sEvent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setParking(boolean isParking)
    {
        _isParking = isParking;
        Context applicationContext = G.get().getApplicationContext();
        final Intent intent = new Intent(AUTOSTATE_PARKING_CHANGED);
        intent.putExtra(AUTOSTATE_PARKING_STATE, isParking);
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
    }

    /**
     * The context is not stored.
     */
    public AutoState(Context appContext)
    {
    }

    private static AutoState _instance;

    private boolean _isLink = false;
    /**
     * Parking starts out true until setParking reports otherwise.
     */
    private boolean _isParking = true;
    private boolean _isAutoMode = false;
}
