/*
 * Shows a dialog that lists place search results, each with its distance and bearing from the
 * current location, and reports which one the user picks. newInstance wraps the results and
 * listener in Data attached to the fragment. onCreateDialog builds one ListItem per result into
 * Data._listItems, fills in distances, and backs the AlertDialog list with SearchResultsAdapter.
 * From onStart to onStop the dialog is registered as an event listener and, on matching events,
 * recomputes distances and redraws the list. A tap goes through the adapter's onItemClick, which
 * records the pick, reports it and dismisses; onDismiss reports onSearchResultNotSelected when no
 * pick was recorded, so a dialog closed without a choice is reported too.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////
//
// DialogSearchResults
//
///////////////////////////////////////////////////////////////////////////////

/**
 * Dialog box for selecting a search result from a list of places.
 */
public class DialogSearchResults
    extends DialogBase
    implements GEventListener
{
///////////////////////////////////////////////////////////////////////////////
// Newables
///////////////////////////////////////////////////////////////////////////////

    /**
     * Creates the dialog instance.
     *
     * @param searchResults search results to display in the dialog
     * @param listener listener for notifying about selections, etc
     */
    public static DialogSearchResults newInstance(GArray<GPlaceSearchResult> searchResults,
                                                  DialogSearchResultsListener listener)
    {
        DialogSearchResults dialog = new DialogSearchResults();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(searchResults, listener));
        dialog.setArguments(args);
        return dialog;
    }

    ///////////////////////////////////////////////////////////////////////////////
