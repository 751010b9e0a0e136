/*
 * Pairs an array of place search results with a search request, both stored by reference in the
 * constructor and returned as they are by the getters, with no null checks.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.api.GPlaceSearchResults;
import com.briroto.android.core.GArray;

class PlaceSearchResults implements GPlaceSearchResults
{
    public PlaceSearchResults(GArray<GPlaceSearchResult> results, GPlaceSearchRequest request)
    {
        _results = results;
        _request = request;
    }

    @Override
    public GArray<GPlaceSearchResult> getResults()
    {
        return _results;
    }

    @Override
    public GPlaceSearchRequest getRequest()
    {
        return _request;
    }

    private GArray<GPlaceSearchResult> _results;
    private GPlaceSearchRequest _request;
}
