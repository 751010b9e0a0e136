/*
 * Lists place search results in an AlertDialog with each one's distance and bearing from the
 * current location, and reports either the chosen result or that none was chosen. newInstance
 * stores the results and listener in a DialogViewModel in the current activity's ViewModelStore
 * under the class's default key, and clears the selection flag. onCreateDialog, updateLocation and
 * onDismiss each fetch that model through viewModelStoreOwner(). onCreateDialog turns the results
 * into ListItem rows and backs the adapter with the model's own list, so updateLocation changes
 * rows in place and eventsOccurred only has to notify the adapter.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Assert;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;

/**
 * List dialog of place search results that shows distance and bearing to each one. It listens to
 * Briroto events only between onStart and onStop.
 */
public class DialogSearchResults extends DialogBase implements GEventListener
{
    /**
     * One row: a search result plus its distance in metres and initial bearing in degrees, as
     * filled by Location.distanceBetween. NaN marks a value not yet known, and getView leaves it
     * out.
     */
    public static class ListItem
    {
        private GPlaceSearchResult _searchResult;
        private float _distance;
        private float _bearing;

        private ListItem(GPlaceSearchResult searchResult)
        {
            _searchResult = searchResult;
            _distance = Float.NaN;
            _bearing = Float.NaN;
        }
    }

    /**
     * An inner class, so getView can reach the fragment's activity for its layout inflater. It
     * inflates R.layout.destination_item itself instead of relying on a resource id passed to
     * super.
     */
    public class SearchResultsAdapter extends ArrayAdapter<ListItem>
    {
        public SearchResultsAdapter(Context context, List<ListItem> results)
        {
            super(context, 0, results);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // An out-of-range position gives a null item, and a fresh view is inflated for it
            // instead of reusing convertView.
            ListItem result = (position < 0 || position >= getCount()) ? null : getItem(position);

            View view = convertView;
            if (view == null || result == null)
            {
                view = getActivity().getLayoutInflater().inflate(R.layout.destination_item, parent, false);
            }

            if (result != null)
            {
                TextView text_name = view.findViewById(R.id.text_name);
                TextView text_address = view.findViewById(R.id.text_address);
                H.setText(text_name, Helpers.safeStr(result._searchResult.getName()));
                H.setText(text_address, Helpers.safeStr(result._searchResult.getAddress()));
            }

            // The bearing is appended only when a distance exists, giving the formatted distance,
            // a space, then the formatted bearing; a row whose result has no location keeps both
            // values NaN and shows no distance line.
            String distance = null;
            if (!Float.isNaN(result._distance))
            {
                distance = Helpers.formatDistance(result._distance, G.get().isMetric());
                if (!Float.isNaN(result._bearing))
                {
                    distance += " " + Helpers.formatBearing(result._bearing, false);
                }
            }

            TextView text_distance = view.findViewById(R.id.text_distance);
            // GONE rather than INVISIBLE, so rows without a distance collapse; the text is cleared
            // too because the view may be recycled from a row that had one.
            if (!Helpers.isEmpty(distance))
            {
                H.setText(text_distance, Helpers.safeStr(distance));
                H.setVisibility(text_distance, View.VISIBLE);
            }
            else
            {
                H.setText(text_distance, "");
                H.setVisibility(text_distance, View.GONE);
            }

            return view;
        }
    }

    /**
     * onSearchResultSelected follows an item click; onSearchResultNotSelected follows a dismissal
     * with no valid click before it.
     */
    public interface DialogSearchResultsListener {
        void onSearchResultSelected(GPlaceSearchResult result);
        void onSearchResultNotSelected();
    }

    public static class DialogViewModel extends ViewModel {
        /**
         * Input as passed to newInstance, which may be null; onCreateDialog then builds an empty
         * list.
         */
        private GArray<GPlaceSearchResult> _searchResults;
        /**
         * Rebuilt from _searchResults on every onCreateDialog and shared with the adapter, so
         * updating the items in place updates what the list shows, and every rebuild starts the
         * distances at NaN again.
         */
        private ArrayList<ListItem> _listItems;
        /**
         * Set by an item click and read in onDismiss; newInstance resets it because the model
         * outlives each dialog in the activity's store.
         */
        private boolean _didSelect;
        private DialogSearchResultsListener _listener;

        public void setSearchResults(GArray<GPlaceSearchResult> searchResults) {
            _searchResults = searchResults;
        }

