/*
 * Keeps a list of places with the most recently added or favoured place first, persisted through a
 * StorageUnit. load(contextHolder, prefix) must run first because it starts the storage that the
 * private load and save use, while start supplies the instance used only for image caching and
 * stop clears it. The list is read lazily on first access, and each change is written back at once
 * by save.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class PlacesManager implements GPlacesManager
{
    public PlacesManager()
    {
        // Created here so that stop and save can reach it; it is started only in
        // load(contextHolder, prefix).
        _storage = new StorageUnit();
    }

    @Override
    public void load(GContextHolder contextHolder, String prefix)
    {
        _contextHolder = contextHolder;
        _prefix = prefix;

        _storage.start(_contextHolder, _prefix, null, Helpers.staticString("places_v2"));
    }

    @Override
    public void start(GBriroto briroto)
    {
        _briroto = (GBrirotoPrivate)briroto;
    }

    @Override
    public void stop()
    {
        _storage.stop();
        _briroto = null;
    }

    @Override
    public GArray<GPlace> getPlaces()
    {
        if (_places == null)
        {
            load();
        }

        return _places;
    }

    @Override
    public void addPlace(GPlace place)
    {
        if (place != null)
        {
            if (_places == null)
            {
                load();
            }

            // favour moves an equal place already in the list to the front, so only a place with
            // no isEqual match is inserted at index 0 and addPlace never adds a duplicate.
            if (!favour(place))
            {
                _places.insertElementAt(place, 0);
                save();

                //  If it has an image, cache it as well...
                GPlacePrivate placep = (GPlacePrivate)place;
                GImagePrivate image = (GImagePrivate)placep.getImage();
                // The image is cached only for a newly inserted place and only between start and
                // stop; the place must be a GPlacePrivate or the cast fails.
                if ((image != null) && (_briroto != null))
                {
                    GImageCache imageCache = _briroto.getImageCache();
                    imageCache.cache(image, image.getUrl());
                }
            }
        }
    }

    @Override
    public boolean hasPlace(GPlace place)
    {
        boolean result = false;

        // A null place returns false without loading the list.
        if (place != null)
        {
            //  Load (if necessary).
            if (_places == null)
            {
                load();
            }

            //  Check for matching place.
            int count = _places.length();
            for (int ii=0; ii<count; ++ii)
            {
                GPlace item = _places.elementAt(ii);
                // Stops at the first entry whose isEqual accepts the place.
                if (item.isEqual(place))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void removePlace(int index)
    {
        if (_places == null)
        {
            load();
        }

        //  Check for valid index.
        if ((index >= 0) && (index < _places.length()))
        {
            _places.removeElementAt(index);

            save();
        }
    }

    /**
     * Needs _places already loaded, as addPlace ensures. Returns true on a match, moving it to
     * index 0 and saving only if it was elsewhere, so a match already at the front costs no write.
     */
    public boolean favour(GPlace place)
    {
        if (place != null)
        {
            int count = _places.length();
            for (int ii=0; ii<count; ++ii)
            {
                //  Check for match.
                GPlace item = _places.elementAt(ii);
                if (item.isEqual(place))
                {
                    //  Swap to header positon...
                    if (ii != 0)
                    {
                        _places.removeElementAt(ii);
                        _places.insertElementAt(item, 0);
                        save();
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Starts from an empty vector, so null storage data or a missing pls list leaves an empty
     * list; otherwise each pls entry is decoded into a new Place and appended in stored order,
     * keeping the front-first order.
     */
    private void load()
    {
        //  Create raw container in case of failure.
        _places = new GVector<GPlace>();

        //  Grab primitive data.
        GPrimitive data = _storage.load();
        if (data != null)
        {
            //  We've got data, prep for new.
            _places.removeAllElements();

            //  Grab list of places.
            GPrimitive pls = data.get(Helpers.staticString("pls"));
            if (pls != null)
            {
                //  Parse place list.
                int count = pls.size();
                for (int ii=0; ii<count; ++ii)
                {
                    //  Try loading next place.
                    GPrimitive child = pls.get(ii);

                    //  Inflate place.
                    GPlacePrivate place = new Place();
                    place.decode(child);

                    //  Insert place.
                    _places.addElement(place);
                }
            }
        }
    }

    @Override
    public void save()
    {
        //  Acquire storage to write to.
        GPrimitive root = new Primitive(2);

        //  Acquire the count.
        int count = _places.length();
        // Only the first MAX_ITEMS places, the most recent, are written; for example, with 130
        // places the last two are left out of storage but remain in the in-memory list.
        if (count > PlacesManager.MAX_ITEMS)
        {
            count = PlacesManager.MAX_ITEMS;
        }

        //  Create place list.
        GPrimitive pls = new Primitive(1);

        //  Add individual place items.
        for (int ii=0; ii<count; ++ii)
        {
            //  Add place.
            GPlacePrivate place = (GPlacePrivate)_places.elementAt(ii);
            GPrimitive child = new Primitive(2);
            place.encode(child, 0);

            //  Append place.
            pls.put(child);
        }

        // Stored under the pls key that load reads back.
        root.put(Helpers.staticString("pls"), pls);

        //  Save state.
        _storage.save(root);
    }

    //=================
    //  Instance Data
    //=================

    private GContextHolder  _contextHolder;
    private String          _prefix;
    private StorageUnit     _storage;
    /**
     * Set by start and cleared by stop; while null, images of added places are not cached.
     */
    private GBrirotoPrivate _briroto;
    /**
     * Null until first loaded; index 0 holds the most recently added or favoured place.
     */
    private GVector<GPlace>  _places;

    //===============
    //  Constants
    //===============

    /**
     * Maximum number of places to store. No more than this number of places
     * will be saved.
     */
    private static final int MAX_ITEMS = 128;
}
