/*
 * Lists the user's saved places, each with a name, first address line, and distance and bearing
 * from the best known location; a sign-in label row is added when the user is not verified.
 * refreshPlaces rebuilds the _places list, which the adapter shares, from the POI manager and then
 * adds that label row. It runs on resume and on POI manager events, and the listener is only
 * registered between onResumeEx and onPauseEx. An adapter data observer shows the empty text
 * without counting the label row. Tapping a place opens its details; the floating button opens
 * details for a new custom place.
 */
package com.briroto.android.briroto;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.Helpers;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.LinkedList;
import java.util.List;

public class FragmentPlaces extends GRecyclerViewFragment implements GEventListener {
	private List<PlacesItemViewModel> _places = new LinkedList<>();

	/**
	 * Adds an item with a null POI, which getViewType maps to the label row; refreshPlaces calls
	 * this after adding the POIs, so the label comes last.
	 */
	private void checkSignInStatus() {
		if (!G.get().isUserVerified()) {
			PlacesItemViewModel personRowItem = new PlacesItemViewModel(null);
			_places.add(personRowItem);
		}
	}

	public class PlacesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Same list object as the fragment's _places, so refreshPlaces changes are seen here
		 * directly.
		 */
		private List<PlacesItemViewModel> _places;

		public PlacesRecyclerAdapter(List<PlacesItemViewModel> places) {
			_places = places;
		}

