package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchResults;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

/**
 * Implementation of a place search engine component.
 */
public class PlaceSearchEngine implements GPlaceSearchEnginePrivate
{
    /**
     * Maximum allowed distance between the center of the search range cached by
     * the search engine and the specified map location.
     */
    private static final double MAX_LOCATION_DIFFERENCE = 240.0;

    /**
     * Maximum number of cached search results supported by the search engine.
     */
    private static final int SEARCH_CACHE_SIZE = 10;


    /**
     * briroto, jobQueue and cache are null until start() and again after stop().
     */
    public GBrirotoPrivate    briroto;
	public CommonSink         sink;
    public GJobQueue          jobQueue;
    public GPlaceSearchRequest pendingRequest;
    /**
     * Holds up to SEARCH_CACHE_SIZE results, keyed by the trimmed search term.
     */
    public GMemoryCache cache;


    /**
     * Constructs the place search engine.
     */
    public PlaceSearchEngine()
    {
        jobQueue = null;
        // The sink exists from construction, so listeners can be added before start(). stop()
        // removes them all.
        sink = new CommonSink(Helpers.staticString("SearchEngine"));
    }


    /**
     * Indicates that the place search request has completed and the specified results are available.
     */
    public void completed(GPlaceSearchResults results)
    {
        // Get the request that these results were retrieved for and make sure that this is still the
        // pending request. If it is then we can notify any listeners. Otherwise we're no longer
        // interested in these results.
        GPlaceSearchRequest request = results.getRequest();
        // Compared by identity, so results for a superseded request are neither cached nor
        // reported.
        if (request == pendingRequest)
        {
            // Note that the pending request is no longer being serviced.
            pendingRequest = null;
            // After stop() briroto is null, so late results are neither cached nor reported.
            if (briroto != null)
            {
                // Update the cache with the new results.
                storeResults(results);

                // Notify anyone who is listening that new search results are available.
                eventsOccurred(briroto, 16, 1, results);
            }
        }
    }


    /**
     * Handles an error event that was raised by a contained/child object.
     */
    public void failed(GPlaceSearchRequest request)
    {
        // Indicate a search failure has occurred only if the search failed for the current request.
        if (request == pendingRequest)
        {
            // Note that the pending request is no longer being serviced.
            pendingRequest = null;
            // Failure is reported with code 2 and the failed request as info. A failure for a
            // superseded request is ignored.
            if (briroto != null)
            {
                // Let anyone who is listening know that a search failure has occurred.
                eventsOccurred(briroto, 16, 2, request);
            }
        }
    }


    /**
     * Forwards to the event sink.
     */
    public Object getContext(long id)
    {
        return sink.getContext(id);
    }


    /**
     * Forwards to the event sink.
     */
    public boolean hasContext(long id)
    {
        return sink.hasContext(id);
    }


    /**
     * Forwards to the event sink.
     */
    public void associateContext(long id, Object context)
    {
        sink.associateContext(id, context);
    }


    /**
     * Forwards to the event sink.
     */
    public void clearContext(long id)
    {
        sink.clearContext(id);
    }


