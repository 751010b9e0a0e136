/*
 * Tallies verification changes and deletions on a lazily created shared instance; saveEvent then
 * logs both counts as one "verification_changed_summary" event and zeroes them. Increments made
 * after a save count toward the next summary, and counts only grow between saves.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class VerificationChangedSummaryEvent
{
    private static VerificationChangedSummaryEvent _instance;
    private int _changeCount;
    private int _deleteCount;

    private VerificationChangedSummaryEvent()
    {
        resetFlags();
    }

    public static VerificationChangedSummaryEvent instance()
    {
        if (null == _instance)
        {
            _instance = new VerificationChangedSummaryEvent();
        }

        return _instance;
    }

    public void incrementChangeCount()
    {
        _changeCount++;
    }

    public void incrementDeleteCount()
    {
        _deleteCount++;
    }

    public void saveEvent()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("change_count", _changeCount);
        bundle.putInt("delete_count", _deleteCount);
        FirebaseAnalyticsManager.instance().logEvent("verification_changed_summary", bundle);
        resetFlags();
    }

    private void resetFlags()
    {
        _changeCount = 0;
        _deleteCount = 0;
    }
}