        public void setListener(DialogSearchResultsListener listener) {
            _listener = listener;
        }

        public void onSearchResultSelected(GPlaceSearchResult result) {
            if (null != _listener) {
                _listener.onSearchResultSelected(result);
            }
        }

        public void onSearchResultNotSelected() {
            if (null!= _listener) {
                _listener.onSearchResultNotSelected();
            }
        }
    }


    /**
     * Reuses the activity-scoped model, so a new call replaces the results and listener of any
     * earlier dialog whose onCreateDialog has not run yet.
     */
    public static DialogSearchResults newInstance(GArray<GPlaceSearchResult> searchResults, DialogSearchResultsListener listener)
    {
        DialogSearchResults frag = new DialogSearchResults();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        // Shared view model, stored under the default key of its class
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null)
        {
            DialogViewModel model = (DialogViewModel)viewModelProvider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            model.setSearchResults(searchResults);
            model.setListener(listener);
            // Clears the flag left by the previous dialog that used this same model.
            model._didSelect = false;
            return frag;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel model = (DialogViewModel)viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        // count is fixed here and gives the click listener its bounds check; with null results the
        // list is empty and every click index is rejected.
        final int count = (model._searchResults != null) ? model._searchResults.length() : 0;
        model._listItems = new ArrayList<ListItem>(count);

        for (GPlaceSearchResult result : Helpers.emptyIfNull(model._searchResults))
        {
            model._listItems.add(new ListItem(result));
        }

        // Distances are filled before the adapter is built, so the first display already shows
        // them when a location is available.
        updateLocation();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_search_results_title);

        final SearchResultsAdapter adapter = new SearchResultsAdapter(getActivity(), model._listItems);

        DialogInterface.OnClickListener click_listener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int index)
            {
                // An out-of-range index is ignored, so no flag is set and onDismiss later reports
                // no selection.
                ListItem selected = (index < 0) || (index >= count) ? null : adapter.getItem(index);
                if (null != selected)
                {
                    // The flag is set before the callback, and AlertDialog dismisses itself after
                    // an adapter item click, so onDismiss sees it and does not also report no
                    // selection.
                    model._didSelect = true;
                    model.onSearchResultSelected(selected._searchResult);
                }
            }
        };

        AlertDialog.Builder params = builder;
        params.setAdapter(adapter, click_listener);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // The model is fetched again instead of kept in a field, so this reaches the same store
        // entry as onCreateDialog.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        DialogViewModel model = (DialogViewModel)viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        if (!model._didSelect)
        {
            model.onSearchResultNotSelected();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        G.get().getBriroto().addListener(this);
    }

    @Override
    public void onStop()
    {
        G.get().getBriroto().removeListener(this);

        super.onStop();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int subtype, Object object)
    {
        // Only events of type 1 whose subtype has bit 0x100 clear cause a refresh; all other
        // events are ignored.
        if (1 == type && 0 == (subtype & 0x100))
        {
            updateLocation();
            // The list view's adapter is the SearchResultsAdapter set in onCreateDialog; notifying
            // it redraws the rows with the distances just written into the shared items.
            SearchResultsAdapter adapter = (SearchResultsAdapter)((AlertDialog)getDialog()).getListView().getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes distance and bearing into each row whose result has a location. It does nothing when
     * there is no location manager or no own location, and rows without a location keep their
     * earlier values, which are NaN at first.
     */
    private void updateLocation()
    {
        GLocationManager loc_manager = G.get().getBriroto().getLocationManager();
        GLatLng my_coord = (null != loc_manager) ? loc_manager.getLocation() : null;

        if ((my_coord != null) && my_coord.hasLocation())
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
            String className = modelClass.getQualifiedName();
            if (className == null)
            {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            DialogViewModel model = (DialogViewModel)viewModelProvider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            for (ListItem list_item : Helpers.emptyIfNull(model._listItems))
            {
                GLatLng coord = list_item._searchResult.getLocation();
                if ((coord != null) && coord.hasLocation())
                {
                    // Two slots make distanceBetween return the bearing in results[1] as well as
                    // the distance in results[0]; a one-element array would return only the
                    // distance.
                    float[] results = new float[2];
                    Location.distanceBetween(my_coord.getLatitude()
                        , my_coord.getLongitude()
                        , coord.getLatitude()
                        , coord.getLongitude()
                        , results);
                    list_item._distance = results[0];
                    list_item._bearing = results[1];
                }
            }
        }
    }
}
