/*
 * Runs place searches on the app's place search engine, keeping at most one queued and one active
 * request. startSearch replaces any queued request, aborting its listener, then either posts this
 * Runnable on the Handler for the delay or starts at once; run and skipDelay move the queued
 * request to active and call the engine. The engine's completion event, received through
 * eventsOccurred, is passed to the active listener with a mapped status. Each listener reference
 * is cleared right after its callback, so one search reports to it once.
 */
package com.briroto.android.briroto;

import android.os.Handler;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlaceSearchEngine;
import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.api.GPlaceSearchResults;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

public class PlaceSearchEngineManager implements GEventListener, Runnable
{
    public static final int SEARCH_UNKNOWN   = 0;
    public static final int SEARCH_SUCCEEDED = 1;
    public static final int SEARCH_FAILED    = 2;
    public static final int SEARCH_ABORTED   = 3;

    public interface SearchListener
    {
        void searchCompleted(int status, GArray<GPlaceSearchResult> results);
    }

    /**
     * Built with no Looper argument, the Handler runs delayed searches on the thread that created
     * this manager.
     */
    private Handler _handler = new Handler();

    private GPlaceSearchEngine _placeSearchEngine;

    private SearchListener _activeListener;
    private SearchListener _queuedListener;
    private String _queuedConstraint;

    public void abort()
    {
        _handler.removeCallbacks(this);
        abortActive();
        abortQueue();
    }

    private void abortActive()
    {
        if (_activeListener != null)
        {
            _activeListener.searchCompleted(SEARCH_ABORTED, null);
        }
        _activeListener = null;
    }

    private void abortQueue()
    {
        if (_queuedListener != null)
        {
            _queuedListener.searchCompleted(SEARCH_ABORTED, null);
        }
        _queuedListener = null;
        _queuedConstraint = null;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int event_type, int detail, Object extra)
    {
        switch (event_type)
        {
            // place search completed
            case 16:
            {
                if (_activeListener != null)
                {
                    if (extra instanceof GPlaceSearchResults)
                    {
                        // detail 1 maps to SEARCH_SUCCEEDED, 2 to SEARCH_FAILED, and any other
                        // value stays SEARCH_UNKNOWN while the results are still passed on.
                        int status = SEARCH_UNKNOWN;
                        if (1 == detail)
                        {
                            status = SEARCH_SUCCEEDED;
                        }
                        else if (2 == detail)
                        {
                            status = SEARCH_FAILED;
                        }
                        _activeListener.searchCompleted(status, ((GPlaceSearchResults)extra).getResults());
                    }
                    else
                    {
                        // A completion without a results object counts as failure with null
                        // results.
                        _activeListener.searchCompleted(SEARCH_FAILED, null);
                    }
                    _activeListener = null;
                }
                break;
            }
        }
    }

    /**
     * Only an issued request counts; a search still waiting out its delay doesn't.
     */
    public boolean isRunning()
    {
        return (_activeListener != null);
    }

    public void run()
    {
        startSearchInternal();
    }

    public void skipDelay()
    {
        _handler.removeCallbacks(this);
        startSearchInternal();
    }

    public boolean start()
    {
        // The engine is fetched and this manager registered as its listener once, until stop
        // clears it.
        if (_placeSearchEngine == null)
        {
            _placeSearchEngine = G.get().getBriroto().getPlaceSearchEngine();
            if (_placeSearchEngine != null)
            {
                _placeSearchEngine.addListener(this);
            }
        }
        return (_placeSearchEngine != null);
    }

    public boolean startSearch(String constraint, int delay, SearchListener listener)
    {
        boolean success = false;

        if (!Helpers.isEmpty(constraint) && (listener != null))
        {
            if (start())
            {
                abortQueue();
                _queuedConstraint = constraint;
                _queuedListener = listener;
                // With delay 300 the search starts after 300 ms; a newer startSearch in that time
                // replaces the queued one, whose listener gets SEARCH_ABORTED.
                if (delay > 0)
                {
                    // success here only means the callback was posted, not that the search began.
                    success = _handler.postDelayed(this, delay);
                }
                else
                {
                    success = startSearchInternal();
                }
            }
        }

        return success;
    }

    public void stop()
    {
        abort();
        if (_placeSearchEngine != null)
        {
            _placeSearchEngine.removeListener(this);
            _placeSearchEngine = null;
        }
    }

    private boolean startSearchInternal()
    {
        boolean success = false;

        if (!Helpers.isEmpty(_queuedConstraint) && (_queuedListener != null))
        {
            // A newer search supersedes the running one, whose listener is told SEARCH_ABORTED.
            abortActive();
            start();
            _activeListener = _queuedListener;
            GPlaceSearchRequest request = _placeSearchEngine.search(_queuedConstraint, G.get().getBestLocation(null), null);
            _queuedListener = null;
            _queuedConstraint = null;
            if (request != null)
            {
                success = true;
            }
            else
            {
                // No request object means the engine didn't start the search, so the listener gets
                // SEARCH_FAILED at once.
                _activeListener.searchCompleted(SEARCH_FAILED, null);
                _activeListener = null;
            }
        }

        return success;
    }
}
