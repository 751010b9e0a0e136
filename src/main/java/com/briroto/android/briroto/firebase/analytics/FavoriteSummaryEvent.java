/*
 * Gathers shortcut and favorite activity in one shared instance and sends it as a shortcut_summary
 * event. Setter and increment calls record activity during a session. saveEvent puts the delete
 * and rename counts into buckets, adds the length of the favorites list fetched at save time, logs
 * everything and resets.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

import com.briroto.android.briroto.G;

public class FavoriteSummaryEvent {
    private boolean _favoriteSent;
    private int _favoritesDeleted;
    private int _favoritesRenamed;
    private boolean _favoriteAdded;
    private int _deskShortcutCount;

    private static FavoriteSummaryEvent _instance;

    private FavoriteSummaryEvent() {
        resetFlags();
    }

    /**
     * Clamps negatives to 0 and caps at four: -2 gives "0", 3 gives "3", and 4 or 7 both give
     * "4+".
     */
    private static String getBucketizedCount(int count) {
        if (count < 0) {
            count = 0;
        }

        if (count < 4) {
            return String.valueOf(count);
        }

        return "4+";
    }

    public static FavoriteSummaryEvent instance() {
        if (_instance == null) {
            _instance = new FavoriteSummaryEvent();
        }

        return _instance;
    }

    private void resetFlags() {
        _favoriteSent = false;
        _favoritesDeleted = 0;
        _favoritesRenamed = 0;
        _favoriteAdded = false;
        _deskShortcutCount = 0;
    }

    /**
     * Overwrites instead of adding, as sendFavorite does, so only the last value before a save is
     * reported.
     */
    public void addFavorite(boolean isFavorite) {
        _favoriteAdded = isFavorite;
    }

    public void incrementDesktopShortcuts() {
        _deskShortcutCount++;
    }

    public void incrementFavoritesDeleted() {
        _favoritesDeleted++;
    }

    public void incrementFavoritesModified() {
        _favoritesRenamed++;
    }

    public void saveEvent() {
        Bundle b = new Bundle();
        b.putBoolean("favorite_sent", _favoriteSent);
        b.putString("favorites_deleted", getBucketizedCount(_favoritesDeleted));
        b.putString("favorites_renamed", getBucketizedCount(_favoritesRenamed));
        b.putBoolean("favorites_added", _favoriteAdded);
        b.putInt("create_desktop_shortcut", _deskShortcutCount);
        // This is read at save time, not accumulated, so resetFlags has nothing to clear for it.
        b.putInt("favorite_count", G.get().getBriroto().getFavoritesManager().getFavorites().length());
        FirebaseAnalyticsManager.instance().logEvent("shortcut_summary", b);
        resetFlags();
    }

    public void sendFavorite(boolean isFavorite) {
        _favoriteSent = isFavorite;
    }
}
