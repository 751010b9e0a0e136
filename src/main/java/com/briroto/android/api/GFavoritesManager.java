package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GContextHolder;

/**
 * Interface for managing favorite tickets.
 * @hide
 */
public interface GFavoritesManager extends GEventSink
{
    /**
     * 
     * @param ticket GTicket to check for favorite status.
     * @return boolean True if ticket represents a favorite.
     */
    public boolean hasFavorite(GTicket ticket);

    public GArray<GTicket> getFavorites();

    /**
     * Takes a draft ticket and returns a GTicket, the found match.
     */
    public GTicket findMatch(GTicket draft);

    public void addFavorite(GTicket ticket);

    public void removeFavorite(GTicket ticket);

    /**
     * Removes by an int index rather than by ticket.
     */
    public void removeFavorite(int index);

    /**
     * Takes a source index and a target index.
     */
    public void moveFavorite(int from, int to);

    /**
     * Stores the given ticket as the favorite at the given position.
     */
    public void updateFavorite(GTicket ticket, int index);

    public GTicket getDraft();

    public void setDraft(GTicket draft);

    /**
     * Load takes a context holder and a version string.
     */
    public void load(GContextHolder contextHolder, String version);

    public void stop();

    /**
     * Takes the GBriroto instance; stop takes nothing.
     */
    public void start(GBriroto briroto);
}
