/*
 * Counts verification changes and deletions on a lazily created shared instance. It posts both
 * counts as raw numbers in one "Verification Changed Summary" event through LocalyticsScreenEvent,
 * then sets them back to zero, so each event covers only the increments since the previous save.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsVerificationChangedSummaryEvent extends LocalyticsEvent
{
    private static LocalyticsVerificationChangedSummaryEvent _instance;
    private int _changeCount;
    private int _deleteCount;
    
    public static LocalyticsVerificationChangedSummaryEvent instance()
    {
        if(null == _instance)
            _instance = new LocalyticsVerificationChangedSummaryEvent();
        
        return _instance;
    }
    
    private LocalyticsVerificationChangedSummaryEvent()
    {
        resetFlags();
    }
    
    public void saveVerificationChangedSummaryEvent()
    {
        Map<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("Change", String.valueOf(_changeCount));
        eventValues.put("Delete", String.valueOf(_deleteCount));
        LocalyticsScreenEvent.instance().postEvent("Verification Changed Summary", eventValues);
        
        resetFlags();
    }
    
    private void resetFlags()
    {
        _changeCount = 0;
        _deleteCount = 0;
    }

    public void incrementChangeCount()
    {
        _changeCount++;
    }
    
    public void incrementDeleteCount()
    {
        _deleteCount++;
    }
}
