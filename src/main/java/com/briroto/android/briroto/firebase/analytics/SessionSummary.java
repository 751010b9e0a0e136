/*
 * Collects activity counters for a session and, on saveEvent(), logs them with place counts read
 * live from the app's managers as one "session_summary" event. Counters are incremented on the
 * shared object as things happen; most are sent as text buckets, but the phone verification count
 * is sent as a raw int. saveEvent() does not reset the counters, so repeated calls on the same
 * object report running totals. The place-count helpers query the global G object at save time and
 * store nothing.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;

public class SessionSummary {

    /**
     * Each counter starts at zero when the object is created and is only ever incremented.
     */
    private int _glympsesSent       = 0;
    private int _ticketsViewed      = 0;
    private int _favoritesAdded     = 0;
    private int _requestsSent       = 0;
    private int _groupsViewed       = 0;
    private int _phoneVerifiedCount = 0;

    private static final String AUTHORIZED       = "Authorized";
    private static final String NOT_DETERMINED   = "Not Determined";

    private SessionSummary() {

    }

    /**
     * Maps a count to a bucket label: negatives give "00", 0 to 4 give two-digit text (3 becomes
     * "03"), 5 to 9 give "05-09", and 10 or more give "10+".
     */
    private String bucketizeNumber(int number) {
        if (number < 0) {
            return "00";
        }

        if (number < 5) {
            return String.format("%02d", number);
        }

        if (number < 5 || number > 9) {
            return "10+";
        }

        return "05-09";
    }

    private String getCalendarShared() {
        return G.get().isCalendarEnabled() ? AUTHORIZED : NOT_DETERMINED;
    }

    private String getFavoritesAdded() {
        return bucketizeNumber(_favoritesAdded);
    }

    private String getGlympsesSent() {
        return bucketizeNumber(_glympsesSent);
    }

    /**
     * Counts point-of-interest objects across all cards held by the card manager and skips objects
     * of other kinds. For two cards with 3 and 4 such objects, the total of 7 is sent as "05-09".
     */
    private String getGroupPlacesCount() {
        GArray<GCard> cards = G.get().getBriroto().getCardManager().getCards();

        int groupPlacesCount = 0;
        for (GCard card : cards) {
            for (GCardObject cardObject : card.getObjects()) {
                if (cardObject instanceof GCardObjectPoi) {
                    ++groupPlacesCount;
                }
            }
        }

        return bucketizeNumber(groupPlacesCount);
    }

    private String getGroupsViewed() {
        return bucketizeNumber(_groupsViewed);
    }

    private String getMyPlacesCount() {
        GArray<GPoi> myPlaces = G.get().getBriroto().getPoiManager().getPois();

        // A null list counts as 0 places, which is sent as "00".
        int myPlacesCount = myPlaces != null ? myPlaces.length() : 0;

        return bucketizeNumber(myPlacesCount);
    }

    /**
     * Not bucketed; saveEvent sends this value as an int.
     */
    private int getPhoneVerified() {
        return _phoneVerifiedCount;
    }

    private String getRequestsSent() {
        return bucketizeNumber(_requestsSent);
    }

    private String getTicketsViewed() {
        return bucketizeNumber(_ticketsViewed);
    }

    private static SessionSummary _instance;

    public static SessionSummary instance() {
        if (_instance == null) {
            _instance = new SessionSummary();
        }
        return _instance;
    }

    public void incrementAddedFavorite() {
        _favoritesAdded++;
    }
    public void incrementPhoneVerified() {
        _phoneVerifiedCount++;
    }

    public void incrementSentBriroto() {
        _glympsesSent++;
    }

    public void incrementSentRequest() {
        _requestsSent++;
    }

    public void incrementViewedGroup() {
        _groupsViewed++;
    }

    public void incrementViewedTicket() {
        _ticketsViewed++;
    }

    public void saveEvent() {
        // Save the session stats
        Bundle bundle = new Bundle();
        bundle.putString("glympses_sent", getGlympsesSent());
        bundle.putString("groups_viewed", getGroupsViewed());
        bundle.putString("requests_sent", getRequestsSent());
        bundle.putString("favorites_added", getFavoritesAdded());
        bundle.putString("tickets_viewed", getTicketsViewed());
        bundle.putInt("phone_verified", getPhoneVerified());
        bundle.putString("my_places_count", getMyPlacesCount());
        bundle.putString("group_places_count", getGroupPlacesCount());

        FirebaseAnalyticsManager.instance().logEvent("session_summary", bundle);
    }
}