		@Override
		public int getItemViewType(int position) {
			PlacesItemViewModel viewModel = _places.get(position);
			return PlacesItemViewModel.getViewTypeOf(viewModel);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == PlacesItemViewModel.VIEW_TYPE_PLACE) {
				return new PlacesItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_place, parent, false));
			} else if(viewType == PlacesItemViewModel.VIEW_TYPE_LABEL) {
				return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_not_signed_in_label, parent, false));
			}

			// getViewType produces only the two types handled above.
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PlacesItemViewModel item = _places.get(position);
			holder.itemView.setTag(item);

			if (holder instanceof PlacesItemViewHolder) {
				((PlacesItemViewHolder)holder).replaceView(item);
			} else if (holder instanceof LabelViewHolder) {
				((LabelViewHolder)holder).replaceView();
			}
		}

		@Override
		public int getItemCount() {
			return _places.size();
		}
	}

    public class PlacesItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	    private final TextView _name;
	    private final TextView _address;
	    private final TextView _distance;

        public PlacesItemViewHolder(View view) {
            super(view);

	        _name = view.findViewById(R.id.name);
	        _address = view.findViewById(R.id.address);
	        _distance = view.findViewById(R.id.distance);

	        view.setOnClickListener(this);
        }

        public void replaceView(PlacesItemViewModel viewModel) {
	        _name.setText(PlacesItemViewModel.getName(viewModel));
	        _address.setText(PlacesItemViewModel.getAddress(viewModel));
	        _distance.setText(PlacesItemViewModel.getDistanceAndBearing(viewModel));
        }

        @Override
        public void onClick(View view) {
			// Only place rows have this click listener, so the tagged item always carries a
			// non-null POI here.
			PlacesItemViewModel viewModel = (PlacesItemViewModel)view.getTag();
			GPoi poi = PlacesItemViewModel.getPoi(viewModel);
	        pushFragment(FragmentUserPoiDetails.newInstance(poi, poi.getLabel(), false));
        }
	}

	public class LabelViewHolder extends RecyclerView.ViewHolder {
		private final TextView _text;

		public LabelViewHolder(View view) {
			super(view);

			_text = view.findViewById(R.id.text);
		}

		public void replaceView() {
			_text.setText(R.string.places_not_signed_in);
		}
	}

	/**
	 * Every value is computed once in the constructor, so the distance shown reflects the location
	 * at the last refreshPlaces.
	 */
	public class PlacesItemViewModel {
		private static final int VIEW_TYPE_PLACE = 0;
		private static final int VIEW_TYPE_LABEL = 1;

		private GPoi _poi;
		private String _name;
		private String _address;
		private String _distanceAndBearing;
		private GLatLng _location;

		public PlacesItemViewModel(GPoi poi) {
			_poi = poi;

			if (null != poi) {
				// POIs labelled "home" or "work" show a localized name; every other POI shows its
				// own name.
				if (Helpers.safeEquals(poi.getLabel(), "home"))
					_name = G.getStr(R.string.home);
				else if (Helpers.safeEquals(poi.getLabel(), "work"))
					_name = G.getStr(R.string.work);
				else
					_name = poi.getName();

				GAddress address = poi.getAddress();

				// With no address, _address stays null.
				if (null != address)
					_address = address.getLine1();

				_location = poi.getLocation();
				// Must follow the assignment of _location, which calculateDistanceToLocation
				// reads.
				_distanceAndBearing = calculateDistanceToLocation();
			}
		}

		private String calculateDistanceToLocation() {
			final GLatLng bestLatLng = G.get().getBestLocation(null);
			// Without a usable best location the row shows an empty distance string.
			if (bestLatLng != null && bestLatLng.hasLocation()) {
				// Location.distanceBetween writes the distance in meters to results[0] and the
				// initial bearing in degrees to results[1]; a length of 2 does not ask for the
				// final bearing.
				float[] results = new float[2];
				Location.distanceBetween(bestLatLng.getLatitude(), bestLatLng.getLongitude(), _location.getLatitude(), _location.getLongitude(), results);
				StringBuilder sb = new StringBuilder();
				// The bearing is appended after a space, and only when a distance was written.
				if (!Float.isNaN(results[0])) {
					sb.append(Helpers.formatDistance(results[0], G.get().isMetric()));
					if (!Float.isNaN(results[1])) {
						sb.append(' ').append(Helpers.formatBearing(results[1], false));
					}
				}
				return sb.toString();
			}

			return "";
		}

		public static int getViewTypeOf(PlacesItemViewModel viewModel) {
			return viewModel.getViewType();
		}

		private int getViewType() {
			if (null == _poi)
				return VIEW_TYPE_LABEL;
			else
				return VIEW_TYPE_PLACE;
		}

		public static GPoi getPoi(PlacesItemViewModel viewModel) {
			return viewModel._poi;
		}

		public static String getName(PlacesItemViewModel viewModel) {
			return viewModel._name;
		}

		public static String getAddress(PlacesItemViewModel viewModel) {
			return viewModel._address;
		}

		public static String getDistanceAndBearing(PlacesItemViewModel viewModel) {
			return viewModel._distanceAndBearing;
		}
	}

	public static FragmentPlaces newInstance() {
		return new FragmentPlaces();
	}

	/**
	 * Rebuilds the list from scratch and notifies the adapter, which also fires the empty-text
	 * observer.
	 */
	private void refreshPlaces() {
		_places.clear();

		GArray<GPoi> pois = G.get().getBriroto().getPoiManager().getPois();

		for (GPoi poi : pois) {
			PlacesItemViewModel poiRowItem = new PlacesItemViewModel(poi);
			_places.add(poiRowItem);
		}

		checkSignInStatus();

		getRecyclerViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void eventsOccurred(GBriroto briroto, int type, int code, Object target) {
		// Refreshes only for event type 26 when any of the low four bits of code is set; example:
		// code 0x12 has low bits 0x2 and refreshes, while 0x10 does not.
		if (26 == type) {
			if ((code & 0xf) != 0)
				refreshPlaces();
		}
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.my_places);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_places, container, false);

		return view;
	}

	@Override
	public void onPauseEx() {
		super.onPauseEx();
		// Paired with addListener in onResumeEx, so events arrive only while the fragment is
		// resumed.
		G.get().getBriroto().getPoiManager().removeListener(this);
	}

	@Override
	public void onResumeEx() {
		super.onResumeEx();
		G.get().getBriroto().getPoiManager().addListener(this);
		// Refreshing on resume picks up changes made while the listener was removed.
		refreshPlaces();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setEmptyText(G.getStr(R.string.no_places_saved));
		setRecyclerViewLayoutManager(new LinearLayoutManager(getContext()));
		setRecyclerViewAdapter(new PlacesRecyclerAdapter(_places));

		getRecyclerViewAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				// The list holds one extra label row while the user is not signed in
				boolean isSignedIn = G.get().isUserVerified();
				// Example: a user who is not signed in and has no places has only the label row,
				// so the count is 1 and the empty text shows.
				showEmptyText(getRecyclerViewAdapter().getItemCount() == (isSignedIn ? 0 : 1));
			}
		});

		final FloatingActionButton fab = view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null POI with the label "custom" and true opens the details screen for
				// creating a new place.
				pushFragment(FragmentUserPoiDetails.newInstance(null, "custom", true));
			}
		});
	}

	@Override
	public boolean shouldShowUpButton() {
		return true;
	}
}
