/*
 * Holds a place search as a search term, a location and an arbitrary context object, all set once
 * in the constructor and returned unchanged by the three getters, with no validation or null
 * checks.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.core.GLatLng;

class PlaceSearchRequest implements GPlaceSearchRequest
{
    public PlaceSearchRequest(String searchTerm, GLatLng loc, Object context)
    {
        _searchTerm = searchTerm;
        _location = loc;
        _context = context;
    }

    @Override
    public String getSearchTerm()
    {
        return _searchTerm;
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

    private String  _searchTerm;
    private GLatLng _location;
    private Object  _context;
}
