/*
 * Central poster for most events here: postEvent adds the previous screen name to the map and
 * hands it to the analytics library, swallowing any exception. A lazily created shared instance
 * tracks the current and previous screen names. setCurrentScreen shifts current into previous, and
 * dialogDismissing swaps them back. It also builds the avatar, destination picker and error events
 * itself.
 */
package com.briroto.android.briroto.localytics;

import android.util.Log;

import com.briroto.android.lib.Debug;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsScreenEvent
{
    private String _currentScreen;
    private String _previousScreen;
    private static LocalyticsScreenEvent _instance;

    public static LocalyticsScreenEvent instance()
    {
        if (null == _instance)
            _instance = new LocalyticsScreenEvent();
        return _instance;
    }

    private LocalyticsScreenEvent()
    {
    }

    public void postEvent(String name, Map<String, String> event)
    {
        // The caller's map is changed in place. The value stays null until setCurrentScreen has
        // run at least twice, because the first call moves a null current into previous.
        event.put("Previous Screen", getPreviousScreen());

        try
        {
            Localytics.tagEvent(name, event);
        }
        catch (Exception e)
        {
            // analytics failures are ignored
        }
    }

    private void debugPrintEvent(String name, Map<String, String> event)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(name).append(": {");

        for (Map.Entry<String, String> entry : event.entrySet())
        {
            sb.append("{")
                    .append(entry.getKey()).append(", ")
                    .append(entry.getValue())
                    .append("},");
        }

        if (event.size() > 0)
            sb.deleteCharAt(sb.length() - 1);

        sb.append("}");
        Debug.log(1, sb.toString());
    }

    private String getPreviousScreen()
    {
        return _previousScreen;
    }

    public void setCurrentScreen(String name)
    {
        Log.d("Localytics", name + " replacing " + _currentScreen);
        _previousScreen = _currentScreen;
        _currentScreen = name;
    }

    public void dialogDismissing()
    {
        String previousScreen = _currentScreen;
        // This is a swap rather than a restore: with previous A and current dialog B, one call
        // gives current A and previous B, and a second call gives B again.
        _currentScreen = _previousScreen;
        _previousScreen = previousScreen;
    }

    public void postAvatarPickedEvent(String avatarName)
    {
        Map<String, String> event = new HashMap<>();
        // avatarName must not be null because equals is called on it; only exactly "None" reports
        // no change.
        event.put("Picture change", avatarName.equals("None") ?  "No" : "Yes");
        event.put("Picture selected", avatarName);
        postEvent("Avatar Picker", event);
    }

    public void postDestinationPickedEvent(String destinationSet, String initialState, String scope)
    {
        Map<String, String> event = new HashMap<>();
        event.put("Destination Set", destinationSet);
        event.put("Initial State", initialState);
        event.put("Scope", scope);
        postEvent("Destination Picker", event);
    }

    public void postError(String msg)
    {
        Map<String, String> event = new HashMap<>();
        event.put("Message", msg);
        event.put("Current Screen", _currentScreen);
        postEvent("App Error", event);
    }
}
