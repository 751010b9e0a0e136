/*
 * Lets the user choose a destination for a ticket being built, either from a filterable list of
 * places or on a map, and writes the choice into the TicketBuilder held by a shared
 * FragmentViewModel. Typing in the search field calls performSearch, which rebuilds the active,
 * current-location, saved, card, recent and online-search lists; setResults flattens them into
 * sectioned ListItems that DestinationsAdapter shows and buildOverlay mirrors as map places. A tap
 * in the list, a tap on the map or a dropped pin all go through setSelected, which updates the
 * builder's destination, the tray, the rows and the overlay. newInstance must fill the view model
 * before the view is created, because onCreateView returns no view without a TicketBuilder. On
 * pause the tray's name is written back and an analytics event records how the destination was
 * chosen.
 */
package com.briroto.android.briroto;

import android.Manifest;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.controls.map.glympsemap.BrirotoMapFragment;
import com.briroto.android.controls.map.glympsemap.OnMapAvailableListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.controls.BusyImage;
import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogSearchResults;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GPlacesManager;
import com.briroto.android.lib.Location;
import com.briroto.android.map.GMapLayerConversation;
import com.briroto.android.map.GMapLayerPlaces;
import com.briroto.android.map.GMapLayerPlacesListener;
import com.briroto.android.map.GMapManager;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapFactory;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Takes events from three places: the app-wide event stream (GEventListener), the choice among
 * several geocoding results (DialogSearchResults), and taps and dropped pins on the map's places
 * layer (GMapLayerPlacesListener).
 */
