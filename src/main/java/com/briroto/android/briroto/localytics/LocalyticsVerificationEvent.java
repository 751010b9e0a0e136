/*
 * Records which action led to verification and whether the user opted out, and posts both as one
 * "Verification behavior" event through LocalyticsScreenEvent before clearing them. The action can
 * be set from one of the ACTION_ strings or derived from the fragment class that was shown.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.briroto.FragmentCardDetail;
import com.briroto.android.briroto.FragmentCardMap;
import com.briroto.android.briroto.FragmentSelectMembers;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsVerificationEvent extends LocalyticsEvent
{
    private static LocalyticsVerificationEvent _instance;
    public static String ACTION_CARD_REQUEST = "card_request";
    public static String ACTION_VIEW_GROUP = "view_group";
    public static String ACTION_CREATE_GROUP = "create_group";
    public static String ACTION_SETTINGS = "settings";
    public static String ACTION_GROUP_DETAILS = "group_details";
    public static String ACTION_GROUP_MAP = "group_map";
    private String _action;
    private boolean _optOut;
    
    public static LocalyticsVerificationEvent instance()
    {
        if(null == _instance)
            _instance = new LocalyticsVerificationEvent();
        
        return _instance;
    }
    
    private LocalyticsVerificationEvent()
    {
        resetFlags();
    }
    
    private void resetFlags()
    {
        // Action starts null, so a save before any setAction sends a null "Action" value.
        _action = null;
        _optOut = false;
    }
    
    public void saveVerificationEvent()
    {
        Map<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("Action", _action);
        eventValues.put("Opt out", yesNo(_optOut));
        LocalyticsScreenEvent.instance().postEvent("Verification behavior", eventValues);
        
        resetFlags();
    }
    
    public void setAction(String action)
    {
        _action = action;
    }
    
    public void setOptOut(boolean optOut)
    {
        _optOut = optOut;
    }
    
    /**
     * Maps three fragment classes to action strings by exact class identity. A subclass or any
     * other class leaves the current action unchanged, so an earlier value is kept.
     */
    public void setAction(Class<?> fragActivated)
    {
        if (FragmentCardDetail.class == fragActivated)
        {
            _action = ACTION_GROUP_DETAILS;
        }
        else if (FragmentCardMap.class == fragActivated)
        {
            _action = ACTION_GROUP_MAP;
        }
        else if (FragmentSelectMembers.class == fragActivated)
        {
            _action = ACTION_CREATE_GROUP;
        }
    }
}
