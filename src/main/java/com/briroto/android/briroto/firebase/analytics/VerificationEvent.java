package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

/**
 * Records which action led to verification and whether the user opted out, logged at each
 * saveEvent.
 */
public class VerificationEvent
{
    public static final String ACTION_SETTINGS = "settings";

    private static VerificationEvent _instance;
    private String _action;
    private boolean _optOut;

    private VerificationEvent()
    {
        resetFlags();
    }

    public static VerificationEvent instance()
    {
        if (null == _instance)
        {
            _instance = new VerificationEvent();
        }

        return _instance;
    }

    public void setAction(String action)
    {
        _action = action;
    }

    public void setOptOut(boolean optOut)
    {
        _optOut = optOut;
    }

    public void saveEvent()
    {
        Bundle bundle = new Bundle();
        bundle.putString("action", _action);
        bundle.putBoolean("opt_out", _optOut);
        FirebaseAnalyticsManager.instance().logEvent("verification", bundle);
        // Cleared after logging so each event covers only the flow since the previous one.
        resetFlags();
    }

    private void resetFlags()
    {
        _action = null;
        _optOut = false;
    }
}
