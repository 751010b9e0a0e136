package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Most-recent-first list of places, loaded on first use and saved through the FileStorageUnit
 * after each change.
 */
public class PlacesManagerImpl implements GPlacesManager {

    @Override
    public void addPlace(GPlace place)
    {
        // Ignore null places
        if (place != null) {
            // Ensure the list is loaded and our store is ready
            if (places == null) {
                // load() must have opened the store before this runs.
                loadPlaces();
            }

            // See if we have it, if we do then promote it to top of list. Otherwise add it to top.
            boolean promoted = promotePlace(place);
            // An equal place already in the list is moved to the front instead of duplicated, and
            // its image is not cached again.
            if (!promoted) {
                // Capture at top of list
                places.insertElementAt(place, 0);
                // Saved before the image is cached, so the list is stored even when caching is
                // skipped.
                save();

                // Cache its image
                GImage image = ((GPlacePrivate) place).getImage();
                // Before start() or after stop(), the image is not cached.
                if ((image != null) && (m_briroto != null)) {
                    GImagePrivate imagePriv = (GImagePrivate) image;
                    m_briroto.getImageCache().cache(imagePriv, imagePriv.getUrl());
                }
            }
        }
    }

    @Override
    public void removePlace(int index)
    {
        // Ensure the list is loaded and our store is ready
        if (places == null) {
            loadPlaces();
        }

        // Ignore indexes past the end of the list
        if (index >= places.length()) {
            // Only the upper bound is checked; callers must pass a non-negative index.
            return;
        }

        // Remove the index and save
        places.removeElementAt(index);
        // Each removal is written out at once.
        save();
    }

    @Override
    public boolean hasPlace(GPlace place)
    {
        // Make sure we know where we're looking
        if (null == place) {
            return false;
        }

        // Ensure the list is loaded and our store is ready
        if (places == null) {
            loadPlaces();
        }

        // Run down list and see if we're there.
        int count = places.length();
        for (int i = 0; i < count; ++i) {
            if (places.elementAt(i).isEqual(place)) {
                return true;
            }
        }

        return false;
    }

    /**
     * places must already be loaded; the public callers in this class load it first.
     */
    public boolean promotePlace(GPlace place)
    {
        // Make sure we know what place is being promoted
        if (null == place) {
            return false;
        }

        // Run through list looking for a match. When we find one there are three cases:
        // 1) Its already at top - return true as nothing needs to be done.
        // 2) Its not at top - remove it and reinsert at top, return true.
        // 3) Its not in the list - do nothing.
        int count = places.length();
        for (int i = 0; i < count; ++i) {
            GPlace oldPlace = places.elementAt(i);
            if (oldPlace.isEqual(place)) {
                // Move the existing place to the top of the list
                if (0 != i) {
                    // A match at index 0 needs no move and no save.
                    int oldIndex = i;
                    places.removeElementAt(oldIndex);
                    places.insertElementAt(oldPlace, 0);
                    save();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public GArray<GPlace> getPlaces()
    {
        // Ensure the list is loaded and our store is ready
        if (places == null) {
            loadPlaces();
        }

        return places;
    }

    /********************
     * Internal Properties
     ********************/

    public GBrirotoPrivate m_briroto;
    public GContextHolder contextHolder;
    public String storageKey;
    public GVector<GPlace> places;
    public FileStorageUnit store;

    /********************
     * Standard Implementation - Persistables
     ********************/

    /**
     * Called to load the places
     */
    public final void loadPlaces()
    {
        // Create a new vector
        places = new GVector<GPlace>();

        // Load in any saved places
        GPrimitive data = store.load();
        // Every call discards the in-memory list, including anything not yet saved.
        if (null != data) {
            // Clear out the old list and get the new one
            places.removeAllElements();
            GPrimitive saved = data.get(Helpers.staticString("pls"));

            // Process any places we found
            if (null != saved) {
                int count = saved.size();
                for (int i = 0; i < count; ++i) {
                    GPrimitive curSaved = saved.get(i);
                    // Every saved entry is decoded as a PlaceImpl, whatever type was
                    // added.
                    PlaceImpl place = new PlaceImpl();
                    place.decode(curSaved);
                    places.addElement(place);
                }
            }
        }
    }

    /**
     * Saves up to 128 places to storage.
     */
    @Override
    public void save()
    {
        // Grab the data
        GPrimitive placesPrim = new Primitive(2);
        int count = places.length();
        // Only the first 128 are written. With 130 places, the two at the end stay in memory but
        // are gone after the next load.
        if (count > 128) {
            count = 128;
        }

        // Save all the places
        GPrimitive pos = new Primitive(1);
        for (int i = 0; i < count; ++i) {
            // Encode the place to the primitive
            GPlacePrivate place = (GPlacePrivate) places.elementAt(i);
            GPrimitive placePrim = new Primitive(2);
            place.encode(placePrim, 0);
            pos.put(placePrim);
        }
        placesPrim.put(Helpers.staticString("pls"), pos);

        // Ask the storage unit to write us out
        store.save(placesPrim);
    }

    /**
     * Sets up the storage key and context.
     * 
     * @param storageKey the name used to identify this object's preferences
     * @param contextHolder the context holder
     */
    @Override
    public void load(GContextHolder contextHolder, String storageKey)
    {
        // Copy over the values
        this.contextHolder = contextHolder;
        this.storageKey = storageKey;
        // Must run before any place access, since loading and saving go through this store.
        store.openStorage(contextHolder, storageKey, null, Helpers.staticString("places_v2"));
    }

    /********************
     * Standard Implementation - GBrirotoPartner Methods
     ********************/

    @Override
    public void start(GBriroto briroto)
    {
        // Hang on to our briroto
        m_briroto = (GBrirotoPrivate) briroto;
    }

    @Override
    public void stop()
    {
        // Release the storage unit and drop reference to briroto
        store.stop();
        // places is left as is, so the list stays in memory after stop.
        m_briroto = null;
    }

    public PlacesManagerImpl() {
        super();
        
        // The unit exists from construction, but only load() opens it.
        store = new FileStorageUnit();
    }
}
