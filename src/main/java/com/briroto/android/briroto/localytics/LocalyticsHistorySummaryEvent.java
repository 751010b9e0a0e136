/*
 * Counts history actions in a lazily created shared instance and posts them as one "History
 * Summary" event: +15, claim, delete, modify, share, stop sharing, favorite and unfavorite.
 * Callers bump counters with the increment methods while the screen is in use, then call
 * saveHistorySummaryEvent once. That call also reads the history manager's ticket list to add the
 * item count and the active count, and then zeroes every counter.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsHistorySummaryEvent extends LocalyticsEvent
{
    private static LocalyticsHistorySummaryEvent _instance;
    private int _plus15Count;
    private int _claimCount;
    private int _deleteCount;
    private int _modifyCount;
    private int _shareCount;
    private int _stopSharingCount;
    private int _addFavCount;
    private int _remFavCount;


    public static LocalyticsHistorySummaryEvent instance()
    {
        if (null == _instance)
            _instance = new LocalyticsHistorySummaryEvent();
        return _instance;
    }

    private LocalyticsHistorySummaryEvent()
    {
        resetFlags();
    }

    public void saveHistorySummaryEvent()
    {
        Map<String, String> event = new HashMap<>();
        event.put("+15", String.valueOf(_plus15Count));
        event.put("Claim", String.valueOf(_claimCount));
        event.put("Delete", String.valueOf(_deleteCount));
        event.put("Modify", String.valueOf(_modifyCount));
        event.put("Share", String.valueOf(_shareCount));
        event.put("Stop sharing", String.valueOf(_stopSharingCount));
        event.put("Favorite", String.valueOf(_addFavCount));
        event.put("Unfavorite", String.valueOf(_remFavCount));

        // The tickets are read when the summary is posted, so the item and active counts reflect
        // the history at that moment rather than during the visit.
        GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
        // counts the leading run of active tickets
        int activeCount = 0;
        for (GTicket ticket : tickets)
        {
            if(ticket.isActive())
            {
                activeCount++;
            }
            else
            {
                // Stopping at the first inactive ticket means later active ones are not counted:
                // active, inactive, active gives 1.
                break;
            }
        }
        event.put("Active", String.valueOf(activeCount));
        event.put("Number of items", String.valueOf(tickets.length()));

        LocalyticsScreenEvent.instance().postEvent("History Summary", event);
        // Zeroing after the post makes the next visit start from nothing; without it, counts would
        // pile up across visits.
        resetFlags();
    }

    private void resetFlags()
    {
        _plus15Count = 0;
        _claimCount = 0;
        _deleteCount = 0;
        _modifyCount = 0;
        _shareCount = 0;
        _stopSharingCount = 0;
        _addFavCount = 0;
        _remFavCount = 0;
    }

    public void incrementPlus15Count()
    {
        _plus15Count++;
    }

    public void incrementClaimCount()
    {
        _claimCount++;
    }

    public void incrementDeleteCount()
    {
        _deleteCount++;
    }

    public void incrementModifyCount()
    {
        _modifyCount++;
    }

    public void incrementShareCount()
    {
        _shareCount++;
    }

    public void incrementStopSharingCount()
    {
        _stopSharingCount++;
    }

    public void incrementAddFavCount()
    {
        _addFavCount++;
    }

    public void incrementRemFavCount()
    {
        _remFavCount++;
    }
}
