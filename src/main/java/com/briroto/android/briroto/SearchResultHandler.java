package com.briroto.android.briroto;

import android.os.Handler;

import com.briroto.android.core.GArray;

/**
 * mOwner's type follows the selector: 0 means FragmentCalendar and any other value Briroto.
 * Handler, builder and query are captured at construction and forwarded with the result code and
 * results. A mismatched owner fails only when a search completes.
 */
public final class SearchResultHandler implements PlaceSearchEngineManager.SearchListener {

    public final int mSelector;
    public final Object mOwner;
    public final Handler mHandler;
    public final TicketBuilder mBuilder;
    public final String mQuery;

    public SearchResultHandler(Object owner, Handler handler, TicketBuilder builder, String query, int selector) {
        mSelector = selector;
        mOwner = owner;
        mHandler = handler;
        mBuilder = builder;
        mQuery = query;
    }

    @Override
    public final void searchCompleted(int resultCode, GArray results) {
        int selector = mSelector;
        Object owner = mOwner;
        switch (selector) {
            case 0: {
                FragmentCalendar _this = (FragmentCalendar) owner;
                Handler handler = mHandler;
                TicketBuilder builder = mBuilder;
                String query = mQuery;
                FragmentCalendar.onDestinationSearchCompleted(_this, handler, builder, query, resultCode, results);
                return;
            }
            default: {
                Briroto _this = (Briroto) owner;
                Handler handler = mHandler;
                TicketBuilder builder = mBuilder;
                String query = mQuery;
                Briroto.onPlaceSearchCompleted(_this, handler, builder, query, resultCode, results);
                return;
            }
        }
    }
}