public class FragmentDestination extends GFragment
		implements GEventListener, DialogSearchResults.DialogSearchResultsListener, GMapLayerPlacesListener
{

	/**
	 * Opens the picker with no title, not as a request and with no current location; the null
	 * title later makes getTitle fall back to the default string resource.
	 */
	public static FragmentDestination newInstance(TicketBuilder ticketBuilder)
	{
		return newInstance(ticketBuilder, null, false, null);
	}

	public static FragmentDestination newInstance(TicketBuilder ticketBuilder, String title, boolean isRequest)
	{
		return newInstance(ticketBuilder, title, isRequest, null);
	}

	/**
	 * Puts every argument into a FragmentViewModel instead of a Bundle. The fragment reads them
	 * back through lookups keyed by viewModelStoreOwner(), so it sees these values only when that
	 * owner resolves to the same store as the activity used here. Returns null only when the model
	 * class has no qualified name.
	 */
	public static FragmentDestination newInstance(TicketBuilder ticketBuilder, String title, boolean isRequest, GPlace currentLocation)
	{
		FragmentDestination f = new FragmentDestination();
		GActivity activity = BrirotoUtils.requireCurrentActivity();
		// Scoped to the current activity, so the model outlives this fragment instance and is
		// found again by any lookup on the same store with the same key.
		ViewModelProvider resolver = new ViewModelProvider(activity);
		// The provider is asked with a KClass here, and the class's qualified name forms the key
		// under which the model is stored.
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return null;
		}
		// This key has the same form as the default key androidx's ViewModelProvider builds for a
		// class, so the call returns the stored model if one exists and creates it otherwise.
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		model.setTicketBuilder(ticketBuilder);
		model.setTitle(title);
		model.setIsRequest(isRequest);
		model.setCurrentLocation(currentLocation);
		return f;
	}

	/**
	 * Requests coarse location through Dexter. On denial a snackbar with the rationale text stays
	 * up for 5000 ms and offers an OK button. While the platform still allows a rationale, the
	 * button asks again; otherwise it calls showAppInfo, since a fresh request would show no
	 * system prompt.
	 */
	private void askLocationPermission()
	{
		// Ask Permission For Coarse Location
		Dexter.withContext(getActivity())
				.withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				.withListener(SnackbarOnDeniedPermissionListener.Builder.with(getView(), R.string.destination_location_rationale)
						.withDuration(5000)
						.withButton(android.R.string.ok, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The snackbar can outlive the fragment's attachment, so the click
								// may arrive when there is no activity; it is then dropped.
								if (getActivity() == null)
									return;
								if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION))
									askLocationPermission();
								else
									G.get().showAppInfo();
							}
						})
						.build()
				).check();
	}

	/**
	 * Returns no view when the model holds no TicketBuilder. The framework then skips
	 * onViewCreated, so nothing that follows in this class sets up the list or the map.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the view once our data is here
		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return null;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		// Every later method reads model._ticketBuilder, so a missing builder is logged here and
		// the screen is left empty.
		if (model._ticketBuilder == null)
		{
			Debug.log(Debug.WARNING, "FragmentDestination created with no TicketBuilder");
			return null;
		}
		return inflater.inflate(R.layout.fragment_destination, container, false);
	}

	/**
	 * Wires up the map, list, tray, search field and buttons, runs the first search and asks for
	 * location permission last. Every lookup of the view model uses the same key as newInstance.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

		// Attach Map
		_mapFragment = (BrirotoMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
		// The listener is registered before the provider is set and the fragment is attached, so
		// the ready callback cannot be missed.
		_mapFragment.setOnMapAvailableListener( new OnMapAvailableListener()
		{
			@Override
			public void onMapAvailable()
			{
				// Until this runs, _manager is null and buildOverlay does nothing. Storing it here
				// and calling buildOverlay at the end draws any places that setResults listed
				// before the map was ready.
				_manager = _mapFragment.getMapManager();
				if (H.isNightMode())
					_manager.setMapStyle(1);
				// Builds a nested configuration: the inner primitive puts 0 under the logo's
				// packed-size key, and the outer one holds it under the logo configuration key.
				GPrimitive global = CoreFactory.createPrimitive(2);
				GPrimitive style = CoreFactory.createPrimitive(2);
				style.put(MapConstants.LOGO_PACKED_SIZE_KEY(), 0L);
				global.put(MapConstants.CONFIGURATION_LOGO_KEY(), style);
				_manager.setConfiguration(global);

				// A conversation layer that holds the current user as its only user, and as the
				// active one.
				_mapLayerConversation = MapFactory.createMapLayerConversation();
				_manager.addMapLayer(_mapLayerConversation);
				_mapLayerConversation.addUser(G.get().getSelf());
				_mapLayerConversation.setActiveUser(G.get().getSelf());

				buildOverlay();
			}
		} );

		_mapFragment.setMapProvider(_mapFragment.createMapProviderGoogle());
		_mapFragment.attachBriroto(G.get().getBriroto());

		// These two views are cached because the list and the tray are touched on every search,
		// selection and location update.
		_listView = (ListView)getView().findViewById(R.id.list_destinations);
		_layoutTray = (ViewGroup)getView().findViewById(R.id.layout_tray);

		// Search text carried in the builder fills the field and is searched at once. Without it
		// an empty search lists every local place. Only the prefilled case marks the initial state
		// here.
		if (!initWithSearchText(model._ticketBuilder._searchText))
			performSearch("");
		else
			_initialState = "Suggested destination";

		// The text is used only once, so a later view creation does not run the same query again.
		model._ticketBuilder._searchText = null;

		EditTextEx cet = (EditTextEx) getView().findViewById(R.id.cet);
		cet.setClearView(getView().findViewById(R.id.imgbut_clear), true);
		cet.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The text is trimmed and lowercased before it is compared with _constraint, so
				// changes only to case or surrounding spaces do not start a new search. For
				// example, typing "Park " after "park" gives "park" again, and nothing runs.
				String constraint = ((EditTextEx)getView().findViewById(R.id.cet)).getText().toString().trim().toLowerCase();
				if (constraint.compareTo(_constraint) != 0)
				{
					performSearch(constraint);
				}
			}
		});
		// Any editor action other than IME_NULL counts as a submit. Returning false leaves the
		// default handling of the action in place.
		cet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_NULL)
				{
					G.get().getPlaceSearchEngineManager().skipDelay();
					G.get().hideKeyboard(getActivity());
				}
				return false;
			}

		});
		// Does the same for a hardware Enter or Search key, on key-down only, so each press fires
		// once.
		cet.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction()== KeyEvent.ACTION_DOWN &&
						((KeyEvent.KEYCODE_ENTER == keyCode) ||
						 (KeyEvent.KEYCODE_SEARCH == keyCode)))
				{
					G.get().getPlaceSearchEngineManager().skipDelay();
					G.get().hideKeyboard(getActivity());
				}
				return false;
			}
		});

		// Both flip buttons call flipViews. The ViewAnimator swaps which of the two buttons is
		// shown, so each button only appears in the matching mode.
		getView().findViewById(R.id.button_flip_to_map).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				flipViews();
			}
		});

		getView().findViewById(R.id.button_flip_to_list).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				flipViews();
			}
		});

		// Clears the selection. setSelected(null) also nulls the builder's destination, hides the
		// tray and marks the analytics result as "Removed".
		getView().findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setSelected(null);
			}
		});

		// Asked last because the snackbar listener anchors on getView(), which is only set once
		// the view exists.
		askLocationPermission();
	}

	/**
	 * Stops any pending place search so its callback no longer fills lists here.
	 * setSearchPlaces(null) also takes the online results off the map layer before the references
	 * are dropped.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		G.get().getPlaceSearchEngineManager().abort();
		setSearchPlaces(null);
		_activePlaces = null;
		_recentPlaces = null;
		_myPlaces = null;
		_myLocationPlaces = null;
		_groupPlaces = null;
		_listItems = null;
		_selectedItem = null;
		_listView = null;
	}

	/**
	 * Registers for app events while visible. If the builder already holds a destination with a
	 * location, it comes back as a dropped-pin item and is selected, so the screen shows the
	 * earlier choice.
	 */
	@Override
	public void onResumeEx()
	{
		super.onResumeEx();

		G.get().getBriroto().addListener(this);

		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		if (model._ticketBuilder != null)
		{
			if (model._ticketBuilder._destination != null && model._ticketBuilder._destination.hasLocation())
			{
				// The destination is wrapped with UNKNOWN source and no auto-finish.
				// setDroppedItem runs first because setSelected drops the pinned item unless the
				// selection is that same item.
				setDroppedItem(new PlaceItem(model._ticketBuilder._destination.toPlace(), null, false, DESTINATION_SOURCE.UNKNOWN));
				setSelected(_droppedItem);
			}
		}
		updateTray();
	}

	/**
	 * Mirrors onResumeEx. It stops the event listener, copies the tray's current name text
	 * (trimmed) into the destination, and records the analytics result.
	 */
	@Override
	public void onPauseEx()
	{
		super.onPauseEx();

		G.get().getBriroto().removeListener(this);

		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		if (model._ticketBuilder != null)
		{
			if ((model._ticketBuilder._destination != null) && model._ticketBuilder._destination.hasLocation())
			{
				// The tray's name view is the source of truth at pause time, so its text replaces
				// the destination's name even when nothing else changed.
				model._ticketBuilder._destination.setName(((TextView)_layoutTray.findViewById(R.id.text_name)).getText().toString().trim());
			}
		}
		saveLocalyticsResult();
	}

	@Override
	public boolean shouldShowUpButton()
	{
		return true;
	}

	@Override
	public boolean wantLocation()
	{
		return true;
	}

	/**
	 * Shows the title passed to newInstance, or the destination_title string when none was given.
	 */
	@Override
	public String getTitle()
	{
		// Do we have data?
		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return null;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		if (model._title == null)
		{
			return getContext().getString(R.string.destination_title);
		}

		// Show our current title
		return model._title;
	}

	/**
	 * Acts only on listener 1 with bit 0x100 set in events. It recomputes distance and bearing for
	 * every item and redraws the rows without rebuilding the list.
	 */
	@Override
	public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
	{
		if ((1 == listener) && ((events & 0x100) != 0))
		{
			updateLocation();
			DestinationsAdapter da = (DestinationsAdapter)_listView.getAdapter();
			da.notifyDataSetChanged();
		}
	}

	/**
	 * Starts again from nothing for each query. Local lists are rebuilt at once and shown; online
	 * results arrive later through the listener and trigger setResults again. The online search
	 * runs only for 3 or more characters: "pa" searches only local lists, while "par" also
	 * searches online.
	 */
	private void performSearch(String constraint) {

		_constraint = constraint;
		// Clearing through setSearchPlaces takes the previous online results off the map before
		// the new search starts.
		setSearchPlaces(null);
		_recentPlaces = null;
		_activePlaces = null;
		_myPlaces = null;
		_myLocationPlaces = null;
		_groupPlaces = null;
		if ((constraint != null) && (constraint.length() >= 3)) {
			// The callback replaces _searchPlaces and calls setResults again only when results
			// exist, so an empty online answer leaves the local list as already shown.
			G.get().getPlaceSearchEngineManager().startSearch(constraint, 1000,
					new PlaceSearchEngineManager.SearchListener() {
						@Override
						public void searchCompleted(int err, GArray<GPlaceSearchResult> results) {
							// 3 means the search was cancelled
							if ((3 != err) && (results != null)) {
								setSearchPlaces(getSearchPlaces(results));
								if ((_searchPlaces != null) && (_searchPlaces.size() > 0)) {
									setResults();
								}
							}
						}
					});
		}
		_recentPlaces = getRecentPlaces(constraint);
		_activePlaces = getActivePlaces(constraint);
		_myPlaces = getMyPlaces(constraint);
		_myLocationPlaces = getCurrentLocation(constraint);
		_groupPlaces = getGroupPlaces(constraint);
		setResults();
	}

	/**
	 * Flattens the current lists into _listItems, in order: dropped pin, then the sections.
	 * Headers appear only when sectionCount is above zero, and that count looks at active,
	 * current, recent, search and dropped but not at saved or card places. For example, 2 active
	 * and 3 recent places give sectionCount 2 and a capacity of 2+2+3 = 7.
	 */
	private void setResults()
	{
		// See what we have
		boolean hasActive = ((_activePlaces != null) && (_activePlaces.size() > 0));
		boolean hasCurrent = ((_myLocationPlaces != null) && (_myLocationPlaces.size() > 0));
		boolean hasRecent	= ((_recentPlaces != null) && (_recentPlaces.size() > 0));
		boolean hasMy = ((_myPlaces != null) && (_myPlaces.size() > 0));
		boolean hasGroup = ((_groupPlaces != null) && (_groupPlaces.size() > 0));
		boolean hasResults = ((_searchPlaces != null) && (_searchPlaces.size() > 0));
		boolean hasDropped = (_droppedItem != null);
		int sectionCount = BrirotoUtils.sumInts(hasActive ? 1 : 0, hasCurrent ? 1 : 0, hasRecent ? 1 : 0, hasResults ? 1 : 0, hasDropped ? 1 : 0);
		boolean hasSections = sectionCount > 0;

		// Init for the data
		int cnt = ((hasSections) ? sectionCount : 0) +
				  ((hasActive)   ? _activePlaces.size()   : 0) +
				  ((hasCurrent)  ? _myLocationPlaces.size() : 0) +
				  ((hasRecent)   ? _recentPlaces.size()   : 0) +
				  ((hasMy) ? _myPlaces.size() : 0) +
				  ((hasGroup) ? _groupPlaces.size() : 0) +
				  ((hasResults)  ? _searchPlaces.size()  : 0) +
				  ((hasDropped) ? 1 : 0);
		_listItems = new ArrayList<ListItem>(cnt);

		// The dropped pin always comes first, and its separator is turned off.
		if (hasDropped)
		{
			if (hasSections)
				_listItems.add( new HeaderItem( G.getStr(R.string.dropped_pins) ));
			_droppedItem._showSeparator = false;
			_listItems.add(_droppedItem);
		}

		boolean isPrivateGroup = false;
		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		// Any private-group invite switches to the private order below. This reads _invites
		// without a null check, so the builder must supply a list.
		for(InviteBuilder invite : model._ticketBuilder._invites)
		{
			if(invite.isPrivateGroup())
			{
				isPrivateGroup = true;
				break;
			}
		}

		ArrayList<SectionDescription> sections = new ArrayList<SectionDescription>();
		// The two orders are the same except for one swap: a private group shows card places
		// before recent places, and otherwise recent places come first.
		if(isPrivateGroup)
		{
			if( hasActive )
				sections.add( new SectionDescription( getString(R.string.destination_header_active_places_1d,  _activePlaces.size()),  _activePlaces) );
			if( hasCurrent )
				sections.add( new SectionDescription( getString(R.string.current_location),   _myLocationPlaces) );
			if( hasMy )
				sections.add( new SectionDescription( getString(R.string.my_places), _myPlaces) );
			if( hasGroup )
				sections.add( new SectionDescription( getString(R.string.group_places_header), _groupPlaces) );
			if( hasRecent )
				sections.add( new SectionDescription( getString(R.string.destination_header_recent_places_1d,  _recentPlaces.size()),   _recentPlaces) );
			if( hasResults )
				sections.add( new SectionDescription( getString(R.string.destination_header_search_results_1d, _searchPlaces.size()),  _searchPlaces) );
		}
		else
		{
			if( hasActive )
				sections.add( new SectionDescription( getString(R.string.destination_header_active_places_1d,  _activePlaces.size()),  _activePlaces) );
			if(hasCurrent)
				sections.add( new SectionDescription( getString(R.string.current_location),   _myLocationPlaces) );
			if( hasMy )
				sections.add( new SectionDescription( getString(R.string.my_places), _myPlaces) );
			if( hasRecent )
				sections.add( new SectionDescription( getString(R.string.destination_header_recent_places_1d,  _recentPlaces.size()),   _recentPlaces) );
			if( hasGroup )
				sections.add( new SectionDescription( getString(R.string.group_places_header), _groupPlaces) );
			if( hasResults )
				sections.add( new SectionDescription( getString(R.string.destination_header_search_results_1d, _searchPlaces.size()),  _searchPlaces) );
		}

		// Fill it
		for(SectionDescription desc : sections)
		{
			if( hasSections )
				_listItems.add( new HeaderItem(desc._headerText) );
			_listItems.addAll( desc._collection );
		}
		// When a non-empty query matches nothing, a single "0 results" header keeps the list from
		// looking blank.
		if (sections.isEmpty() && !Helpers.isEmpty(_constraint)) {
			_listItems.add(new HeaderItem(getString(R.string.destination_header_search_results_1d, 0)));
		}

		// Cap off what needs doing on the map
		buildOverlay();

		// Wrap up with any last changes
		updateLocation();

		// Assign for display
		if(_listView != null)
		{
			// A new adapter is made on every rebuild. Its constructor also takes over the
			// ListView's item-click listener.
			DestinationsAdapter da = new DestinationsAdapter(_listView, _listItems);
			_listView.setAdapter(da);
		}
	}

	/**
	 * Shows _listItems as header rows and place rows. It also handles row taps (select, then
	 * possibly close) and the remove button on recent places. Resource id 0 is passed because
	 * getView always inflates its own layouts.
	 */
	public class DestinationsAdapter extends ArrayAdapter<ListItem>
			implements AdapterView.OnItemClickListener, View.OnClickListener
	{
		public DestinationsAdapter(ListView listView, List<ListItem> listItems)
		{
			super(FragmentDestination.this.getContext(), 0, listItems);
			listView.setOnItemClickListener(this);
		}

		/**
		 * Reuses a recycled view only when it is the same kind (header or place). tagMatch skips
		 * rebinding the name, address and remove button when the recycled view already shows this
		 * item. The check mark and distance are refreshed every time because selection and
		 * location change without a rebuild.
		 */
		@Override
		public View getView(int position, View view, ViewGroup container)
		{
			// Access to the item
			ListItem item = ((0 <= position) && (position < getCount())) ? getItem(position) : null;

			// See if the existing view is valid
			Object tag = (view != null) ? view.getTag(R.id.view_tag) : null;
			boolean tagMatch = ((tag != null) && (tag.equals(item)));
			boolean wasHeader = (tag instanceof HeaderItem);
			boolean isHeader = (item instanceof HeaderItem);
			// A null tag counts as "not a header", so a fresh place row can reuse any non-header
			// view.
			if ((view == null) || (wasHeader != isHeader))
			{
				int layoutId = isHeader ? R.layout.destination_header : R.layout.destination_item;
				view = getLayoutInflater().inflate(layoutId, container, false);
			}
			view.setTag(R.id.view_tag, item);

			if (!isHeader)
			{
				// See if we're selected
				boolean selected = (item == _selectedItem);

				// If not already, see if we're currently in use
				if ((!selected) && (item != null))
				{
					ViewModelStoreOwner owner = FragmentDestination.this.viewModelStoreOwner();
					ViewModelProvider resolver = new ViewModelProvider(owner);
					KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
					String modelName = modelClass.getQualifiedName();
					if (modelName == null)
					{
						Assert.fail("Local and anonymous classes can not be ViewModels");
						return null;
					}
					FragmentViewModel model = (FragmentViewModel) resolver.get(
							"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
					if ((model._ticketBuilder != null) &&
							(model._ticketBuilder._destination != null) &&
							(model._ticketBuilder._destination.hasLocation()))
					{
						// Exact double equality: only an item at the very same coordinates
						// matches. Base items return NaN, which never compares equal, so they
						// never match.
						selected = (model._ticketBuilder._destination._latitude == item.getLatitude()) && (model._ticketBuilder._destination._longitude == item.getLongitude());
					}
				}

				// If needed, adjust the busy indicator
				BusyImage check = (BusyImage)view.findViewById(R.id.image_checked);
				// While _showBusy is set (an address lookup is pending) the selected row's check
				// mark spins; once the flag clears it goes back to the plain check image.
				// Unselected rows are reset in case a recycled view was still spinning.
				if (selected)
				{
					if ((_showBusy) && (!check.isBusy()))
					{
						check.setBusy();
					}
					else if ((!_showBusy) && (check.isBusy()))
					{
						check.setImageResource(R.drawable.people_picker_check_normal);
					}
				}
				else if (check.isBusy())
				{
					check.setImageResource(R.drawable.people_picker_check_normal);
				}

				H.setVisibility(check, selected ? View.VISIBLE : View.GONE);
			}

			// Bind only if needed and not a header
			if (item != null)
			{
				// Header rows carry only their text and skip the distance binding.
				if (isHeader)
				{
					// A header is just plain text
					H.setText((TextView)view.findViewById(R.id.text), item.getName());
					return view;
				}
				else if (!tagMatch)
				{
					// Update the headers
					TextView nameView = (TextView)view.findViewById(R.id.text_name);
					TextView addressView = (TextView)view.findViewById(R.id.text_address);
					String name = item.getName();
					if (!Helpers.isEmpty(name))
					{
						// One flag per character. find fills them for the parts that match
						// _constraint, with space and hyphen passed as the separators, and
						// appendHighlighted styles the flagged characters.
						boolean[] highlights = new boolean[name.length()];
						FormattedTextBuilder.find(name, highlights, _constraint, FIND_SEPARATORS);
						H.setText(nameView, new FormattedTextBuilder().appendHighlighted(name, highlights));
						H.setVisibility(nameView, View.VISIBLE);
					}
					else
					{
						H.setText(nameView, "");
						H.setVisibility(nameView, View.GONE);
					}
					name = item.getExtraInfo();
					if (!Helpers.isEmpty(name))
					{
						boolean[] highlights = new boolean[name.length()];
						FormattedTextBuilder.find(name, highlights, _constraint, FIND_SEPARATORS);
						H.setText(addressView, new FormattedTextBuilder().appendHighlighted(name, highlights));
						H.setVisibility(addressView, View.VISIBLE);
					}
					else
					{
						H.setText(addressView, "");
						H.setVisibility(addressView, View.GONE);
					}

					// Update the remove button
					View removeView = view.findViewById(R.id.button_remove);
					// Only recent places, from browsing or from a search, get a remove button. It
					// is tagged with the GPlace so onClick can find it in the places manager.
					int removeVisibility = View.GONE;
					if ((item instanceof PlaceItem) &&
							((((PlaceItem)item)._destinationSource == DESTINATION_SOURCE.LIST_RECENT) ||
									(((PlaceItem)item)._destinationSource == DESTINATION_SOURCE.SEARCH_LIST_RECENT)))
					{
						removeVisibility = View.VISIBLE;
					}
					H.setVisibility(removeView, removeVisibility);
					if (removeVisibility == View.VISIBLE)
					{
						removeView.setTag(item._place);
						removeView.setOnClickListener(this);
					}
				}

				// Update distance regardless
				String distance = null;
				if (!Float.isNaN(item._distance))
				{
					distance = Helpers.formatDistance(item._distance, G.get().isMetric());
					if (!Float.isNaN(item._bearing))
					{
						distance = distance + " " + Helpers.formatBearing(item._bearing, false);
					}
				}

				TextView distanceView = (TextView)view.findViewById(R.id.text_distance);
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
			}

			return view;
		}

		/**
		 * Header taps are ignored. Items built with auto-finish pop the fragment right after
		 * selection, so one tap picks the destination and closes the screen.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ListItem item = ((0 <= position) && (position < getCount())) ? getItem(position) : null;
			if (!(item instanceof HeaderItem))
			{
				setSelected(item);
				if (item._autoFinish)
				{
					popFragment();
				}
			}
		}

		/**
		 * Removes the first recent place that isEqual to the tagged one, then reruns the current
		 * query so every list and the map are rebuilt without it.
		 */
		@Override
		public void onClick(View view)
		{
			GPlace place = (GPlace)view.getTag();
			GPlacesManager placesManager = G.get().getBriroto().getPlacesManager();
			GArray<GPlace> places = placesManager.getPlaces();
			for( int i = 0 ; i < places.length() ; i++ )
			{
				if(places.at(i).isEqual( place ))
				{
					placesManager.removePlace( i );
					performSearch( _constraint );
					return;
				}
			}
		}
	}

	/**
	 * Pairs a section's header text with the items listed under it; setResults uses it only to
	 * keep the section order in one place.
	 */
	public class SectionDescription
	{
		String 	_headerText;
		List	_collection;

		public SectionDescription( String headerText, List collection )
		{
			_headerText = headerText;
			_collection = collection;
		}
	}

	/**
	 * Records which list an item came from and whether a query was active when it was created.
	 * Here it controls the remove button, and onResumeEx and pin drops use UNKNOWN and MAP.
	 */
	public enum DESTINATION_SOURCE
	{
		UNKNOWN,
		SEARCH_LIST,
		SEARCH_MAP,
		SEARCH_LIST_ACTIVE,
		LIST_ACTIVE,
		SEARCH_LIST_RECENT,
		MAP,
		LIST_RECENT,
		LIST_MY_PLACES,
		SEARCH_LIST_MY_PLACES,
		LIST_GROUP_PLACES,
		SEARCH_LIST_GROUP_PLACES
	}

	/**
	 * Base row model. Coordinates are NaN and name, image and extra info are null until a subclass
	 * overrides them. _distance and _bearing are written by updateLocation and read by getView.
	 * The private constructor means only nested classes of this fragment can extend it.
	 */
	public static class ListItem
	{
		protected GPlace _place;
		private GUser _user;
		private float _distance = Float.NaN;
		private float _bearing = Float.NaN;
		protected boolean _showSeparator = true;
		protected boolean _autoFinish;	// Item knows when selecting it should pop the fragment

		private ListItem()
		{
		}

		public double getLatitude()
		{
			return Double.NaN;
		}

		public double getLongitude()
		{
			return Double.NaN;
		}

		public String getName()
		{
			return null;
		}

		public GImage getImage()
		{
			return null;
		}

		public String getExtraInfo()
		{
			return null;
		}

		public GPlace getPlace()
		{
			return _place;
		}

		public void setPlace(GPlace place)
		{
			_place = place;
		}

		public GUser getUser()
		{
			return _user;
		}

		/**
		 * Called by onSearchResultSelected on the selected item. The base does nothing.
		 */
		public void setSearchResult(GPlaceSearchResult result)
		{
		}
	}

	/**
	 * A section title row. getName returns the title, and the NaN coordinates mean updateLocation
	 * never gives it a distance.
	 */
	public static class HeaderItem extends ListItem
	{
		private String _text;

		private HeaderItem(String text)
		{
			_text = text;
		}

		@Override
		public String getName()
		{
			return _text;
		}
	}

	/**
	 * Wraps an online search result. The constructor builds a GPlace from the result's location
	 * and name so the map layer can draw it, and marks the item to close the screen when tapped.
	 * The constructor reads getLocation() without the null checks the getters make.
	 */
	public static class SearchItem extends ListItem
	{
		private GPlaceSearchResult _searchResult;

		private SearchItem(GPlaceSearchResult searchResult)
		{
			_searchResult = searchResult;
			setPlace(BrirotoFactory.createPlace(searchResult.getLocation().getLatitude(), searchResult.getLocation().getLongitude(), searchResult.getName()));
			_autoFinish = true;
		}

		@Override
		public double getLatitude()
		{
			return ((_searchResult == null) || (_searchResult.getLocation() == null)) ? Double.NaN : _searchResult.getLocation().getLatitude();
		}

		@Override
		public double getLongitude()
		{
			return ((_searchResult == null) || (_searchResult.getLocation() == null)) ? Double.NaN : _searchResult.getLocation().getLongitude();
		}

		@Override
		public String getName()
		{
			return H.clean(_searchResult.getName());
		}

		@Override
		public GImage getImage()
		{
			return _searchResult.getIcon();
		}

		/**
		 * Adds the first phone number to the address on a new line. Address "A" with phones ["P"]
		 * gives "A\nP"; no address gives "P"; no phones gives the address alone, possibly null.
		 */
		@Override
		public String getExtraInfo()
		{
			String addressAndNumber = _searchResult.getAddress();
			GArray<String> phoneNumbers = _searchResult.getPhoneNumbers();
			if (phoneNumbers != null && phoneNumbers.length() > 0)
			{
				String phoneNumber = phoneNumbers.at(0);
				if (Helpers.isEmpty(addressAndNumber))
				{
					addressAndNumber = phoneNumber;
				}
				else
				{
					addressAndNumber = addressAndNumber + "\n" + phoneNumbers.at(0);
				}
			}
			return addressAndNumber;
		}
	}

	/**
	 * Wraps a GPlace from one of the local lists, together with the user it came from (active
	 * tickets only) and its source tag.
	 */
	public static class PlaceItem extends ListItem
	{
		private GUser _user;
		private DESTINATION_SOURCE _destinationSource;

		private PlaceItem(GPlace place, GUser user, boolean autofinish, DESTINATION_SOURCE destinationSource)
		{
			_place = place;
			_user = user;
			_autoFinish = autofinish;
			_destinationSource = destinationSource;
		}

		@Override
		public double getLatitude()
		{
			return _place.getLatitude();
		}

		@Override
		public double getLongitude()
		{
			return _place.getLongitude();
		}

		@Override
		public String getName()
		{
			return H.clean(_place.getName());
		}

		@Override
		public GImage getImage()
		{
			// Relies on the place being a GPlacePrivate; every place given to this class is cast
			// the same way.
			return ((GPlacePrivate) _place).getImage();
		}

		@Override
		public String getExtraInfo()
		{
			return ((((GPlacePrivate) _place).getAddressLine1() != null) ? ((GPlacePrivate) _place).getAddressLine1() :
					(((GPlacePrivate) _place).getAddressLine1() != null) ? ((GPlacePrivate) _place).getAddressLine1() :
							null);
		}
	}

	/**
	 * Collects the destinations of tickets in all groups that ended at most an hour ago, or have
	 * not ended. With a query, a place matches on its name or on the member's cleaned nickname;
	 * the user's own nickname is never matched. Returns null rather than an empty list when
	 * nothing qualifies, which setResults treats the same way.
	 */
	public List<ListItem> getActivePlaces(String constraint)
	{
		// What are we looking for
		boolean anyPlace = (Helpers.isEmpty(constraint));
		long now = G.get().getBriroto().getTime();
		long cutoff = now - (60L * 60L * 1000L);	// Allow ended within past hour

		// Gather together all the valid glympses
		List<ListItem> places = null;
		for(GGroup group : Helpers.emptyIfNull(G.get().getBriroto().getGroupManager().getGroups()))
		{
			for(GGroupMember member : Helpers.emptyIfNull(group.getMembers()))
			{
				// Valid ticket?
				GTicket ticket = member.getTicket();
				// For example, a ticket that expired 30 minutes ago is kept (expire time above the
				// cutoff), and one that expired 61 minutes ago is skipped.
				if ((ticket != null) && (ticket.getExpireTime() >= cutoff))
				{
					// This is a valid ticket, see if we have data
					GUser user = member.getUser();
					String username = ((user != null) && (!user.isSelf())) ? H.clean(user.getNickname()) : null;
					GPlace place = ticket.getDestination();
					if ((place != null) && (place.hasLocation()))
					{
						// Matches?
						if ((anyPlace) ||
								(FormattedTextBuilder.find(Helpers.safeStr(place.getName()), null, constraint, FIND_SEPARATORS)) ||
								((!Helpers.isEmpty(username)) && (FormattedTextBuilder.find(username, null, constraint, FIND_SEPARATORS))))
						{
							if (places == null)
							{
								places = new LinkedList<ListItem>();
							}
							places.add( new PlaceItem(place, user, true, anyPlace ? DESTINATION_SOURCE.LIST_ACTIVE : DESTINATION_SOURCE.SEARCH_LIST_ACTIVE) );
						}
					}
				}
			}
		}

		return places;
	}

	/**
	 * Gives one item only when the picker was opened as a request and a current location is known
	 * (passed in, or created by updateLocation). The query does not filter it; it only picks the
	 * browse or search source tag.
	 */
	public List<ListItem> getCurrentLocation(String constraint)
	{
		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return null;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		// What are we looking for
		if (model._isRequest && model._currentLocation != null)
		{
			List<ListItem> currentLocation = new LinkedList<ListItem>();
			currentLocation.add(new PlaceItem(model._currentLocation, null, true,
					(Helpers.isEmpty(constraint)) ? DESTINATION_SOURCE.LIST_MY_PLACES : DESTINATION_SOURCE.SEARCH_LIST_MY_PLACES));
			return currentLocation;
		}
		return null;
	}

	/**
	 * Lists the POIs on cards as places. A private-group invite narrows this to that group's card,
	 * looked up by the invite's raw address used as a card id; otherwise every card is searched. A
	 * query filters by place name.
	 */
	public List<ListItem> getGroupPlaces(String constraint)
	{
		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return null;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		// What are we looking for
		boolean anyPlace = (Helpers.isEmpty(constraint));
		GVector<GCard> cards = null;

		// A private group only offers the places of its own card
		for(InviteBuilder invite : model._ticketBuilder._invites)
		{
			if(invite.isPrivateGroup())
			{
				// The lookup can yield null; it is still put in the vector, and the null check in
				// the loop below skips it.
				GCard groupPlacesCard = G.get().getBriroto().getCardManager().findCardByCardId( invite.getRawAddress() );
				cards = new GVector<GCard>();
				cards.add(groupPlacesCard);
				break;
			}
		}
		if(cards == null)
			cards = (GVector<GCard>) G.get().getBriroto().getCardManager().getCards();

		// Gather together the matching places of the cards
		List<ListItem> places = null;
		// Only POI objects on a card become places; other card objects are ignored.
		for(GCard card : cards)
		{
			if(card==null) continue;

			for(GCardObject obj : card.getObjects())
			{
				if(obj instanceof GCardObjectPoi)
				{
					GPlace place = PoiHelpers.createPlaceFromPoi(((GCardObjectPoi)obj).getPoi());

					// Matches?
					if ((place.hasLocation()) &&
							((anyPlace) ||
							(FormattedTextBuilder.find(Helpers.safeStr(place.getName()), null, constraint, FIND_SEPARATORS))))
					{
						if (places == null)
						{
							places = new LinkedList<ListItem>();
						}
						places.add( new PlaceItem(place, null, true, (Helpers.isEmpty(constraint)) ? DESTINATION_SOURCE.LIST_GROUP_PLACES : DESTINATION_SOURCE.SEARCH_LIST_GROUP_PLACES) );
					}
				}
			}
		}
		return places;
	}

	/**
	 * Lists the user's saved POIs. POIs labelled "home" and "work" are renamed to the localized
	 * strings before matching, so searching for the localized word finds them.
	 */
	public List<ListItem> getMyPlaces(String constraint)
	{
		// What are we looking for
		boolean anyPlace = (Helpers.isEmpty(constraint));
		// Gather together all the matching places
		List<ListItem> places = null;
		GArray<GPoi> pois = G.get().getBriroto().getPoiManager().getPois();
		for(GPoi poi : Helpers.emptyIfNull( pois ))
		{
			GPlacePrivate place = (GPlacePrivate)PoiHelpers.createPlaceFromPoi(poi);
			if(Helpers.safeEquals(poi.getLabel(), "home"))
			{
				place.setName( G.getStr(R.string.home) );
			}
			else if(Helpers.safeEquals(poi.getLabel(), "work"))
			{
				place.setName( G.getStr(R.string.work) );
			}

			if(place != null)
			{
				// Matches?
				if ((place.hasLocation()) && ((anyPlace) || (FormattedTextBuilder.find(Helpers.safeStr(place.getName()), null, constraint, FIND_SEPARATORS))))
				{
					if (places == null)
					{
						places = new LinkedList<ListItem>();
					}
					places.add( new PlaceItem(place, null, true, (Helpers.isEmpty(constraint)) ? DESTINATION_SOURCE.LIST_MY_PLACES : DESTINATION_SOURCE.SEARCH_LIST_MY_PLACES) );
				}
			}
		}

		return places;
	}

	/**
	 * Lists recent places that have a location and match the query. Returns null when there is no
	 * places manager or nothing matches.
	 */
	public List<ListItem> getRecentPlaces(String constraint)
	{
		// What are we looking for
		boolean anyPlace = (Helpers.isEmpty(constraint));
		GPlacesManager placesManager = G.get().getBriroto().getPlacesManager();
		if (placesManager != null)
		{
			// Gather together all matching recents
			List<ListItem> places = null;
			for(GPlace place : Helpers.emptyIfNull(placesManager.getPlaces()))
			{
				// Matches?
				if ((place != null) && (place.hasLocation()) && ((anyPlace) || (FormattedTextBuilder.find(Helpers.safeStr(place.getName()), null, constraint, FIND_SEPARATORS))))
				{
					if (places == null)
					{
						places = new LinkedList<ListItem>();
					}
					places.add( new PlaceItem(place, null, true, (Helpers.isEmpty(constraint)) ? DESTINATION_SOURCE.LIST_RECENT : DESTINATION_SOURCE.SEARCH_LIST_RECENT) );
				}
			}

			return places;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Makes one SearchItem per online result, keeping the engine's order; returns null for a null
	 * or empty result array.
	 */
	public List<ListItem> getSearchPlaces(GArray<GPlaceSearchResult> matches)
	{
		List<ListItem> items = null;
		for(GPlaceSearchResult match : Helpers.emptyIfNull(matches))
		{
			if (items == null)
			{
				items = new LinkedList<ListItem>();
			}
			items.add(new SearchItem(match));
		}

		return items;
	}

	/**
	 * Does nothing until the map is ready. Each call replaces the places layer, adds every
	 * non-header item's place, and rebinds _selectedItem to the new item equal to it by name and
	 * coordinates. Because setResults makes new item objects, this rebinding keeps the selection
	 * highlighted on the map.
	 */
	private void buildOverlay()
	{
		if ((_mapFragment != null) && (_manager != null))
		{
			setupPlacesLayer();

			for(ListItem item : Helpers.emptyIfNull(_listItems))
			{
				if (!(item instanceof HeaderItem))
				{
					_mapLayerPlaces.addPlace(item.getPlace());

					if (equalListItems(_selectedItem, item))
					{
						_selectedItem = item;
					}
				}
			}

			if (_selectedItem != null)
			{
				_mapLayerPlaces.setSelectedPlace(_selectedItem.getPlace());
			}
		}
	}

	@Override
	public void placeWasSelected( GMapLayerPlaces mapLayerPlaces, GPlace place )
	{
		// Matches by GPlace identity, which works because the layer was filled from these same
		// items' getPlace() in buildOverlay.
		for(ListItem item : _listItems)
		{
			if(place == item.getPlace())
			{
				setSelected(item);
				break;
			}
		}
	}

	/**
	 * Set while setSelected is updating; a nested setSelected call arriving meanwhile skips the
	 * update block.
	 */
	boolean inSetSelected = false;

	/**
	 * Changes the selection and the builder's destination. An item with valid coordinates becomes
	 * the destination straight away. An item without them is geocoded from its extra-info text:
	 * the row shows a busy check and the destination stays null until onSearchResultSelected fills
	 * it. Each accepted change then refreshes the tray, the rows and the map.
	 */
	private void setSelected(ListItem selected)
	{
		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		// Recorded even when the update below is skipped, so clearing always counts as "Removed"
		// in analytics.
		if (selected == null)
			_destinationSet = "Removed";

		View v = getView();
		// Remembers whether the map was showing at the time of selection; saveLocalyticsResult
		// uses this to pick the map or list labels.
		_selectedFromMap = ((v != null) && (v.findViewById(R.id.map_fragment).getVisibility() == View.VISIBLE));

		if (!inSetSelected && selected != _selectedItem)
		{
			inSetSelected = true;

			// Picking anything other than the pinned item drops the pin, so the next setResults no
			// longer lists it.
			if (selected != _droppedItem)
			{
				setDroppedItem(null);
			}

			_selectedItem = selected;
			_showBusy = false;
			if (_selectedItem != null)
			{
				double lat = _selectedItem.getLatitude();
				double lng = _selectedItem.getLongitude();
				if (Location.isValid(lat, lng))
				{
					model._ticketBuilder._destination = new PlaceBuilder(lat, lng, _selectedItem.getName());
					model._ticketBuilder._destination._address = _selectedItem.getExtraInfo();
				}
				else
				{
					// Look up the location from the address text
					_showBusy = true;
					// Searches with the item's address text. Cancelled searches are ignored, and
					// so are answers that arrive after the selection was cleared. Several results
					// open a picker dialog, one result is applied directly, and none shows a
					// message and clears the selection.
					G.get().getPlaceSearchEngineManager().startSearch(_selectedItem.getExtraInfo(), 0,
							new PlaceSearchEngineManager.SearchListener() {
								@Override
								public void searchCompleted(int err, GArray<GPlaceSearchResult> results) {
									// 3 means the search was cancelled
									if ((3 != err) && (_selectedItem != null)) {
										if ((results != null) && (results.length() > 0)) {
											if (results.length() > 1) {
												// Let the user pick one of the results
												G.get().getWindowManager().pushDialog(DialogSearchResults.newInstance(results, FragmentDestination.this));
											} else {
												onSearchResultSelected(results.at(0));
											}
										} else {
											G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(getString(R.string.dialog_no_search_results_title), getString(R.string.dialog_no_search_results_message), null, null, false, null));
											setSelected(null);
										}
									}
								}
							});
					// Cleared right away, so the tray hides while the lookup is pending.
					model._ticketBuilder._destination = null;
				}
			}
			else
			{
				model._ticketBuilder._destination = null;
			}

			updateTray();

			if (_listView != null)
			{
				DestinationsAdapter da = (DestinationsAdapter) _listView.getAdapter();
				da.notifyDataSetChanged();
			}

			buildOverlay();
			inSetSelected = false;
		}
	}

	/**
	 * Reverse-geocodes the pin on a pool thread and uses up to the first two address lines, joined
	 * with ", ", as both its name and its first address line. Then, on the main thread, it pins,
	 * selects and relists it. Nothing happens once the list view has been released in onDestroy.
	 */
	@Override
	public void pinWasDropped( GMapLayerPlaces mapLayerPlaces, final GPlace dropped )
	{
		if(_listView != null)
		{
			BrirotoThreadPool.instance().submit(new Runnable()
			{
				@Override
				public void run()
				{
					Address address = H.getClosestAddress( getContext(), dropped );
					if(address!=null)
					{
						ArrayList<String> lines = new ArrayList<String>();
						int max = (address.getMaxAddressLineIndex()>=2) ? 1 : address.getMaxAddressLineIndex();
						for(int i = 0; i<=max; i++)
						{
							lines.add( address.getAddressLine( i ) );
						}

						String name = TextUtils.join( ", ", lines );
						((GPlacePrivate) dropped).setAddressLine1( name );
						((GPlacePrivate)dropped).setName(name);
					}

					G.get().postToMainThread( new Runnable()
					{
						@Override
						public void run()
						{
							// The item is pinned before setSelected so it is not dropped.
							// setResults then adds the dropped-pin entry to the list and the map.
							setDroppedItem( new PlaceItem( dropped, null, false, DESTINATION_SOURCE.MAP ) );
							setSelected(_droppedItem);
							setResults();
						}

					}, 0L);
				}

			});
		}
	}

	/**
	 * Applies a geocoding result to the current selection. The result's location becomes the
	 * destination under the selected item's name, and the address text is the result's name, a
	 * space, then its address. Name "N" and address "A" give "N A". Results without a location, or
	 * arriving with no selection, are ignored.
	 */
	@Override
	public void onSearchResultSelected(GPlaceSearchResult item)
	{
		if ((item != null) && (_selectedItem != null))
		{
			// Save off the extra info
			GLatLng location = item.getLocation();
			if ((location != null) && (location.hasLocation()))
			{
				_selectedItem.setSearchResult(item);
				ViewModelStoreOwner owner = viewModelStoreOwner();
				ViewModelProvider resolver = new ViewModelProvider(owner);
				KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
				String modelName = modelClass.getQualifiedName();
				if (modelName == null)
				{
					Assert.fail("Local and anonymous classes can not be ViewModels");
					return;
				}
				FragmentViewModel model = (FragmentViewModel) resolver.get(
						"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
				model._ticketBuilder._destination = new PlaceBuilder( location.getLatitude(), location.getLongitude(), _selectedItem.getName() );
				model._ticketBuilder._destination._address = (item.getName() != null)
						? item.getName() + " " + item.getAddress()
						: item.getAddress();
				updateLocation();
				_showBusy = false;
				DestinationsAdapter da = (DestinationsAdapter) _listView.getAdapter();
				da.notifyDataSetChanged();
				updateTray();
				buildOverlay();
			}
		}
	}

	/**
	 * Dismissing the picker without a choice clears the selection, which also drops the pending
	 * destination.
	 */
	@Override
	public void onSearchResultNotSelected()
	{
		setSelected(null);
	}

	/**
	 * Shows the tray with the destination's name and address when it has a location, and hides it
	 * otherwise. It also sets the initial-state label that saveLocalyticsResult sends, so the
	 * label reflects the most recent call.
	 */
	private void updateTray()
	{
		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		if (model._ticketBuilder != null && (model._ticketBuilder._destination != null) &&
				(model._ticketBuilder._destination.hasLocation()))
		{
			H.setText((TextView)_layoutTray.findViewById(R.id.text_name), H.clean(model._ticketBuilder._destination.getName()));

			TextView addressView = (TextView)_layoutTray.findViewById(R.id.text_address);
			String address = H.clean(model._ticketBuilder._destination._address);
			if (!Helpers.isEmpty(address))
			{
				H.setText(addressView, address);
				H.setVisibility(addressView, View.VISIBLE);
			}
			else
			{
				H.setText(addressView, "");
				H.setVisibility(addressView, View.GONE);
			}

			H.setVisibility(_layoutTray, View.VISIBLE);
			_initialState = "Existing destination";
		}
		else
		{
			H.setVisibility(_layoutTray, View.GONE);
			_initialState = "No destination";
		}
	}

	/**
	 * Toggles between the list and the map. The map fragment is shown or hidden through a child
	 * transaction while the list changes visibility. _isListVisible starts true, so the first flip
	 * shows the map.
	 */
	private void flipViews()
	{
		ViewAnimator animator = (ViewAnimator)getView().findViewById(R.id.view_animator_buttons);
		animator.showNext();

		if (_isListVisible)
		{
			_listView.setVisibility(View.GONE);
			FragmentManager childFragmentManager = getChildFragmentManager();
			FragmentTransaction tran = childFragmentManager.beginTransaction();
			tran.show(_mapFragment);
			tran.commit();
		}
		else
		{
			_listView.setVisibility(View.VISIBLE);
			FragmentManager childFragmentManager = getChildFragmentManager();
			FragmentTransaction tran = childFragmentManager.beginTransaction();
			tran.hide(_mapFragment);
			tran.commit();
		}

		_isListVisible = !_isListVisible;
	}

	/**
	 * Released in onDestroy; several methods check it for null before using it.
	 */
	private ListView _listView;
	private ViewGroup _layoutTray;
	private BrirotoMapFragment _mapFragment;
	private GMapLayerConversation _mapLayerConversation;
	private GMapManager _manager;
	private boolean _isListVisible = true;

	// Needed Data
	private String _constraint 					= "";
	/**
	 * Online results as SearchItems. Always replaced through setSearchPlaces so the old ones are
	 * taken off the map.
	 */
	private List<ListItem> _searchPlaces;
	/**
	 * Each section list is null when empty, rebuilt by every performSearch and merged by
	 * setResults.
	 */
	private List<ListItem> _myPlaces;
	private List<ListItem> _myLocationPlaces;
	private List<ListItem> _groupPlaces;
	private List<ListItem> _recentPlaces;
	private List<ListItem> _activePlaces;
	/**
	 * The flat list the adapter shows, headers included; buildOverlay and updateLocation both walk
	 * it.
	 */
	private ArrayList<ListItem> _listItems;
	/**
	 * A dropped or restored pin shown first in the list; cleared once any other item is selected.
	 */
	private ListItem _droppedItem;
	/**
	 * May be a different object from the one first chosen, because buildOverlay rebinds it after
	 * each rebuild.
	 */
	private ListItem _selectedItem;
	/**
	 * True while an address lookup for the selection is pending; getView turns it into a spinning
	 * check mark.
	 */
	private boolean _showBusy;
	private Handler _handler = new Handler();

	/**
	 * Analytics label for the state the picker opened in, set by onViewCreated and updateTray.
	 */
	private String _initialState;
	/**
	 * Word separators passed to every FormattedTextBuilder.find call, for both filtering and
	 * highlighting.
	 */
	private static final char[] FIND_SEPARATORS = new char[] { ' ', '-' };
	/**
	 * Analytics label for how the destination was set; stays "None" unless a selection or clear
	 * changes it.
	 */
	private String _destinationSet = "None";
	private boolean _selectedFromMap = false;

	/**
	 * Only stores the item; the list and the map pick up the change on the next setResults or
	 * buildOverlay.
	 */
	private void setDroppedItem(ListItem selected)
	{
		if(selected!=_droppedItem)
		{
			_droppedItem = selected;
		}
	}

	/**
	 * Replaces the places layer instead of clearing it: the old one is removed from the manager
	 * and a new one is added. Taps and dropped pins come back to this fragment through the
	 * listener set here.
	 */
	private void setupPlacesLayer()
	{
		if (_mapLayerPlaces != null)
		{
			_manager.removeMapLayer(_mapLayerPlaces);
		}

		_mapLayerPlaces = MapFactory.createMapLayerPlaces();
		_mapLayerPlaces.setMapLayerPlacesListener(this);
		_mapLayerPlaces.enableDroppedPin();
		_manager.addMapLayer(_mapLayerPlaces);

		_mapLayerPlaces.setFollowingMode(6);
	}

	private GMapLayerPlaces _mapLayerPlaces;

	/**
	 * Before the reference is replaced, the old online results' places are removed from the
	 * current layer, so stale search pins do not stay on the map.
	 */
	private void setSearchPlaces(List<ListItem> searchPlaces)
	{
		if (searchPlaces != _searchPlaces)
		{
			if (_mapLayerPlaces != null)
			{
				for(ListItem item : Helpers.emptyIfNull(_searchPlaces))
				{
					_mapLayerPlaces.removePlace(item.getPlace());
				}
			}

			_searchPlaces = searchPlaces;
		}
	}

	/**
	 * The field shows the cleaned address, but the raw text is what gets searched. skipDelay and
	 * hiding the keyboard are the same pair the editor-action and key listeners call on submit.
	 */
	private boolean initWithSearchText(String searchText)
	{
		if (!Helpers.isEmpty(searchText))
		{
			// Assign to the search string
			((EditTextEx)getView().findViewById(R.id.cet)).setText(cleanAddress(searchText));

			// Kick off the query
			performSearch(searchText);
			G.get().getPlaceSearchEngineManager().skipDelay();
			G.get().hideKeyboard(getActivity());

			return true;
		}
		return false;
	}

	/**
	 * Turns multi-line address text into a single comma-separated line. For example, "A\r\nB ,\tC"
	 * becomes "A,B , C", then "A,B, C", then "A,B,C", and finally "A, B, C".
	 */
	private String cleanAddress(String address)
	{
		if (!Helpers.isEmpty(address))
		{
			// Kill newlines and such
			String result = address.replace("\r\n", ",").replace('\r', ',').replace('\n', ',').replace('\t', ' ').trim();

			// Cleanup wierd commas
			while (result.indexOf("  ") >= 0)
			{
				result = result.replace("  ", " ");
			}
			result = result.replace(" ,", ",").replace(", ", ",");

			// Cleanup duplicate commas
			while (result.indexOf(",,") >= 0)
			{
				result = result.replace(",,", ",");
			}
			result = result.replace(",", ", ");

			return result;
		}

		return address;
	}

	/**
	 * Works out how the destination was picked and posts it, together with the initial state and
	 * the ticket kind, as one analytics event.
	 */
	private void saveLocalyticsResult()
	{
		// What was set
		if (_selectedItem != null)
		{
			// Map path: when a dropped pin exists, the label depends on whether a query was
			// active; otherwise "Search map" is used.
			if (_selectedFromMap)
			{
				if (_droppedItem != null)
				{
					if (_constraint == null || _constraint.isEmpty())
						_destinationSet = "Map dropped point";
					else
						_destinationSet = "Search map dropped point";
				}
				else
					_destinationSet = "Search map";
			}
			else
			{
				// Item from the list
				if (_constraint == null || _constraint.isEmpty())
				{
					// The first list holding this exact item wins. ListItem does not override
					// equals, so contains compares references.
					if (_activePlaces != null && _activePlaces.contains(_selectedItem))
						_destinationSet = "List section active";
					else if (_recentPlaces != null && _recentPlaces.contains(_selectedItem))
						_destinationSet = "List section History";
					else if (_myPlaces != null && _myPlaces.contains(_selectedItem))
						_destinationSet = "List section My Places";
					else if (_groupPlaces != null && _groupPlaces.contains(_selectedItem))
						_destinationSet = "List section Group Places";
				}
				else
				{
					if (_activePlaces != null && _activePlaces.contains(_selectedItem))
						_destinationSet = "Search list section Active";
					else if (_recentPlaces != null && _recentPlaces.contains(_selectedItem))
						_destinationSet = "Search list section History";
					else if (_searchPlaces != null && _searchPlaces.contains(_selectedItem))
						_destinationSet = "Search list section Internet";
					else if (_myPlaces != null && _myPlaces.contains(_selectedItem))
						_destinationSet = "Search list section My Places";
					else if (_groupPlaces != null && _groupPlaces.contains(_selectedItem))
						_destinationSet = "Search list section Group Places";
				}
			}
		}

		ViewModelStoreOwner owner = viewModelStoreOwner();
		ViewModelProvider resolver = new ViewModelProvider(owner);
		KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
		String modelName = modelClass.getQualifiedName();
		if (modelName == null)
		{
			Assert.fail("Local and anonymous classes can not be ViewModels");
			return;
		}
		FragmentViewModel model = (FragmentViewModel) resolver.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
		// Labels the ticket kind from the title passed to newInstance: no title means request or
		// send, and a title equal to the localized work or home string is labelled as such.
		String ticketConfig = "Cfg8r";
		if (model._title == null)
		{
			if (model._isRequest)
				ticketConfig = "Request Cfg8r";
			else
				ticketConfig = "Send Cfg8r";
		}
		else if (Helpers.safeEquals(model._title, getString(R.string.work)))
			ticketConfig = "Work";
		else if (Helpers.safeEquals(model._title, getString(R.string.home)))
			ticketConfig = "Home";

		ScreenEvent.instance().postDestinationPickedEvent(_destinationSet, _initialState, ticketConfig);
	}

	/**
	 * Two items count as equal when they are the same object, or both are non-null with equal
	 * names and exactly equal coordinates. For example, a fresh PlaceItem for the same GPlace
	 * equals the old one.
	 */
	private boolean equalListItems(ListItem lhs, ListItem rhs)
	{
		if (lhs == rhs)
			return true;

		return lhs != null && rhs != null && lhs.getName().equals(rhs.getName()) && lhs.getLatitude() == rhs.getLatitude() && lhs.getLongitude() == rhs.getLongitude();
	}

	/**
	 * Uses the best location fix to set each item's distance and bearing. If no fix has a
	 * location, nothing changes. For requests opened without a current location, it also builds
	 * one from this fix and names it in the background.
	 */
	private void updateLocation()
	{
		GLocation location = G.get().getBestLocation(null);
		if ((location != null) && (location.hasLocation()))
		{
			for(ListItem item : Helpers.emptyIfNull(_listItems))
			{
				double lat = item.getLatitude();
				double lng = item.getLongitude();
				if (Location.isValid(lat, lng))
				{
					float[] results = new float[2];
					// distanceBetween puts the distance in metres in results[0] and the initial
					// bearing in degrees in results[1].
					android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, results);
					item._distance = results[0];
					item._bearing = results[1];
				}
			}

			if (_listItems.size() <= 0)
			{
				buildOverlay();
			}

			ViewModelStoreOwner owner = viewModelStoreOwner();
			ViewModelProvider resolver = new ViewModelProvider(owner);
			KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
			String modelName = modelClass.getQualifiedName();
			if (modelName == null)
			{
				Assert.fail("Local and anonymous classes can not be ViewModels");
				return;
			}
			final FragmentViewModel model = (FragmentViewModel) resolver.get(
					"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

			// _currentLocation is set before the background task is submitted, so only the first
			// fix starts a lookup.
			if (model._isRequest && model._currentLocation == null)
			{
				// With an address, the name is the joined address lines and the first address line
				// holds "lat, lng". Without one, the name itself is "lat, lng"; latitude 1.5 and
				// longitude 2.5 give "1.5, 2.5".
				model._currentLocation = BrirotoFactory.createPlace(location.getLatitude(), location.getLongitude(), null);
				BrirotoThreadPool.instance().submit(new Runnable()
				{
					@Override
					public void run() {
						Address address = H.getClosestAddress(getContext(), model._currentLocation);
						if (address != null)
						{
							ArrayList<String> lines = new ArrayList<String>();
							int max = (address.getMaxAddressLineIndex() >= 2) ? 1 : address.getMaxAddressLineIndex();
							for (int i = 0; i <= max; i++)
							{
								lines.add(address.getAddressLine(i));
							}
							String name = TextUtils.join(", ", lines);
							((GPlacePrivate)model._currentLocation).setName( name );
							((GPlacePrivate)model._currentLocation).setAddressLine1( location.getLatitude() + ", " + location.getLongitude() );
						}
						else
						{
							((GPlacePrivate)model._currentLocation).setName( location.getLatitude() + ", " + location.getLongitude()   );
						}

						G.get().postToMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Rebuilds the list on the main thread so the current-location
								// section shows the new name.
								setResults();
							}
						}, 0L);
					}
				});
			}

		}
	}

	/**
	 * Holds the picker's inputs outside the fragment instance. The outer class reads its fields
	 * directly, and only newInstance and updateLocation write them.
	 */
	public static class FragmentViewModel extends ViewModel
	{
		private boolean _isRequest;
		private TicketBuilder _ticketBuilder;
		private String _title;
		private GPlace _currentLocation;

		public void setCurrentLocation( GPlace currentLocation )
		{
			_currentLocation = currentLocation;
		}

		public void setIsRequest( boolean isRequest )
		{
			_isRequest = isRequest;
		}

		public void setTicketBuilder( TicketBuilder ticketBuilder )
		{
			_ticketBuilder = ticketBuilder;
		}

		public void setTitle( String title )
		{
			_title = title;
		}
	}
}
