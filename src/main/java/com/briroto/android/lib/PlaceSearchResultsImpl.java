/*
 * Pairs a place search's result array with the request that produced it, and returns both through
 * the GPlaceSearchResults getters.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.api.GPlaceSearchResults;
import com.briroto.android.core.GArray;

/**
 * PlaceSearchResultsImpl class holds the results of a place search together with its request.
 */
public class PlaceSearchResultsImpl implements GPlaceSearchResults
{
    public PlaceSearchResultsImpl(GArray<GPlaceSearchResult> results, GPlaceSearchRequest request)
    {
        // Both references are stored as given, with no copy, so later changes to the array are
        // visible through getResults.
        _results = results;
        _request = request;
    }

    // GPlaceSearchResults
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
    // End GPlaceSearchResults

    public GArray<GPlaceSearchResult> _results;
    public GPlaceSearchRequest _request;
}
