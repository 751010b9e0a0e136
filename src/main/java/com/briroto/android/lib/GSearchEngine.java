/*
 * Defines a place and contact search service that also receives events. The GCommon handle
 * returned by search is what cancel and completed take to identify the same request.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * Interface representing a contact/place search engine.
 * @hide
 */
public interface GSearchEngine extends GEventSink
{
    public GCommon search(String filter, GLatLng bias);

    public void cancel(GCommon id);

    public void completed(GCommon id, GArray<GSearchResult> results);

    public void stop();

    public void start(GBrirotoPrivate briroto);
}