    /**
     * Forwards to the event sink.
     */
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }


    /**
     * Forwards to the event sink.
     */
    public void deriveContext(GEventSink sink)
    {
        this.sink.deriveContext(sink);
    }


    /**
     * Adds an event listener to the sink.
     */
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }


    /**
     * Removes an event listener from the sink.
     */
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }


    /**
     * Returns a list of all registered event listeners.
     */
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }


    /**
     * Raises a new event for listeners, if any, to receive.
     */
    public void eventsOccurred(GBriroto briroto, int type, int code, Object info)
    {
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, info);
    }


    /**
     * Begins the process of searching for places of interest that match the specified search term which are
     * located near within a certain range of the specified location.
     */
    public GPlaceSearchRequest search(String searchTerm, GLatLng location, Object context)
    {
        // Check that we are running and that we have a valid access token
        GPlaceSearchRequest request = null;
        // Returns null when the engine or Briroto is not started or there is no access token. It
        // also returns null when the term is empty after trimming or repeats the pending term.
        if (briroto != null && briroto.isStarted() &&
            !Helpers.isEmpty(briroto.getServerPost().getAccessToken()))
        {
            // Validate the search term and make sure it is valid before proceeding.
            searchTerm = trimSearchTerm(searchTerm);
            if (null != searchTerm)
            {
                // Check if we already have an existing request
                if (pendingRequest != null)
                {
                    // If the search term is the same as the current request, just bail
                    // Otherwise, we abandon this request
                    if (searchTerm.equals(pendingRequest.getSearchTerm()))
                    {
                        // A repeat of the pending term returns null and keeps the old request,
                        // even if the location differs. A different term replaces pendingRequest,
                        // and the old job's results then fail the identity check in completed().
                        return null;
                    }
                    else
                    {
                        // Drop the old request
                        pendingRequest = null;
                    }
                }

                // Create and initialize a new search request.
                pendingRequest = new PlaceSearchRequestImpl(searchTerm, location, context);

                // Check to see if the specified search term exists in the search term cache and is located
                // near the specified location. If it is then we're going to take the results that were
                // cached with that search term. Otherwise we're going to queue a job to get the results.
                GPlaceSearchResults cachedResults = findCachedResults(searchTerm, location);
                // A cache hit is still delivered through the handler, so the caller receives the
                // request before completed() runs for it.
                if (cachedResults != null)
                {
                    // Copy the cached results to the pending request.
                    PlaceSearchResultsImpl impl = new PlaceSearchResultsImpl(cachedResults.getResults(), pendingRequest);

                    // Schedule a callback to deliver the cached results.
                    GHandler handler = briroto.getHandler();
                    TaskRunnable callback = new TaskRunnable(3);
                    callback._target = Helpers.wrapThis(this);
                    callback._parameters = impl;
                    handler.post(callback);
                }
                else
                {
                    // We didn't find the results in the cache so pick the job based on the places provider.
                    GPrimitive pp = briroto.getConfig().getPlacesProvider();
                    // PlaceSearchJob is used only when the places provider has src 1 and its data
                    // holds an api_key. Otherwise the autocomplete job runs with the platform
                    // language.
                    if (pp != null && (int)pp.getLong(Helpers.staticString("src")) == 1 &&
                        pp.get(Helpers.staticString("data")).hasKey(Helpers.staticString("api_key")))
                    {
                        jobQueue.addJob(new PlaceSearchJob(briroto, Helpers.wrapThis(this), pendingRequest, pp));
                    }
                    else
                    {
                        String language = Platform.getLanguage();
                        jobQueue.addJob(new PlaceAutocompleteJob(briroto, Helpers.wrapThis(this), pendingRequest, language));
                    }
                }
                // Both the cached and the queued paths return the new pending request.
                request = pendingRequest;
            }
        }
        return request;
    }


    /**
     * Starts the place search engine, which enables the use of web services that support
     * generating contextual place objects nearby the current position.
     */
    public void start(GBrirotoPrivate briroto)
    {
        // Initialize the place search engine.
        this.briroto = briroto;

        // Set up the memory cache
        cache = new LruMemoryCache(SEARCH_CACHE_SIZE, 16);

        // Set up our job queue and start it running.
        jobQueue = new ThreadPoolJobQueue(briroto.getHandler());
        jobQueue.start(1);
    }


    /**
     * Stops the place search engine, which disables the use of web services that support
     * generating contextual place objects nearby the current position. Any pending request
     * will be aborted.
     */
    public void stop()
    {
        // Stop any outstanding jobs (err on shutdown side)
        jobQueue.stop(StaticConfig.canAbortNetworkRequest());

        // Remove our listeners.
        sink.removeAllListeners();

        // Remove any persistent state.
        pendingRequest = null;
        // Clearing briroto makes later search() calls return null and late completions be
        // discarded.
        cache = null;
        jobQueue = null;
        briroto = null;
    }


    /**
     * Validates the specified search term and ensures that it is valid.
     */
    public final String trimSearchTerm(String searchTerm)
    {
        // Null or empty input gives null. Otherwise surrounding whitespace is removed, e.g. "
        // pizza " becomes "pizza".
        if (!Helpers.isEmpty(searchTerm))
        {
            // Trim the specified search term.
            searchTerm = searchTerm.trim();

            // If the length is still greater than 0, then we can save this in the
            // results and proceed.  Otherwise we just leave it at null.
            if (searchTerm != null &&
            	searchTerm.length() == 0)
            {
            	// A term made only of whitespace also becomes null, so search() rejects it.
            	searchTerm = null;
            }
        }
        else
        {
            searchTerm = null;
        }

        return searchTerm;
    }


    /**
     * Attempts to find the cached search results which were returned for the specified search term
     * and location.
     */
    public final GPlaceSearchResults findCachedResults(String searchTerm, GLatLng location)
    {
        // Look up the cached search results for the search term.
        boolean inRange = false;
        // The lookup uses the trimmed term as stored by storeResults().
        GPlaceSearchResults match = (GPlaceSearchResults)cache.extract(searchTerm);
        if (match != null)
        {
            // Check to see if the specified location is located within an acceptable range
            // of the search result's search range.
            GLatLng searchLocation = match.getRequest().getLocation();
            double distance = Location.distance(location.getLatitude(), location.getLongitude(), searchLocation.getLatitude(), searchLocation.getLongitude());
            // The bound is inclusive: a distance of exactly MAX_LOCATION_DIFFERENCE still counts
            // as a match.
            if (distance <= MAX_LOCATION_DIFFERENCE)
            {
                // We found a match.
                inRange = true;
            }
        }

        // Return the cache entry if it's in range. Otherwise don't return anything.
        return inRange ? match : null;
    }

    /**
     * Stores the results of a search so we can reuse them later.
     */
    public final void storeResults(GPlaceSearchResults results)
    {
        // Grab the request that generated these results
        GPlaceSearchRequest request = results.getRequest();

        // Assume we will cache the original results
        GPlaceSearchResults cached = results;

        // Check if the request has a context.  If there is,
        // we actually need to copy the results without the request context.
        if (request.getContext() != null)
        {
            // The cached copy drops the caller's context. On reuse, search() wraps the results
            // with the new pending request, so the new caller's context applies.
            PlaceSearchRequestImpl clean = new PlaceSearchRequestImpl(request.getSearchTerm(), request.getLocation(), null);
            cached = new PlaceSearchResultsImpl(results.getResults(), clean);
        }

        // Store results in the cache
        cache.cache(request.getSearchTerm(), cached);
    }
}
