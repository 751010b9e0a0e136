package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchResults;
import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchEngine;

public interface GPlaceSearchEnginePrivate extends GPlaceSearchEngine
{
    public void completed(GPlaceSearchResults results);
    public void failed(GPlaceSearchRequest request);
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
