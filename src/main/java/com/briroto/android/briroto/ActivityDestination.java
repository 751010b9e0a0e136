/*
 * Lets the user choose a destination for the TicketBuilder handed over by start, either by
 * searching or by tapping the map. performSearch fills four separate lists: destinations of active
 * group tickets, saved places, phone contacts and an HTTP place search. setResults merges
 * whichever lists are non-empty into _listItems, which drives both the list adapter and the map
 * markers built by buildOverlay. setSelected writes the chosen spot into the builder's
 * _destination, or geocodes an item that has an address but no coordinates and lets
 * onSearchResultSelected write it; updateTray then shows the outcome. List and map share one
 * screen and are swapped by flipViews.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.contacts.GContactsList;
import com.briroto.android.briroto.contacts.GContactsListChangedListener;
import com.briroto.android.briroto.contacts.GContactsManager;
import com.briroto.android.briroto.contacts.GMethod;
import com.briroto.android.briroto.controls.BusyImage;
import com.briroto.android.briroto.controls.ClearableEditText;
import com.briroto.android.briroto.partners.bosch.BoschUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GPlacesManager;
import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapBrirotoLayer;
import com.briroto.android.mapfragment.GMapSpan;
import com.briroto.android.mapprovider.GMapControl;
import com.briroto.android.mapprovider.GMapElementMarker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Besides being an activity, it listens for app events (to refresh distances), for finished
 * contact lookups, and for marker clicks and map taps on the map control.
 */
public class ActivityDestination extends ActivityBase implements
    GEventListener