// Implementation
///////////////////////////////////////////////////////////////////////////////

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Data data = getFragmentObject(Data.class);
        if (null == data)
        {
            return null;
        }

        // Create local list items
        int count = (null == data._searchResults) ? 0 : data._searchResults.length();
        // The count only sizes the list. Null results give an empty list and a dialog with no
        // rows.
        data._listItems = new ArrayList<ListItem>(count);
        for (GPlaceSearchResult searchResult : Helpers.emptyIfNull(data._searchResults))
        {
            data._listItems.add(new ListItem(searchResult));
        }

        // Seed distances
        updateLocation();

        // Set up the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search_results);
        // The adapter keeps this dialog so it can reach the activity for inflating rows and Data
        // for reporting the pick.
        final SearchResultsAdapter adapter = new SearchResultsAdapter(this, getActivity(), data._listItems);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog owns the list's click listener, so forward the selection
                adapter.onItemClick(null, null, which, which);
            }
        });

        // Done
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration is paired with removal in onStop, so events reach this dialog only while it
        // is started.
        G.get().getBriroto().addListener(this);
    }

    @Override
    public void onStop()
    {
        G.get().getBriroto().removeListener(this);
        super.onStop();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        // Recalculate distances and refresh the list
        if (1 == listener)
        {
            if ((0x400 & events) == 0)
            {
                // Recomputing writes new values into the same ListItem objects the adapter holds,
                // so notifyDataSetChanged alone is enough for the rows to show them.
                updateLocation();

                // Update list view
                AlertDialog dialog = (AlertDialog)getDialog();
                ListView view = dialog.getListView();
                SearchResultsAdapter adapter = (SearchResultsAdapter)view.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // If there any callers waiting for the result, but no result has been
        // provided, call the not found method.
        Data data = getFragmentObject(Data.class);
        // _didSelect is set only by onItemClick, so this fires when the dialog closes by cancel, a
        // tap outside, or a click on an out-of-range position.
        if ((null != data) && (!data._didSelect) && (null != data._listener))
        {
            data._listener.onSearchResultNotSelected();
        }
    }

///////////////////////////////////////////////////////////////////////////////
// Private Methods
///////////////////////////////////////////////////////////////////////////////

    private void updateLocation()
    {
        // Calculate distance from current location to all destinations
        Data data = getFragmentObject(Data.class);
        // Location.distanceBetween puts the distance in meters into results[0] and the initial
        // bearing in degrees into results[1]. Items with no usable position keep their earlier
        // values, NaN at first. If the current location is unknown, nothing changes, so values
        // from an earlier run stay on screen.
        if (null != data)
        {
            GLocationManager locationManager = G.get().getBriroto().getLocationManager();
            GLocation location = (null != locationManager) ? locationManager.getLocation() : null;
            if ((null != location) && (location.hasLocation()))
            {
                for (DialogSearchResults.ListItem item : Helpers.emptyIfNull(data._listItems))
                {
                    GLatLng latLng = item._searchResult.getLocation();
                    if ((null != latLng) && (latLng.hasLocation()))
                    {
                        float[] results = new float[2];
                        Location.distanceBetween(
                            location.getLatitude(),
                            location.getLongitude(),
                            latLng.getLatitude(),
                            latLng.getLongitude(),
                            results);
                        item._distance = results[0];
                        item._bearing = results[1];
                    }
                }
            }
        }
    }

///////////////////////////////////////////////////////////////////////////////
// Inner Classes
///////////////////////////////////////////////////////////////////////////////

    static class ListItem
    {
        ListItem(GPlaceSearchResult searchResult)
        {
            _searchResult = searchResult;
        }

        GPlaceSearchResult _searchResult;
        /**
         * NaN marks an unknown value; getView hides the distance line when the distance is NaN and
         * leaves out the bearing when only that is NaN.
         */
        float _distance = Float.NaN;
        float _bearing = Float.NaN;
    }

    /**
     * Adapter for a list of search results.
     */
    class SearchResultsAdapter
        extends ArrayAdapter<DialogSearchResults.ListItem>
        implements AdapterView.OnItemClickListener
    {
        /**
         * The owning dialog, used for the activity, for Data and for dismissing after a click.
         */
        final DialogSearchResults results;

        public SearchResultsAdapter(DialogSearchResults results, Context context, List<ListItem> items)
        {
            // A resource id of 0 is passed because getView inflates its own row layout instead of
            // relying on ArrayAdapter's default view.
            super(context, 0, items);

            this.results = results;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A position outside 0..getCount()-1 yields no item, and a fresh row is inflated
            // instead of reusing convertView.
            DialogSearchResults.ListItem item = ((position >= 0) && (position < getCount())) ? getItem(position) : null;

            // Reuse current view
            View view = convertView;

            // Check if an existing view is being reused, otherwise inflate the view
            if ((view == null) || (item == null))
            {
                // Create new view
                view = results.getActivity().getLayoutInflater().inflate(R.layout.dialog_search_results_item, parent, false);
            }

            // Set name and address
            if (null != item)
            {
                TextView nameView = (TextView)view.findViewById(R.id.name);
                TextView addressView = (TextView)view.findViewById(R.id.address);
                H.setText(nameView, Helpers.safeStr(item._searchResult.getName()));
                H.setText(addressView, Helpers.safeStr(item._searchResult.getAddress()));
            }

            // Set distance
            String distance = null;
            // For a distance of 1200 and a bearing of 45, the text is the formatted distance, a
            // space, then the formatted bearing. A NaN bearing leaves only the distance.
            if (!Float.isNaN(item._distance))
            {
                distance = Helpers.formatDistance(item._distance, G.get().isMetric());
                if (!Float.isNaN(item._bearing))
                {
                    distance += " " + Helpers.formatBearing(item._bearing, false);
                }
            }
            TextView distanceView = (TextView)view.findViewById(R.id.distance);
            // An empty text collapses the view with GONE, and clearing it keeps a reused row from
            // showing an older item's distance.
            if (!Helpers.isEmpty(distance))
            {
                H.setText(distanceView, Helpers.safeStr(distance));
                H.setVisibility(distanceView, View.VISIBLE);
            }
            else
            {
                H.setText(distanceView, "");
                H.setVisibility(distanceView, View.GONE);
            }

            // Done
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Data data = results.getFragmentObject(Data.class);
            if (data == null)
            {
                // Without Data the click is dropped and the dialog stays open.
                return;
            }

            // Get the item, and notify the callback
            DialogSearchResults.ListItem item = ((position >= 0) && (position < getCount())) ? getItem(position) : null;
            if (null != item)
            {
                // The flag is set before the listener runs, so the onDismiss that follows
                // results.dismiss() does not also report onSearchResultNotSelected.
                data._didSelect = true;
                if (null != data._listener)
                {
                    data._listener.onSearchResultSelected(item._searchResult);
                }
            }

            // We're done
            results.dismiss();
        }
    }

///////////////////////////////////////////////////////////////////////////////
// Inner Types
///////////////////////////////////////////////////////////////////////////////

    /**
     * Convey data that needs to be persisted across rotations and activity states
     */
    public static class Data
    {
        public Data(GArray<GPlaceSearchResult> searchResults,
                    DialogSearchResultsListener listener)
        {
            _searchResults = searchResults;
            _listener = listener;
        }

        /**
         * The list is rebuilt on each onCreateDialog, so distances are recalculated rather than
         * restored. The adapter is built on this same list, which is why updateLocation's writes
         * show up after notifyDataSetChanged.
         */
        ArrayList<ListItem> _listItems;
        GArray<GPlaceSearchResult> _searchResults;
        DialogSearchResultsListener _listener;
        /**
         * Set once a valid row is clicked and never cleared, so onDismiss skips the not-selected
         * callback.
         */
        boolean _didSelect;
    }

    /**
     * Listener interface.
     */
    public static interface DialogSearchResultsListener
    {
        /**
         * Invoked once a result is selected.
         *
         * @param searchResult selected place
         */
        void onSearchResultSelected(GPlaceSearchResult searchResult);

        /**
         * Invoked if no results are selected.
         */
        void onSearchResultNotSelected();
    }
}
