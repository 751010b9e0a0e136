/*
 * Collects what a user did on the settings screen as flags on one lazily created shared instance,
 * then reports them as a single "Setting summary" event. Callers set flags through the setters
 * while the user acts, then call saveSettingSummaryEvent once to send them. That call hands the
 * map to LocalyticsScreenEvent and then resets every flag, so each summary covers only the actions
 * since the previous save.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.briroto.Localization;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsSettingSummaryEvent extends LocalyticsEvent
{
    /**
     * Created on the first instance() call and reused afterwards, so flags set from different
     * screens land in the same summary.
     */
    private static LocalyticsSettingSummaryEvent _instance;
    
    private boolean _nameChanged;
    private boolean _evernoteLinked;
    private boolean _facebookLinked;
    private boolean _twitterLinked;
    private boolean _evernoteSignOut;
    private boolean _facebookSignOut;
    private boolean _twitterSignOut;
    private boolean _xoaToggled;
    private boolean _broadcastSpeedToggled;
    private boolean _unitsToggled;
    private boolean _helpClicked;
    private boolean _languageClicked;
    /**
     * Holds a language code rather than a yes/no flag, and reads "NA" until setLanguageSelected is
     * called.
     */
    private String _languageSelected;
    private boolean _logoutClicked;
    
    public static LocalyticsSettingSummaryEvent instance()
    {
        if(null == _instance)
            _instance = new LocalyticsSettingSummaryEvent();
        
        return _instance;
    }
    
    private LocalyticsSettingSummaryEvent()
    {
        // Starts with every flag false and the language "NA", the same state each save returns to.
        resetFlags();
    }
    
    public void saveSettingSummaryEvent()
    {
        Map<String, String> eventValues = new HashMap<String, String>();
        // Each boolean goes through yesNo from LocalyticsEvent; only the language entry is sent as
        // its raw string.
        eventValues.put("Name changed", yesNo(_nameChanged));
        eventValues.put("Evernote linked", yesNo(_evernoteLinked));
        eventValues.put("Facebook linked", yesNo(_facebookLinked));
        eventValues.put("Twitter linked", yesNo(_twitterLinked));
        eventValues.put("Evernote sign out", yesNo(_evernoteSignOut));
        eventValues.put("Facebook sign out", yesNo(_facebookSignOut));
        eventValues.put("Twitter sign out", yesNo(_twitterSignOut));
        eventValues.put("Expire on arrival toggled", yesNo(_xoaToggled));
        eventValues.put("Broadcast my speed toggled", yesNo(_broadcastSpeedToggled));
        eventValues.put("Units toggled", yesNo(_unitsToggled));
        eventValues.put("Help clicked", yesNo(_helpClicked));
        eventValues.put("Language clicked", yesNo(_languageClicked));
        eventValues.put("Language selected", _languageSelected);
        eventValues.put("Log out / clear", yesNo(_logoutClicked));
        
        LocalyticsScreenEvent.instance().postEvent("Setting summary", eventValues);

        // Reset after posting so the next summary starts empty; without it, earlier actions would
        // be reported again in later summaries.
        resetFlags();
    }
    
    private void resetFlags()
    {
        _nameChanged = false;
        _evernoteLinked = false;
        _facebookLinked = false;
        _twitterLinked = false;
        _evernoteSignOut = false;
        _facebookSignOut = false;
        _twitterSignOut = false;
        _xoaToggled = false;
        _broadcastSpeedToggled = false;
        _unitsToggled = false;
        _helpClicked = false;
        _languageClicked = false;
        _logoutClicked = false;
        _languageSelected = "NA";
    }

    /**
     * Each setter overwrites its flag instead of combining, so passing false after true clears the
     * earlier action before the next save.
     */
    public void setNameChanged(boolean nameChanged)
    {
        _nameChanged = nameChanged;
    }

    public void setEvernoteLinked(boolean evernoteLinked)
    {
        _evernoteLinked = evernoteLinked;
    }

    public void setFacebookLinked(boolean facebookLinked)
    {
        _facebookLinked = facebookLinked;
    }

    public void setTwitterLinked(boolean twitterLinked)
    {
        _twitterLinked = twitterLinked;
    }

    public void setEvernoteSignOut(boolean evernoteSignOut)
    {
        _evernoteSignOut = evernoteSignOut;
    }

    public void setFacebookSignOut(boolean facebookSignOut)
    {
        _facebookSignOut = facebookSignOut;
    }

    public void setTwitterSignOut(boolean twitterSignOut)
    {
        _twitterSignOut = twitterSignOut;
    }

    public void setXoaToggled(boolean state)
    {
        _xoaToggled = state;
    }
    
    public void setBroadcastSpeedToggled(boolean state)
    {
        _broadcastSpeedToggled = state;
    }

    public void setUnitsToggled(boolean state)
    {
        _unitsToggled = state;
    }

    public void setHelpClicked(boolean helpClicked)
    {
        _helpClicked = helpClicked;
    }

    public void setLanguageClicked(boolean languageClicked)
    {
        _languageClicked = languageClicked;
    }

    public void setLanguageSelected(Localization.SupportedLocale locale)
    {
        // Stores only the locale's _languageCode field, which is the value reported under
        // "Language selected".
        _languageSelected = locale._languageCode;
    }

    public void setLogoutClicked(boolean logoutClicked)
    {
        _logoutClicked = logoutClicked;
    }
}