,   DialogSearchResults.DialogSearchResultsListener
,   GContactsListChangedListener
,   GMapControl.OnClickMarker
,   GMapControl.OnTouchListener
{
    /**
     * With a null activity it falls back to the window manager's current activity. The builder
     * travels with the intent through attachActivityObject and is read back in onCreate through
     * getActivityObject.
     */
    public static void start(android.app.Activity activity, TicketBuilder ticketBuilder) {
        if (null == activity) {
            activity = G.get().getWindowManager().getCurrentActivity();
        }
        Intent intent = new Intent(activity, ActivityDestination.class);
        attachActivityObject(intent, ticketBuilder);
        activity.startActivity(intent);
    }

    @Override
    protected boolean wantLocation() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TicketBuilder is required here.
        _ticketBuilder = Helpers.tryCast(getActivityObject(), TicketBuilder.class);
        // Without a builder there is nowhere to store the chosen destination, so the activity
        // closes before any content or map is set up.
        if (_ticketBuilder == null) {
            Debug.log(Debug.WARNING, "ActivityDestination created with no TicketBuilder");
            finish();
            return;
        }

        // Set the content.
        setContentView(R.layout.activity_destination);

        // Create the map fragment.
        _gmapFragment = GMapFragment.newInstance(this, null, BoschUtils.isConnected());
        // A fragment commit is carried out later, so the map control may not exist yet; that is
        // why the map setup below waits for a state change instead of running here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout_map_fragment, _gmapFragment, "map_fragment");
        ft.commit();

        // Hide lock button.
        _gmapFragment.setLockButtonVisible(false);

        BoschUtils.addOnClickOverlayButton(_gmapFragment);

        // Only do the rest when the map is actually initialized.
        _gmapFragment.addOnMapControlStateChanged(new GMapFragment.OnMapControlStateChanged() {
            public void onMapControlStateChanged(GMapFragment source, GMapControl mapControl, GMapControl.State state) {
                // The listener removes itself on the first Initialized or Loaded state, so the
                // touch and marker listeners are added only once. onDestroy removes them again.
                if (GMapControl.State.Initialized == state || GMapControl.State.Loaded == state) {
                    source.removeOnMapControlStateChanged(this);
                    mapControl.setMapType(GMapControl.MapType.Normal);
                    mapControl.addOnTouchListener(ActivityDestination.this);
                    mapControl.addOnClickMarkerListener(ActivityDestination.this);
                }
            }
        });

        // Overlay the Briroto markers on the map.
        _gmapBrirotoLayer = new GMapBrirotoLayer(this, G.get().getBriroto(), _gmapFragment);

        // Add the self member so the location is shown.
        GGroupMember self = G.get().getGroupsManager().getSelfMember();
        // If no self member exists, the layer simply has no self marker to show.
        if (self != null) {
            _gmapBrirotoLayer.add(self);
            _gmapBrirotoLayer.setActive(self);
        }
        _gmapBrirotoLayer.enableLockButton(false);

        // Set some properties of the layer.
        _gmapBrirotoLayer.setMetric(G.get().isMetric());
        // Only our own position is drawn by the layer; every destination pin on this screen comes
        // from the list items through buildOverlay.
        _gmapBrirotoLayer.setShowTrails(false);
        _gmapBrirotoLayer.setShowSelf(true);
        _gmapBrirotoLayer.setShowOthers(false);
        _gmapBrirotoLayer.setShowDestinations(false);
        _gmapBrirotoLayer.setShowRecentSelfDestinations(false);
        _gmapBrirotoLayer.setShowLabels(false);

        // Find the views.
        _listView = (ListView) findViewById(R.id.list_view);
        _layoutTray = (ViewGroup) findViewById(R.id.layout_tray);

        // Fill the list from the ticket builder's contacts or search text, or with everything
        // (the builder now carries only a flag, no contacts).
        if (!initWithContacts(null, _ticketBuilder._searchText) &&
            !initWithSearchText(_ticketBuilder._searchText))
        {
            performSearch("");
        }

        // Reset the search text.
        _ticketBuilder._searchText = null;
        _ticketBuilder._searchContacts = false;

        // Set up the listeners.
        final ClearableEditText editFind = (ClearableEditText)findViewById(R.id.edit_find);
        editFind.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
            public void afterTextChanged(Editable text) {
                // The text is trimmed and lower-cased before comparing with _constraint, so typing
                // "Main " after "main" gives the same constraint and starts no new search.
                String constraint = editFind.getText().toString().trim().toLowerCase();
                if (constraint.compareTo(_constraint) != 0) {
                    performSearch(constraint);
                }
            }
        });

        editFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action with bits in the action mask (done, search, go and so on) asks
                // the search manager to skip its delay and hides the keyboard. Returning false
                // lets the default action handling continue.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    G.get().getPlaceSearchEngineManager().skipDelay();
                    G.get().hideKeyboard(ActivityDestination.this);
                }
                return false;
            }
        });
        editFind.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event counts, so one press of Enter or Search triggers this
                // once rather than also on key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode)) {
                    G.get().getPlaceSearchEngineManager().skipDelay();
                    G.get().hideKeyboard(ActivityDestination.this);
                }
                return false;
            }
        });

        // Posting the overlay rebuild defers it until this click handler has returned, so the span
        // is set after the animators have switched views.
        findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipViews();
                // Update the overlay after the view is flipped.
                _handler.post(new Runnable() {
                    @Override
                    public void run() { buildOverlay(true); }
                });
            }
        });

        // Both buttons advance the same two animators, so header and content stay in step
        // whichever button is used.
        findViewById(R.id.btn_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipViews();
            }
        });

        // Selecting null also clears the builder's destination and hides the tray.
        findViewById(R.id.btn_destination_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(null);
            }
        });
    }

    /**
     * Builds one item per contact method; returns true only when at least one item results. A
     * single item is selected at once, which starts a geocode because a ContactItem has no
     * coordinates yet. It is called from onCreate before the TextWatcher is attached, so the
     * setText below starts no search that would wipe these results.
     */
    private boolean initWithContacts(GArray<GContact> contacts, String recentSearch) {
        // If we have any contacts, use those as the search result.
        if (contacts != null) {
            _contactPlaces = getContactPlaces(contacts);
            if (_contactPlaces != null && _contactPlaces.size() > 0) {
                // Show the results.
                setResults();
                // Hide the keyboard.
                G.get().hideKeyboard(ActivityDestination.this);
                // If there is only one contact, select that contact.
                if (_contactPlaces.size() == 1) {
                    setSelected(_contactPlaces.get(0));
                }
                // Use the search text, or else the first contact's extra info, cleaned up for the search field.
                String search = (Helpers.isEmpty(recentSearch) ? _contactPlaces.get(0).getExtraInfo() : recentSearch);
                ((ClearableEditText)findViewById(R.id.edit_find)).setText(cleanAddress(Helpers.safeStr(search)));

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true whenever recentSearch is non-empty: either a contact lookup with that text
     * yields items, or the text is put in the search field and searched for directly. An empty or
     * null text returns false and changes nothing.
     */
    private boolean initWithSearchText(String recentSearch) {
        boolean found = false;

        if (!Helpers.isEmpty(recentSearch)) {
            // Check to see if any contacts contain that recentSearch.
            GContactsManager contactsManager = G.get().getContactsManager();
            if (contactsManager != null) {
                GContactsList contactsList = contactsManager.getContactsList(recentSearch, 20480, null);
                if (contactsList != null) {
                    if (initWithContacts(contactsList.getContacts(), recentSearch)) {
                        return true;
                    }
                }
            }

            // No contacts matched, so set the recentSearch and go!
            ((ClearableEditText)findViewById(R.id.edit_find)).setText(cleanAddress(recentSearch));
            performSearch(recentSearch);
            G.get().getPlaceSearchEngineManager().skipDelay();
            G.get().hideKeyboard(ActivityDestination.this);
            found = true;
        }

        return found;
    }

    /**
     * Turns a multi-line address into one comma-separated line. Tracing "12 Main St\r\n
     * Springfield ,\n\nUSA": line breaks become commas giving "12 Main St,  Springfield ,,,USA";
     * runs of spaces collapse to one; spaces around commas go, giving "12 Main
     * St,Springfield,,,USA"; repeated commas collapse; finally each comma gets one space: "12 Main
     * St, Springfield, USA". Null or empty input is returned unchanged.
     */
    private String cleanAddress(String address) {
        if (!Helpers.isEmpty(address)) {
            address = address.replace("\r\n", ",").replace('\r', ',').replace('\n', ',').replace('\t', ' ').trim();
            // Each pass shortens the string, so the loop ends; a plain replace alone would leave
            // runs of three or more spaces partly collapsed.
            while (address.indexOf("  ") >= 0) {
                address = address.replace("  ", " ");
            }
            address = address.replace(" ,", ",").replace(", ", ",");
            while(address.indexOf(",,") >= 0) {
                address = address.replace(",,", ",");
            }
            address = address.replace(",", ", ");
        }

        return address;
    }

    @Override
    protected void onResume() {
        // The builder's destination is wrapped in a fresh PlaceItem each time, so it is always a
        // different object and setSelected does not skip it. Setting it as the dropped item first
        // means setSelected keeps its pin instead of clearing it.
        super.onResume();

        // Register for changes.
        G.get().getBriroto().addListener(this);

        // If a destination is specified in the TicketBuilder, select that destination.
        if (_ticketBuilder != null && _ticketBuilder._destination != null && _ticketBuilder._destination.hasLocation()) {
            setDroppedItem(new PlaceItem(_ticketBuilder._destination.toPlace(), null, false, DESTINATION_SOURCE.LIST_RECENT));
            setSelected(_droppedItem);
        }

        // Update the tray.
        updateTray();
    }

    @Override
    protected void onPause() {
        // Registering in onResume and unregistering here keeps event callbacks to the time the
        // activity is in the foreground.
        super.onPause();

        // Unregister from changes.
        G.get().getBriroto().removeListener(this);

        // Take the text from the tray and place it in the destination.
        if (_ticketBuilder != null && _ticketBuilder._destination != null && _ticketBuilder._destination.hasLocation()) {
            // Whatever text the tray title holds, trimmed, becomes the destination's name when the
            // user leaves the screen.
            _ticketBuilder._destination.setName(((TextView)_layoutTray.findViewById(R.id.text_tray_title)).getText().toString().trim());
        }
    }

    @Override
    protected void onDestroy() {
        // Aborting the place search and the contacts job keeps their callbacks from filling lists
        // after the activity is gone. setSearchPlaces(null) also removes the search result markers
        // from the map.
        super.onDestroy();

        // Abort current searches!
        G.get().getPlaceSearchEngineManager().abort();

        // Remove listeners.
        if (_gmapFragment != null) {
            // The map control may be null if the map never initialized, in which case no listeners
            // were added.
            GMapControl mapControl = _gmapFragment.getMapControl();
            if (mapControl != null) {
                mapControl.removeOnTouchListener(this);
                mapControl.removeOnClickMarkerListener(this);
            }
            BoschUtils.removeOnClickOverlayButton(_gmapFragment);
        }

        // Abort the contacts job.
        if (_contactsJob != null) {
            _contactsJob.abort();
            _contactsJob = null;
        }

        // Clean up references, just in case.
        setSearchPlaces(null);
        _activePlaces = null;
        _recentPlaces = null;
        _contactPlaces = null;
        _listItems = null;
        _selectedItem = null;

        _listView = null;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int detail1, Object detail2) {
        // Only events whose type and detail bits match these tested values refresh distances and
        // bearings; the adapter is then told to redraw the rows with the new values.
        if (1 == type && ((detail1 & 0x400) != 0)) {
            updateLocation();

            ((DestinationsAdapter)_listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onClickMarker(GMapFragment source, GMapControl mapControl, GMapElementMarker marker) {
        // Markers are created once per item and cached, so comparing by identity finds the item
        // behind the clicked pin. The dropped pin is not in _listItems, so clicking it selects
        // nothing here. The overlay is rebuilt without moving the map so only the pin images and
        // z-order change.
        for (ListItem item : _listItems) {
            if (marker == item.getMapMarker(_gmapFragment)) {
                setSelected(item);
                // Force a rebuild of the overlay.
                buildOverlay(false);
                break;
            }
        }
    }

    @Override
    public void onTouchOccurred(GMapFragment source, GMapControl mapControl, double latitude, double longitude) {
        // _listView is null after onDestroy, so taps arriving then are ignored. A tap replaces any
        // earlier dropped pin, because setDroppedItem removes the old marker first.
        if (_listView != null) {
            // Mimic what happens when a place is selected, except place our marker.
            setDroppedItem(new PlaceItem(new PlaceBuilder(latitude, longitude, "dropped pin").toPlace(), null, false, DESTINATION_SOURCE.MAP));
            setSelected(_droppedItem);
        }
    }

    private void updateTray() {
        // Set the tray text.
        if (_ticketBuilder != null && _ticketBuilder._destination != null && _ticketBuilder._destination.hasLocation()) {
            H.setText((TextView)_layoutTray.findViewById(R.id.text_tray_title), H.clean(_ticketBuilder._destination.getName()));

            TextView addressView = (TextView)_layoutTray.findViewById(R.id.text_tray_address);
            String address = H.clean(_ticketBuilder._destination._address);
            if (!Helpers.isEmpty(address)) {
                // Set address line.
                H.setText(addressView, address);
                H.setVisibility(addressView, View.VISIBLE);
            } else {
                // Blank the address line, and hide it.
                H.setText(addressView, "");
                H.setVisibility(addressView, View.GONE);
            }
            H.setVisibility(_layoutTray, View.VISIBLE);
        } else {
            H.setVisibility(_layoutTray, View.GONE);
        }
    }

    final void performSearch(String constraint) {
        Helpers.isEmpty(constraint);

        // Stored first so that setResults and the adapter's highlighting use the new text.
        _constraint = constraint;

        // Abort current searches.
        G.get().getPlaceSearchEngineManager().abort();
        if (_contactsJob != null) {
            _contactsJob.abort();
            _contactsJob = null;
        }

        // If a search was already in progress, the results may be in the current list. Remove those results, now!
        setSearchPlaces(null);
        _recentPlaces = null;
        _activePlaces = null;
        _contactPlaces = null;

        // Only text of three or more characters goes to the place search; for "ma" the list shows
        // just contacts, recent and active places. Its callback fills _searchPlaces later and
        // calls setResults again.
        if (constraint != null && constraint.length() >= 3) {
            G.get().getPlaceSearchEngineManager().startSearch(constraint, 1000, new PlaceSearchEngineManager.SearchListener() {
                public void searchCompleted(int httpStatus, GArray<GPlaceSearchResult> results) {
                    if (results != null) {
                        setSearchPlaces(getSearchPlaces(results));

                        if (_searchPlaces != null && _searchPlaces.size() > 0) {
                            // Update the results.
                            setResults();
                        }
                    }
                }
            });
        }

        // This contacts job reports back through onContactsListChanged, which reads its contacts
        // and then forgets the job.
        _contactsJob = G.get().getContactsManager().getContactsList(constraint, 12290, this);

        // Recent and active places are computed at once, so setResults below can show them before
        // either asynchronous answer arrives.
        _recentPlaces = getRecentPlaces(constraint);

        _activePlaces = getActivePlaces(constraint);

        setResults();
    }

    /**
     * Returns the destinations of group members' tickets that expired no more than an hour ago, or
     * null when none match. With now at 10:00 the cut-off is 09:00: a ticket expiring at 09:30
     * counts, one expiring at 08:59 does not. With a constraint, the place name or the member's
     * nickname must match; our own ticket has no nickname, so only its place name can match.
     */
    List<ListItem> getActivePlaces(String constraint) {
        List<ListItem> result = null;

        long now = G.get().getBriroto().getTime();
        long expireTime = now - DateUtils.HOUR_IN_MILLIS;

        // Add destinations of active tickets from groups.
        for (GGroup group : Helpers.emptyIfNull(G.get().getGroupsManager().getGroups())) {
            for (GGroupMember member : Helpers.emptyIfNull(group.getMembers())) {
                GTicket ticket = member.getTicket();
                if (ticket != null && ticket.getExpireTime() >= expireTime) {
                    GUser user = member.getUser();
                    String nickname = ((user != null && !user.isSelf()) ? H.clean(user.getNickname()) : null);
                    GPlace place = ticket.getDestination();
                    if (place != null && place.hasLocation() &&
                        (Helpers.isEmpty(constraint) ||
                         FormattedTextBuilder.find(Helpers.safeStr(place.getName()), null, constraint, FIND_SEPARATORS) ||
                         (!Helpers.isEmpty(nickname) && FormattedTextBuilder.find(nickname, null, constraint, FIND_SEPARATORS))))
                    {
                        if (result == null) {
                            result = new LinkedList<ListItem>();
                        }
                        result.add(new PlaceItem(place, user, true, Helpers.isEmpty(constraint) ? DESTINATION_SOURCE.LIST_RECENT : DESTINATION_SOURCE.SEARCH_LIST_RECENT));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the saved places that have a location and, with a constraint, whose name matches it;
     * null when none qualify. setResults treats null and empty alike.
     */
    List<ListItem> getRecentPlaces(String constraint) {
        List<ListItem> result = null;

        // Pull the recent places from the manager.
        GPlacesManager placesManager = G.get().getBriroto().getPlacesManager();
        if (placesManager != null) {
            for (GPlace place : Helpers.emptyIfNull(placesManager.getPlaces())) {
                if (place != null && place.hasLocation() &&
                    (Helpers.isEmpty(constraint) ||
                     FormattedTextBuilder.find(Helpers.safeStr(place.getName()), null, constraint, FIND_SEPARATORS)))
                {
                    if (result == null) {
                        result = new LinkedList<ListItem>();
                    }
                    result.add(new PlaceItem(place, null, true, Helpers.isEmpty(constraint) ? DESTINATION_SOURCE.LIST_RECENT : DESTINATION_SOURCE.SEARCH_LIST_RECENT));
                }
            }
        }

        return result;
    }

    /**
     * A contact with a home and a work address gives two rows; a contact with no methods gives
     * none. Returns null when no rows result.
     */
    List<ListItem> getContactPlaces(GArray<GContact> searchContacts) {
        List<ListItem> result = null;

        // Create a ContactItem for each method of each contact.
        for (GContact contact : Helpers.emptyIfNull(searchContacts)) {
            for (GMethod method : Helpers.emptyIfNull(contact.getMethods())) {
                if (result == null) {
                    result = new LinkedList<ListItem>();
                }
                result.add(new ContactItem(contact, method));
            }
        }

        return result;
    }

    /**
     * Wraps each search result in a SearchItem in result order; null for a null or empty array.
     */
    List<ListItem> getSearchPlaces(GArray<GPlaceSearchResult> searchResults) {
        List<ListItem> result = null;

        for (GPlaceSearchResult searchResult : Helpers.emptyIfNull(searchResults)) {
            if (result == null) {
                result = new LinkedList<ListItem>();
            }
            result.add(new SearchItem(searchResult));
        }

        return result;
    }

    @Override
    public void onContactsListChanged(GContactsList sender) {
        // The contacts are read from the stored job, not from sender. When the job has already
        // been cleared, the answer yields no items and the list is left alone.
        _contactPlaces = (_contactsJob == null ? null : getContactPlaces(_contactsJob.getContacts()));
        _contactsJob = null;

        if (_contactPlaces != null && _contactPlaces.size() > 0) {
            // Update the list to show any new info.
            setResults();
        }
    }

    final void setResults() {
        // Sections are always ordered active, recent, contacts, search. Headers appear only when
        // at least two sections are non-empty: with 2 active and 3 search items the list holds 2
        // headers plus 5 items, 7 in all, while 4 search items alone give 4 rows and no header.
        // The contacts header text depends on whether a search text is set.
        boolean add_active = _activePlaces != null && _activePlaces.size() > 0;
        boolean add_recent = _recentPlaces != null && _recentPlaces.size() > 0;
        boolean add_contact = _contactPlaces != null && _contactPlaces.size() > 0;
        boolean add_search = _searchPlaces != null && _searchPlaces.size() > 0;
        int header_count = 0;
        if (add_active) header_count++;
        if (add_recent) header_count++;
        if (add_contact) header_count++;
        if (add_search) header_count++;
        boolean add_headers = (header_count > 1);
        if (!add_headers) header_count = 0;
        int additional_count = header_count;
        if (add_active) additional_count += _activePlaces.size();
        if (add_recent) additional_count += _recentPlaces.size();
        if (add_contact) additional_count += _contactPlaces.size();
        if (add_search) additional_count += _searchPlaces.size();
        // The capacity is the exact number of rows, headers included.
        _listItems = new ArrayList<ListItem>(additional_count);
        if (add_active) {
            if (add_headers) {
                _listItems.add(new HeaderItem(getString(R.string.ticket_string_active, _activePlaces.size())));
            }
            _listItems.addAll(_activePlaces);
        }
        if (add_recent) {
            if (add_headers) {
                _listItems.add(new HeaderItem(getString(R.string.ticket_string_recent, _recentPlaces.size())));
            }
            _listItems.addAll(_recentPlaces);
        }
        if (add_contact) {
            if (add_headers) {
                _listItems.add(new HeaderItem(getString(Helpers.isEmpty(_constraint) ? R.string.ticket_string_contacts : R.string.ticket_string_my_contacts, _contactPlaces.size())));
            }
            _listItems.addAll(_contactPlaces);
        }
        if (add_search) {
            if (add_headers) {
                _listItems.add(new HeaderItem(getString(R.string.ticket_string_find, _searchPlaces.size())));
            }
            _listItems.addAll(_searchPlaces);
        }

        // Build the overlay with the markers.
        buildOverlay(true);

        // Set the locations.
        updateLocation();

        // Set the adapter with all the items.
        _listView.setAdapter(new DestinationsAdapter(this, _listView, _listItems));
    }

    /**
     * Items without valid coordinates, such as headers or contacts not yet geocoded, get no marker
     * and add nothing to the span.
     */
    private void updateMarker(ListItem item, GMapSpan mapSpan, int zIndex) {
        if (item != null) {
            GMapElementMarker mapMarker = item.getMapMarker(_gmapFragment);
            if (mapMarker != null) {
                boolean isSelected = (item == _selectedItem);
                mapMarker.setImageResource(isSelected ? R.drawable.pin : R.drawable.map_marker);
                // Unselected markers get the numbered value; only the selected one gets 10000,
                // above all of them.
                mapMarker.setZIndex(isSelected ? 10000 : zIndex);
                mapMarker.applyChanges();
                mapSpan.addPoint(item.getLatitude(), item.getLongitude());
            }
        }
    }

    /**
     * Rebuilds pin images and z-order for the current list and the dropped item, and collects
     * their points into a span; the map is moved only when adjustSpan is true, so selecting an
     * item leaves the view where it is.
     */
    final void buildOverlay(boolean adjustSpan) {
        if (_gmapFragment != null) {
            GMapControl mapControl = _gmapFragment.getMapControl();
            if (mapControl != null) {
                GMapSpan mapSpan = new GMapSpan();
                // Add the Briroto markers.
                if (_gmapBrirotoLayer != null) {
                    // Add our last known location.
                    boolean[] indoors = new boolean[1];
                    // getBestLocation fills the one-element array as an out-parameter; our
                    // location joins the span only when it sets that flag.
                    GLocation location = _gmapBrirotoLayer.getBestLocation(indoors);
                    if (indoors[0]) {
                        mapSpan.addPoint(location.getLatitude(), location.getLongitude());
                    }
                }

                // Add all markers and build the GMapSpan.
                int zIndex = 10000;
                // Markers are numbered in list order: the first item gets 9999, the next 9998, and
                // so on. Every unselected marker keeps that number; the selected marker is set to
                // 10000.
                for (ListItem item : _listItems) {
                    updateMarker(item, mapSpan, --zIndex);
                }

                // Update the dropped item.
                updateMarker(_droppedItem, mapSpan, --zIndex);

                // Adjust the visible span if requested.
                if (adjustSpan) {
                    if (_gmapBrirotoLayer != null) {
                        _gmapBrirotoLayer.setSpan(mapSpan);
                    }
                }
            }
        }
    }

    /**
     * Gives every list item with valid coordinates its distance and bearing from the current
     * location. distanceBetween puts the distance in metres in results[0] and the initial bearing
     * in degrees in results[1]. Items without coordinates keep NaN, which the adapter hides.
     * Without a current location nothing changes.
     */
    private void updateLocation() {
        GLocationManager locMan = G.get().getBriroto().getLocationManager();
        GLocation location = (locMan == null ? null : locMan.getLocation());
        if (location != null && location.hasLocation()) {
            for (ListItem item : Helpers.emptyIfNull(_listItems)) {
                double latitude = item.getLatitude();
                double longitude = item.getLongitude();
                if (com.briroto.android.lib.Location.isValid(latitude, longitude)) {
                    float[] results = new float[2];
                    android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        latitude, longitude, results);
                    item._distance = results[0];
                    item._bearing = results[1];
                }
            }

            // If there are no list items, adjust the span of visible points.
            if (_listItems.size() <= 0) {
                // With an empty list there are no pins, so the overlay is rebuilt to move the map
                // to whatever the span holds.
                buildOverlay(true);
            }
        }
    }

    private void setDroppedItem(ListItem item) {
        // Passing the current dropped item again does nothing; replacing it removes the old marker
        // from the map.
        if (item != _droppedItem) {
            if (_droppedItem != null) _droppedItem.removeMapMarker(_gmapFragment);
            _droppedItem = item;
        }
    }

    final void setSearchPlaces(List<ListItem> results) {
        // Markers of the old search results are removed before the list is replaced, so stale
        // search pins do not stay on the map.
        if (results != _searchPlaces) {
            // Remove all markers.
            for (ListItem item : Helpers.emptyIfNull(_searchPlaces)) {
                item.removeMapMarker(_gmapFragment);
            }

            _searchPlaces = results;
        }
    }

    /**
     * Guards against nested calls: while a selection is being applied, any setSelected reached
     * through the calls below returns without effect.
     */
    boolean inSetSelected = false;
    final void setSelected(ListItem listItem) {
        // Selecting the item already selected does nothing.
        if (!inSetSelected && listItem != _selectedItem) {
            inSetSelected = true;

            // Abort any places search in progress.
            G.get().getPlaceSearchEngineManager().abort();

            // If a dropped places item went away, remove the dropped location.
            if (listItem != _droppedItem) {
                setDroppedItem(null);
            }

            // Select the specified item.
            _selectedItem = listItem;
            _showBusy = false;

            // Update the destination, if possible.
            if (_selectedItem != null) {
                double latitude = _selectedItem.getLatitude();
                double longitude = _selectedItem.getLongitude();
                // An item with coordinates becomes the destination at once. Otherwise its extra
                // info is geocoded, and its row shows the busy icon while _showBusy is true.
                if (com.briroto.android.lib.Location.isValid(latitude, longitude)) {
                    _ticketBuilder._destination = new PlaceBuilder(latitude, longitude, _selectedItem.getName());
                    // Add additional info for the address.
                    _ticketBuilder._destination._address = _selectedItem.getExtraInfo();
                } else {
                    // The place does not have a latitude or longitude, so do a geocode.
                    _showBusy = true;
                    G.get().getPlaceSearchEngineManager().startSearch(_selectedItem.getExtraInfo(), 0, new PlaceSearchEngineManager.SearchListener() {
                        public void searchCompleted(int httpStatus, GArray<GPlaceSearchResult> results) {
                            // If the selection was cleared before the answer arrives, the answer
                            // is ignored.
                            if (_selectedItem != null) {
                                if (results != null && results.length() > 0) {
                                    // Several matches open a picker whose choice comes back
                                    // through onSearchResultSelected or onSearchResultNotSelected;
                                    // exactly one match is applied directly.
                                    if (results.length() > 1) {
                                        // Allow the user to pick from the options.
                                        G.get().getWindowManager().pushDialog(DialogSearchResults.newInstance(results, ActivityDestination.this));
                                    } else {
                                        // Auto select the first option.
                                        onSearchResultSelected(results.at(0));
                                    }
                                } else {
                                    // Unsupported address or no results found. Tell the user.
                                    G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(getString(R.string.ticket_lore_address_not_found_title),
                                            getString(R.string.ticket_lore_address_not_found_message), null, null, false, null));
                                    // Clearing the selection stops the busy icon and hides the
                                    // tray.
                                    setSelected(null);
                                }
                            }
                        }
                    });
                    // Until a geocode answer is applied, the builder has no destination, so the
                    // tray stays hidden.
                    _ticketBuilder._destination = null;
                }
            } else {
                _ticketBuilder._destination = null;
            }

            // Update the tray view.
            updateTray();

            // Let the list know that a change has been made.
            ((DestinationsAdapter)_listView.getAdapter()).notifyDataSetChanged();

            // Build the new overlay, but leave the span unadjusted.
            buildOverlay(false);

            // We are done setting the selected item.
            inSetSelected = false;
        }
    }

    // DialogSearchResultsListener:
    @Override
    public void onSearchResultSelected(GPlaceSearchResult result) {
        // Stores the result on the selected item, which gives a ContactItem its coordinates; the
        // other item types ignore it. The destination takes the result's coordinates and address
        // with the item's name. A result without a location changes nothing and the busy state
        // stays on.
        if (result != null && _selectedItem != null) {
            GLatLng location = result.getLocation();
            if (location != null && location.hasLocation()) {
                _selectedItem.setSearchResult(result);
                // Update the destination.
                _ticketBuilder._destination = new PlaceBuilder(location.getLatitude(), location.getLongitude(), _selectedItem.getName());
                // Add additional information for the address.
                _ticketBuilder._destination._address = result.getAddress();

                // Update distances and bearings from the current location.
                updateLocation();

                // The processing is done.
                _showBusy = false;

                // Let the list know that a change has been made.
                ((DestinationsAdapter)_listView.getAdapter()).notifyDataSetChanged();

                // Build the new overlay and adjust the span.
                buildOverlay(true);

                updateTray();
            }
        }
    }

    // DialogSearchResultsListener:
    @Override
    public void onSearchResultNotSelected() {
        // Dismissing the picker clears the selection, so the ticket has no destination and the
        // busy row stops.
        setSelected(null);
    }

    final void flipViews() {
        // Header and content animators are always advanced together, so the header buttons match
        // the shown view.
        ViewAnimator vaHeader = (ViewAnimator)findViewById(R.id.header);
        vaHeader.showNext();
        ViewAnimator vaListMap = (ViewAnimator)findViewById(R.id.content);
        vaListMap.showNext();
    }

    /**
     * Read by the adapter as well, to mark rows matching the current destination.
     */
    TicketBuilder _ticketBuilder;
    /**
     * Starts empty rather than null so the compareTo in afterTextChanged always has a value to
     * compare with.
     */
    String _constraint = "";
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    Handler _handler = new Handler();

    private ViewGroup _layoutTray;
    private ListView _listView;
    private GMapFragment _gmapFragment;
    private GMapBrirotoLayer _gmapBrirotoLayer;
    private List<ListItem> _recentPlaces;
    private List<ListItem> _activePlaces;
    private List<ListItem> _contactPlaces;
    /**
     * Replaced only through setSearchPlaces so the old markers are removed.
     */
    List<ListItem> _searchPlaces;
    /**
     * Holds a map-tap pin or the destination restored in onResume; it is kept out of _listItems,
     * so buildOverlay updates its marker separately.
     */
    private ListItem _droppedItem;

    /**
     * Rebuilt from the four sections by setResults, headers included, and handed to the adapter.
     */
    private ArrayList<ListItem> _listItems;
    ListItem _selectedItem;

    /**
     * Non-null only while a contacts lookup started by performSearch is pending.
     */
    private GContactsList _contactsJob;

    /**
     * True while the selected item is being geocoded; the adapter shows a busy icon on the
     * selected row while it is set.
     */
    boolean _showBusy;

    /**
     * Passed to the text matching in the place filters and to the row highlighting.
     */
    static final char[] FIND_SEPARATORS = new char[] { ' ', '-' };

    /**
        Place data source types.
     */
    public enum DESTINATION_SOURCE {
        UNKNOWN,
        SEARCH_LIST,
        SEARCH_MAP,
        SEARCH_LIST_RECENT,
        MAP,
        LIST_RECENT,
        SEARCH_CONTACT
    }

    /**
     * Base row with no coordinates, name or extra info, which is how headers behave. Distance and
     * bearing stay NaN until updateLocation sets them; _autoFinish decides whether clicking the
     * row closes the activity.
     */
    static class ListItem {
        float _distance = Float.NaN;
        float _bearing = Float.NaN;
        protected boolean _autoFinish;
        private GMapElementMarker _mapMarker;

        protected double getLatitude() {
            return Double.NaN;
        }

        protected double getLongitude() {
            return Double.NaN;
        }

        protected String getName() {
            return null;
        }

        protected String getExtraInfo() {
            return null;
        }

        protected void setSearchResult(GPlaceSearchResult result) { }

        protected GMapElementMarker getMapMarker(GMapFragment fragment) {
            // The marker is created once, only when a map control exists and the coordinates are
            // valid, and cached; otherwise null is returned and a later call tries again. A
            // ContactItem therefore gets its marker only after setSearchResult gives it
            // coordinates.
            if (_mapMarker == null && fragment!= null && fragment.getMapControl() != null &&
                com.briroto.android.lib.Location.isValid(getLatitude(), getLongitude()))
            {
                _mapMarker = fragment.getMapControl().createMarker();
                _mapMarker.setPosition(getLatitude(), getLongitude());
                _mapMarker.setImageResource(R.drawable.map_marker);
                _mapMarker.setTitle(Helpers.isEmpty(getName()) ? null : getName());
                _mapMarker.setSnippet(Helpers.isEmpty(getExtraInfo()) ? null : getExtraInfo());
            }
            return _mapMarker;
        }

        protected void removeMapMarker(GMapFragment fragment) {
            // The cached marker is forgotten only when there is a map control to remove it from.
            if (_mapMarker != null && fragment != null && fragment.getMapControl() != null) {
                fragment.getMapControl().removeMarker(_mapMarker);
                _mapMarker = null;
            }
        }
    }

    static class HeaderItem extends ListItem {
        /**
         * A section title; with no coordinates it never gets a marker or a distance.
         */
        HeaderItem(String header) {
            _text = header;
        }

        @Override
        protected String getName() {
            return _text;
        }

        private String _text;
    }

    /**
     * One row per contact method. Its coordinates are NaN until a geocode result is stored, so
     * selecting it always starts a geocode of the method's address.
     */
    static class ContactItem extends ListItem {
        ContactItem(GContact contact, GMethod method) {
            _contact = contact;
            _method = method;
        }

        @Override
        protected String getName() {
            // A contact named "Ann" with method label "home" gives "Ann (home)"; with an empty
            // label just "Ann".
            String label = _method.getLabel();
            return H.clean(_contact.getName()) + (Helpers.isEmpty(label) ? "" : (" (" + label + ")"));
        }

        @Override
        protected String getExtraInfo() {
            return H.clean(_method.getAddress());
        }

        @Override
        protected double getLatitude() {
            return (_searchResult != null && _searchResult.getLocation() != null ? _searchResult.getLocation().getLatitude() : Double.NaN);
        }

        @Override
        protected double getLongitude() {
            return (_searchResult != null && _searchResult.getLocation() != null ? _searchResult.getLocation().getLongitude() : Double.NaN);
        }

        @Override
        protected void setSearchResult(GPlaceSearchResult result) {
            _searchResult = result;
        }

        private GContact _contact;
        private GMethod _method;
        private GPlaceSearchResult _searchResult;
    }

    /**
     * One row per place search result, taking its coordinates from the result's location.
     * setSearchResult is not overridden, so geocode answers leave it unchanged.
     */
    static class SearchItem extends ListItem {
        SearchItem(GPlaceSearchResult searchResult) {
            _searchResult = searchResult;
        }

        @Override
        protected double getLatitude() {
            return (_searchResult != null && _searchResult.getLocation() != null ? _searchResult.getLocation().getLatitude() : Double.NaN);
        }

        @Override
        protected double getLongitude() {
            return (_searchResult != null && _searchResult.getLocation() != null ? _searchResult.getLocation().getLongitude() : Double.NaN);
        }

        @Override
        protected String getName() {
            return H.clean(_searchResult.getName());
        }

        @Override
        protected String getExtraInfo() {
            // Return the address followed by the first phone number.
            String text = _searchResult.getAddress();
            GArray<String> phones = _searchResult.getPhoneNumbers();
            if (phones != null && phones.length() > 0) {
                if (Helpers.isEmpty(text)) {
                    text = phones.at(0);
                } else {
                    text += ("\n" + phones.at(0));
                }
            }
            return text;
        }

        private GPlaceSearchResult _searchResult;
    }

    static class PlaceItem extends ListItem {
        /**
         * Both constructors set _autoFinish, so clicking a place row in the list closes the
         * activity after selecting it.
         */
        private PlaceItem(GPlace place, GUser user, boolean fromList) {
            _place = place;
            _user = user;
            _autoFinish = true;
        }

        PlaceItem(GPlace place, GUser user, boolean fromList, ActivityDestination.DESTINATION_SOURCE cancel) {
            _place = place;
            _user = user;
            _autoFinish = true;
        }

        @Override
        protected double getLatitude() {
            return _place.getLatitude();
        }

        @Override
        protected double getLongitude() {
            return _place.getLongitude();
        }

        @Override
        protected String getName() {
            return H.clean(_place.getName());
        }

        @Override
        protected String getExtraInfo() {
            // Our own ticket shows the "me" string, another member's shows the guest string with
            // the nickname, and a place without a user has no extra info.
            if (_user != null) {
                if (_user.isSelf()) {
                    return G.getStr(R.string.ticket_string_me);
                }
                String nickname = H.clean(_user.getNickname());
                if (!Helpers.isEmpty(nickname)) {
                    return G.getStr(R.string.ticket_string_guest_name, nickname);
                }
            }
            return null;
        }

        private GPlace _place;
        private GUser _user;
    }

    /**
     * Each instance registers itself as the list's click listener, so the adapter made by each
     * setResults call also takes over click handling.
     */
    static class DestinationsAdapter extends ArrayAdapter<ListItem> implements AdapterView.OnItemClickListener {
        public DestinationsAdapter(ActivityDestination activity, ListView list, List listItems) {
            super(activity, 0, listItems);
            this.activity = activity;
            list.setOnItemClickListener(this);
        }

        public View getView(int position, View v, ViewGroup parent) {
            // Out-of-range positions give a null item, which leaves the row's texts untouched.
            ActivityDestination.ListItem item = (position >= 0 && position < getCount() ? getItem(position) : null);

            Object tag = (null == v ? null : v.getTag(R.id.tag_item));
            // ListItem defines no equals of its own in this code, so sameItem means the recycled
            // view already shows this very item and its title and address text can be kept.
            boolean sameItem = (tag != null && tag.equals(item));
            boolean wasHeader = (tag instanceof ActivityDestination.HeaderItem);
            boolean isHeader = (item instanceof ActivityDestination.HeaderItem);
            View view = v;
            // The adapter reports a single view type, so a recycled view may be a header layout
            // offered for an item or the reverse; the layout is inflated afresh whenever the kind
            // changes.
            if (view == null || wasHeader != isHeader) {
                view = activity.getLayoutInflater().inflate(isHeader ? R.layout.list_divider : R.layout.list_item_destinations, parent, false);
            }

            view.setTag(R.id.tag_item, item);

            if (!isHeader) {
                // Backgrounds alternate by position, headers included in the count.
                H.setBackgroundKeepPadding(view, (position % 2) == 0 ? R.drawable.list_selector_background : R.drawable.list_selector_background_alt);

                // Show busy icon if selected or match for existing destination.
                boolean isSelected = (item == activity._selectedItem);
                // A row also counts as selected when its coordinates exactly equal the builder's
                // destination, such as a recent place matching the destination restored in
                // onResume.
                if (!isSelected && item != null && activity._ticketBuilder != null && activity._ticketBuilder._destination != null && activity._ticketBuilder._destination.hasLocation()) {
                    isSelected = (activity._ticketBuilder._destination._latitude == item.getLatitude() &&
                                  activity._ticketBuilder._destination._longitude == item.getLongitude());
                }
                BusyImage busyImage = ((BusyImage)view.findViewById(R.id.image_busy));
                if (isSelected) {
                    // The selected row shows a spinner while geocoding and the accept icon
                    // otherwise; unselected rows are reset from busy to the accept icon and
                    // hidden.
                    if (activity._showBusy && !busyImage.isBusy()) {
                        busyImage.setBusy();
                    } else if (!activity._showBusy && busyImage.isBusy()) {
                        busyImage.setImageResource(R.drawable.ic_action_accept_padded);
                    }
                } else if (busyImage.isBusy()) {
                    busyImage.setImageResource(R.drawable.ic_action_accept_padded);
                }
                H.setVisibility(busyImage, isSelected ? View.VISIBLE : View.GONE);
            }

            if (item != null) {
                if (isHeader) {
                    H.setText((TextView)view.findViewById(R.id.list_divider), item.getName());
                } else {
                    if (!sameItem) {
                        TextView titleView = (TextView)view.findViewById(R.id.text_tray_title);
                        TextView addressView = (TextView)view.findViewById(R.id.text_tray_address);
                        String value = item.getName();
                        if (!Helpers.isEmpty(value)) {
                            // find marks the characters matching the search text in the array,
                            // which appendHighlighted then renders highlighted.
                            boolean[] bolds = new boolean[value.length()];
                            FormattedTextBuilder.find(value, bolds, activity._constraint, ActivityDestination.FIND_SEPARATORS);
                            H.setText(titleView, new FormattedTextBuilder().appendHighlighted(value, bolds));
                            H.setVisibility(titleView, View.VISIBLE);
                        } else {
                            H.setText(titleView, "");
                            H.setVisibility(titleView, View.GONE);
                        }
                        value = item.getExtraInfo();
                        if (!Helpers.isEmpty(value)) {
                            boolean[] bolds = new boolean[value.length()];
                            FormattedTextBuilder.find(value, bolds, activity._constraint, ActivityDestination.FIND_SEPARATORS);
                            H.setText(addressView, new FormattedTextBuilder().appendHighlighted(value, bolds));
                            H.setVisibility(addressView, View.VISIBLE);
                        } else {
                            H.setText(addressView, "");
                            H.setVisibility(addressView, View.GONE);
                        }
                    }
                    // Format distance and bearing.
                    String value = null;
                    if (!Float.isNaN(item._distance)) {
                        value = Helpers.formatDistance(item._distance, G.get().isMetric());
                        // The bearing is appended only when a distance is present.
                        if (!Float.isNaN(item._bearing)) value += (" " + Helpers.formatBearing(item._bearing, false));
                    }
                    TextView distanceView = (TextView)view.findViewById(R.id.text_tray_distance);
                    if (!Helpers.isEmpty(value)) {
                        H.setText(distanceView, Helpers.safeStr(value));
                        H.setVisibility(distanceView, View.VISIBLE);
                    } else {
                        H.setText(distanceView, "");
                        H.setVisibility(distanceView, View.GONE);
                    }
                }
            }

            return view;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows ignore clicks. Place rows close the activity right after selection;
            // contact and search rows keep it open so a geocode or the map can follow.
            ActivityDestination.ListItem item = (position >= 0 && position < getCount() ? getItem(position) : null);
            if (!(item instanceof ActivityDestination.HeaderItem)) {
                activity.setSelected(item);
                if (item._autoFinish) {
                    activity.finish();
                }
            }
        }

        private final ActivityDestination activity;
    }
}
