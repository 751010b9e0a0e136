/*
 * Counts actions taken on a history screen in one shared instance and sends them as
 * history_summary. Increment calls build up eight counters. saveEvent logs them with two figures
 * worked out from the ticket list fetched at save time, then clears the counters.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;

public class HistorySummaryEvent {
    private int _plus15Count;
    private int _modifyCount;
    private int _claimCount;
    private int _deleteCount;
    private int _shareCount;
    private int _stopSharingCount;
    private int _addFavCount;
    private int _remFavCount;

    private static HistorySummaryEvent _instance;

    private HistorySummaryEvent() {
        resetFlags();
    }

    public static HistorySummaryEvent instance() {
        if (_instance == null) {
            _instance = new HistorySummaryEvent();
        }

        return _instance;
    }

    /**
     * Called from the constructor and after each save; the values taken from the tickets are not
     * stored, so there is nothing else to reset.
     */
    private void resetFlags() {
        _plus15Count = 0;
        _claimCount = 0;
        _deleteCount = 0;
        _modifyCount = 0;
        _shareCount = 0;
        _stopSharingCount = 0;
        _addFavCount = 0;
        _remFavCount = 0;
    }

    public void incrementAddFavCount() {
        _addFavCount++;
    }

    public void incrementClaimCount() {
        _claimCount++;
    }

    public void incrementDeleteCount() {
        _deleteCount++;
    }

    public void incrementModifyCount() {
        _modifyCount++;
    }

    public void incrementPlus15Count() {
        _plus15Count++;
    }

    public void incrementRemFavCount() {
        _remFavCount++;
    }

    public void incrementShareCount() {
        _shareCount++;
    }

    public void incrementStopSharingCount() {
        _stopSharingCount++;
    }

    public void saveEvent() {
        Bundle b = new Bundle();
        b.putInt("plus_15_count", _plus15Count);
        b.putInt("claim_count", _claimCount);
        b.putInt("delete_count", _deleteCount);
        b.putInt("modify_count", _modifyCount);
        b.putInt("share_count", _shareCount);
        b.putInt("stop_sharing_count", _stopSharingCount);
        b.putInt("add_fav_count", _addFavCount);
        b.putInt("remove_fav_count", _remFavCount);
        // The tickets are fetched again on each save, so active_count and ticket_count reflect the
        // list at that moment.
        int activeCount = 0;
        GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();

        // Counts the leading run of active tickets
        for (GTicket ticket: tickets) {
            // Stops at the first inactive ticket: active, active, inactive, active gives 2, and an
            // inactive first ticket gives 0 even when later ones are active.
            if (ticket.isActive()) {
                activeCount++;
            } else {
                break;
            }
        }

        b.putInt("active_count", activeCount);
        // ticket_count is the full length, so ticket_count minus active_count is not always the
        // number of inactive tickets.
        b.putInt("ticket_count", tickets.length());
        FirebaseAnalyticsManager.instance().logEvent("history_summary", b);
        resetFlags();
    }

}
