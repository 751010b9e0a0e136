/*
 * Holds a place search as a term, a location and a caller context, each returned unchanged by the
 * GPlaceSearchRequest getters. Nothing is checked, so any of them may be null.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.core.GLatLng;

public class PlaceSearchRequestImpl implements GPlaceSearchRequest
{
    public PlaceSearchRequestImpl(String search,
                                  GLatLng location,
                                  Object context)
    {
        _search = search;
        _location = location;
        // The context is kept as the same reference the caller passed, and getContext returns it
        // untouched.
        _context = context;
    }

    /*************************************************************************
     * GPlaceSearchRequest
     *************************************************************************/

    @Override
    public String getSearchTerm()
    {
        return _search;
    }

    @Override
    public GLatLng getLocation()
    {
        return _location;
    }

    @Override
    public Object getContext()
    {
        return _context;
    }

    public String _search;
    public GLatLng _location;
    public Object _context;
}
