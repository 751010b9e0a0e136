/*
 * Counts favorite and shortcut actions on a lazily created shared instance and reports them as one
 * "Shortcut Summary" event. Callers mark flags or increment counters while the user works.
 * saveShortcutSummaryEvent then builds the map, posts it through LocalyticsScreenEvent and zeroes
 * every counter, so each event covers only the actions since the previous save.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.briroto.G;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsShortcutSummaryEvent extends LocalyticsEvent
{
    private static LocalyticsShortcutSummaryEvent _instance;
    private boolean _favoriteSent;
    private int _favoritesDeleted;
    private int _favoritesRenamed;
    private boolean _favoriteAdded;
    private int _deskShortcutCount;
    private int _appShortcutCount;
    
    public static LocalyticsShortcutSummaryEvent instance()
    {
        if(null == _instance)
            _instance = new LocalyticsShortcutSummaryEvent();
        
        return _instance;
    }
    
    private LocalyticsShortcutSummaryEvent()
    {
        resetFlags();
    }
    
    public void saveShortcutSummaryEvent()
    {
        Map<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("Favorite Sent", yesNo(_favoriteSent));
        // Deleted and renamed counts are bucketed to "0" through "3" or "4+", while the two
        // shortcut counts are sent as raw numbers.
        eventValues.put("Favorites deleted", getBucketizedCount(_favoritesDeleted));
        eventValues.put("Favorites renamed", getBucketizedCount(_favoritesRenamed));
        // Sent through String.valueOf, so this entry reads "true" or "false" rather than going
        // through yesNo.
        eventValues.put("Favorites added", String.valueOf(_favoriteAdded));
        eventValues.put("Create Desktop shortcut", String.valueOf(_deskShortcutCount));
        eventValues.put("Create App shortcut", String.valueOf(_appShortcutCount));
        // The item count is read from the favorites manager at save time, not tracked by this
        // class.
        eventValues.put("Number of items", String.valueOf(G.get().getBriroto().getFavoritesManager().getFavorites().length()));
        LocalyticsScreenEvent.instance().postEvent("Shortcut Summary", eventValues);
        
        resetFlags();
    }

    private void resetFlags()
    {
        _favoriteSent = false;
        _favoritesDeleted = 0;
        _favoritesRenamed = 0;
        _favoriteAdded = false;
        _deskShortcutCount = 0;
        _appShortcutCount = 0;
    }

    public void sendFavorite(boolean favoriteSent)
    {
        _favoriteSent = favoriteSent;
    }

    /**
     * Overwrites rather than counts, so several additions before a save still report a single
     * flag.
     */
    public void addFavorite(boolean favoriteAdded)
    {
        _favoriteAdded = favoriteAdded;
    }

    public void incrementFavoritesDeleted()
    {
        _favoritesDeleted++;
    }

    public void incrementFavoritesModified()
    {
        // Feeds the "Favorites renamed" entry.
        _favoritesRenamed++;
    }

    public void incrementDesktopShortcuts()
    {
        _deskShortcutCount++;
    }

    public void incrementAppShortcutCount()
    {
        _appShortcutCount++;
    }

    private static String getBucketizedCount(int count)
    {
        if (0 > count)
            count = 0;
    
        String ret = "4+";
        if(4 > count)
            ret = String.valueOf(count);
        
        return ret;
    }
}
