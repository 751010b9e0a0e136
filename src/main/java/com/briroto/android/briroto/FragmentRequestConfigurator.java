/*
 * Builds the screen for composing a location request: the user picks recipients and may pick a
 * destination, then sends. The mode depends on whether the shared view model holds a card. Without
 * one, each invite in the TicketBuilder goes out as its own ticket. With one, a single group
 * request goes to the selected card members. State lives in FragmentViewModel, which each method
 * fetches again through ViewModelProvider, and in fragment fields for views, the current location
 * place and the selected members. On resume the summary rows are filled and a delayed runnable
 * waits for a location fix before building the destination choices; the send menu item dispatches
 * to one of the two send paths.
 */
package com.briroto.android.briroto;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.controls.BusyImage;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.RequestSendEvent;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GPlacesManager;
import com.briroto.android.lib.Location;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Overrides the GFragment hooks (onResumeEx, onPauseEx, title and up-button queries) and navigates
 * with pushFragment and popFragment; the fragment instance takes no arguments, so everything
 * newInstance receives travels through FragmentViewModel.
 */
public class FragmentRequestConfigurator extends GFragment
{
    /**
     * Keeps the request inputs in the owner's ViewModelStore rather than in the fragment: the card
     * (null selects individual invites), an optional preselected member, and the TicketBuilder
     * whose _destination and _invites this screen reads and changes. Being nested, its private
     * fields are read and written directly by the outer class.
     */
    public static class FragmentViewModel extends ViewModel {
        private GCard _card;
        private GCardMember _cardMember;
        /**
         * Replaced with a new builder in onCreateView when null, so later methods dereference it
         * without checking.
         */
        private TicketBuilder _ticketBuilder;

        public FragmentViewModel() {
            super();
        }

        public final void setCard(final GCard card) {
            this._card = card;
        }

        public final void setCardMember(final GCardMember cardMember) {
            this._cardMember = cardMember;
        }

        public final void setTicketBuilder(final TicketBuilder ticketBuilder) {
            this._ticketBuilder = ticketBuilder;
        }
    }

    /**
     * Upper bound on rows in the recent destinations list; the loop in buildRecentDestinationsList
     * breaks once it is reached.
     */
    static private final int MAX_RECENTS_TO_DISPLAY = 5;

    /**
     * Place made from the first fix seen by buildCurrentLocationItem; it is created once, renamed
     * in place by the background address lookup, and handed to the destination picker.
     */
    private GPlace _currentLocation;
    private TextView _currentLocationHeader;
    private TextView _currentLocationName;
    private TextView _currentLocationAddress;
    private TextView _currentLocationDistance;
    private LinearLayout _currentLocationItem;
    private TextView _recentDestinationHeader;
    private LinearLayout _recentDestinationList;
    /**
     * Bound to the looper of the thread that constructs the fragment; used only to post and cancel
     * the refresh runnable.
     */
    private Handler _handler = new Handler();
    /**
     * Members chosen for a group request; set in onCreateView when a member is preselected,
     * created empty on the first recipient click, and passed by reference to the group recipient
     * picker.
     */
    private Set<GCardMember> _selectedMembers;

    /**
     * Reposts itself every 50 ms while the location manager has no fix, then builds both
     * destination sections once. onResumeEx posts it and onPauseEx removes it, which also ends the
     * polling.
     */
    private final Runnable _refreshRecentDestinationsRunnable = new Runnable() {

        @Override
        public void run() {
            GLocation bestLocation = G.get().getBriroto().getLocationManager().getLocation();
            FragmentRequestConfigurator fragment = FragmentRequestConfigurator.this;
            if (bestLocation == null) {
                //  No location yet, try again shortly
                fragment._handler.postDelayed(this, 50);
            } else {
                fragment.buildCurrentLocationItem();
                fragment.buildRecentDestinationsList();
            }
        }
    };

    /**
     * Fills in the current location item and sets up its click listener.
     */
    private void buildCurrentLocationItem() {
        // Without a fix both the header and the row are hidden, so they appear only after the
        // location manager reports one.
        final GLocation bestLocation = G.get().getBriroto().getLocationManager().getLocation();
        if(bestLocation == null) {
            _currentLocationHeader.setVisibility(View.GONE);
            _currentLocationItem.setVisibility(View.GONE);
            return;
        } else {
            _currentLocationHeader.setVisibility(View.VISIBLE);
            _currentLocationItem.setVisibility(View.VISIBLE);
        }
        // The listener is attached again on each rebuild and reads the view model at click time,
        // so it sees the destination as it is then.
        _currentLocationItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if (className != null) {
                    final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                    // Clicking the selected place clears the destination, and clicking any other
                    // place selects it. Both sections are then rebuilt to move the check mark.
                    if (isPlaceSelected(_currentLocation)) {
                        // Only the destination is cleared; the invites in the builder stay as they
                        // were.
                        fragmentViewModel._ticketBuilder._destination = null;
                    } else {
                        fragmentViewModel._ticketBuilder._destination = new PlaceBuilder(_currentLocation);
                    }
                    buildCurrentLocationItem();
                    buildRecentDestinationsList();
                    setDestinationText();
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        });
        // First call with a fix shows " - " placeholders, creates the place from the fix with no
        // name and resolves an address off the main thread. Since _currentLocation is assigned
        // right away, later calls take the else branch even before the lookup ends.
        if(_currentLocation == null) {
            _currentLocationName.setText(" - ");
            _currentLocationAddress.setText(" - ");
            _currentLocationDistance.setText(" - ");
            _currentLocation = BrirotoFactory.createPlace(bestLocation.getLatitude(), bestLocation.getLongitude(), null);
            //  Look up the address in the background
            BrirotoThreadPool.instance().submit(new Runnable() {
                @Override
                public void run() {
                    Address address = H.getClosestAddress(getContext(), _currentLocation);
                    if (address != null) {
                        List<String> addressFragments = new ArrayList<>();
                        for (int i = 0; i <= address.getMaxAddressLineIndex() && i < 2; i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                        String placeName = TextUtils.join(", ", addressFragments);
                        ((GPlacePrivate)_currentLocation).setName(placeName);
                        ((GPlacePrivate)_currentLocation).setAddressLine1(bestLocation.getLatitude() + ", " + bestLocation.getLongitude());
                    } else {
                        ((GPlacePrivate)_currentLocation).setName(bestLocation.getLatitude() + ", " + bestLocation.getLongitude());
                    }
                    // Views must be touched on the main thread; the rebuild then shows the new
                    // name through the else branch.
                    G.get().postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            buildCurrentLocationItem();
                        }
                    }, 0);
                }
            });
        } else {
            _currentLocationName.setText(_currentLocation.getName());
            _currentLocationAddress.setText(((GPlacePrivate)_currentLocation).getAddressLine1());
            _currentLocationDistance.setText(getDistanceString(_currentLocation));
            // Selection is matched by coordinates, so the row is checked when the chosen
            // destination has exactly the fix's latitude and longitude.
            boolean isSelected = isPlaceSelected(_currentLocation);
            BusyImage imageChecked = _currentLocationItem.findViewById(R.id.image_checked);
            // The image is only set when checked; an unchecked row just hides it.
            if (isSelected) {
                imageChecked.setImageResource(R.drawable.people_picker_check_normal);
            }
            H.setVisibility(imageChecked, isSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds and displays the recent destinations list
     */
    private void buildRecentDestinationsList() {
        // Clearing first lets the method run again after each click and from the refresh runnable
        // without duplicating rows.
        _recentDestinationList.removeAllViews();
        int numRecentsShown = 0;
        GPlacesManager placeManager = G.get().getBriroto().getPlacesManager();
        if(placeManager != null) {
            for(final GPlace place : Helpers.emptyIfNull(placeManager.getPlaces())) {
                // Inflated with a null parent, so the root's XML layout attributes are not
                // applied; addView gives the row the list's default params.
                View recentItem = getLayoutInflater().inflate(R.layout.destination_item,null);
                recentItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewModelStoreOwner owner = viewModelStoreOwner();
                        ViewModelProvider provider = new ViewModelProvider(owner);
                        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                        String className = modelClass.getQualifiedName();
                        if (className != null) {
                            final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                            // Same toggle as the current location row, keyed by this row's place.
                            if (isPlaceSelected(place)) {
                                fragmentViewModel._ticketBuilder._destination = null;
                            } else {
                                fragmentViewModel._ticketBuilder._destination = new PlaceBuilder(place);
                            }
                            buildRecentDestinationsList();
                            buildCurrentLocationItem();
                            setDestinationText();
                            return;
                        }
                        Assert.fail("Local and anonymous classes can not be ViewModels");
                    }
                });
                H.setText((TextView)recentItem.findViewById(R.id.text_name), place.getName());
                H.setText((TextView)recentItem.findViewById(R.id.text_address),((GPlacePrivate)place).getAddressLine1());
                TextView distanceText = (TextView)recentItem.findViewById(R.id.text_distance);
                String distanceString = getDistanceString(place);
                // The distance is hidden when getDistanceString produced nothing, such as before a
                // fix or for a place with invalid coordinates.
                if(!Helpers.isEmpty(distanceString)) {
                    H.setText(distanceText, Helpers.safeStr(distanceString));
                    H.setVisibility(distanceText, View.VISIBLE);
                } else {
                    H.setText(distanceText, "");
                    H.setVisibility(distanceText, View.GONE);
                }

                boolean isSelected = isPlaceSelected(place);
                BusyImage imageChecked = recentItem.findViewById(R.id.image_checked);
                if (isSelected) {
                    imageChecked.setImageResource(R.drawable.people_picker_check_normal);
                }
                H.setVisibility(imageChecked, isSelected ? View.VISIBLE : View.GONE);
                ++numRecentsShown;
                _recentDestinationList.addView(recentItem);
                // The check follows addView, so with seven places exactly five rows are added and
                // the loop stops after the fifth; with three places all three appear.
                if(MAX_RECENTS_TO_DISPLAY <= numRecentsShown) {
                    break;
                }
            }
        }
        // The header shows the number of rows actually added, so it reads 5 even when more places
        // exist, and it is hidden at zero, including when the places manager is null.
        _recentDestinationHeader.setText(G.getStr(R.string.destination_header_recent_places_1d, numRecentsShown));
        _recentDestinationHeader.setVisibility((0 != numRecentsShown) ? View.VISIBLE : View.GONE);
    }

    /**
     * Gets the distance of the provided place from the device's current location as a string.
     */
    private String getDistanceString(GPlace place) {
        // Uses the app's best location rather than the location manager's. Returns null when there
        // is no fix, when the place fails Location.isValid, or when the distance is NaN, so
        // callers must handle null.
        GLatLng currentLocation = G.get().getBestLocation(null);
        String distanceString = null;
        if (null != currentLocation && currentLocation.hasLocation()) {
            double latitude = place.getLatitude();
            double longitude = place.getLongitude();
            if (Location.isValid(latitude, longitude)) {
                float[] results = new float[2];
                // distanceBetween writes the distance in metres to results[0] and, because the
                // array has a second slot, the initial bearing to results[1].
                android.location.Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), latitude, longitude, results);
                float distance = results[0];
                float bearing = results[1];
                if (!Float.isNaN(distance)) {
                    distanceString = Helpers.formatDistance(distance, G.get().isMetric());
                    // The bearing is appended after a space only when a distance string was
                    // already made.
                    if (!Float.isNaN(bearing)) {
                        distanceString += " " + Helpers.formatBearing(bearing, false);
                    }
                }
            }
        }
        return distanceString;
    }

    /*
     * Returns true if the provided place is the currently selected destination.
     */
    private boolean isPlaceSelected(GPlace place) {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            TicketBuilder ticketBuilder = fragmentViewModel._ticketBuilder;
            // Exact double equality on coordinates rather than object identity, so a recent place
            // and the current location at the same coordinates are both checked. Any missing
            // builder, missing destination or destination without a location yields false.
            return ticketBuilder != null
                    && ticketBuilder._destination != null
                    && ticketBuilder._destination.hasLocation()
                    && ticketBuilder._destination._latitude == place.getLatitude()
                    && ticketBuilder._destination._longitude == place.getLongitude();
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return false;
    }

    /**
     * Creates a new instance of the fragment.
     *
     * @return  New fragment.
     */
    public static FragmentRequestConfigurator newInstance(GCard _card, GCardMember _cardMember, TicketBuilder ticketBuilder) {
        // Writes the arguments into the view model scoped to the current activity before the
        // fragment is attached; a later call for the same activity overwrites them, since the same
        // keyed instance comes back. A null ticketBuilder is allowed, as onCreateView then creates
        // one.
        FragmentRequestConfigurator fragment = new FragmentRequestConfigurator();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            // The key matches the default key that ViewModelProvider.get(Class) builds, so this
            // lookup and every one below reach the same instance when their owners share a store.
            // FragmentViewModel is a named nested class, so its qualified name is available.
            final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            fragmentViewModel.setCard(_card);
            fragmentViewModel.setCardMember(_cardMember);
            fragmentViewModel.setTicketBuilder(ticketBuilder);
            return fragment;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    /**
     * Returns a title to show for this fragment.
     *
     * @return  Title.
     */
    @Override
    public String getTitle()
    {
        return G.getStr(R.string.request_title);
    }

    /**
     * Returns true if the activity should display an up button when this fragment is shown,
     * false otherwise.
     *
     * @return True if we want the up button shown.
     */
    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    /**
     * Returns true if we want location updates.
     *
     * @return  True if classes needs location updates, false otherwise.
     */
    @Override
    public boolean wantLocation()
    {
        return true;
    }

    /**
     * Called to create menu for the fragment.
     *
     * @param menu      Menu.
     * @param inflater  Menu inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates the share menu; only its send item is recolored and handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.share, menu);
        H.recolorMenuItem(getContext(), menu.findItem(R.id.menuitem_send));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Create the view for our fragment.
     *
     * @param inflater              Inflater.
     * @param container             Container.
     * @param savedInstanceState    Saved instance state.
     * @return                      The fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            // Created here when newInstance got null or the model was never filled, so every later
            // method can dereference _ticketBuilder.
            if (fragmentViewModel._ticketBuilder == null) {
                fragmentViewModel._ticketBuilder = new TicketBuilder();
            }
            if (fragmentViewModel._card == null) {
                // Without a card the recipient picker is pushed right away, before this view is
                // returned; the view is still inflated beneath it.
                pushFragment(FragmentRequestRecipient.newInstance(fragmentViewModel._ticketBuilder, true));
            } else {
                // A preselected member starts the selection set; otherwise the set is left as it
                // was, and resume falls back to the card name while it is null or empty.
                if (fragmentViewModel._cardMember != null) {
                    _selectedMembers = new HashSet<>();
                    _selectedMembers.add(fragmentViewModel._cardMember);
                }
            }
            return inflater.inflate(R.layout.fragment_request_configurator, container, false);
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public void onDestroyView() {
        // Saved whenever the view goes away, whether or not a send filled in the event fields.
        super.onDestroyView();
        //  Save the event
        RequestSendEvent.instance().saveEvent();
    }

    /**
     * Called when a menu item has been selected by the user.
     *
     * @param item  Menu item.
     *
     * @return      True if menu item selection was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Dispatches by whether a card is set; items other than send go to the superclass.
        if (item.getItemId() == R.id.menuitem_send) {
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
            String className = modelClass.getQualifiedName();
            if (className != null) {
                final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                if(fragmentViewModel._card == null) {
                    sendRequests();
                } else {
                    sendCardRequest();
                }
                //  Sending was handled
                return true;
            }
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the fragments paused by the activity.
     */
    @Override
    public void onPauseEx()
    {
        super.onPauseEx();
        // Cancels a pending refresh or its 50 ms polling so it cannot rebuild views while paused.
        _handler.removeCallbacks(_refreshRecentDestinationsRunnable);
    }

    /**
     * Called when the fragments resumed by the activity.
     */
    @Override
    public void onResumeEx()
    {
        super.onResumeEx();
        TextView recipients = getView().findViewById(R.id.text_recipients);
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            // Individual mode shows the builder's invite names; group mode lists the selected
            // members, or the card name when none are selected.
            if(fragmentViewModel._card == null) {
                //  Set the recipient text
                if (fragmentViewModel._ticketBuilder._invites.size() > 0) {
                    H.setText(recipients, fragmentViewModel._ticketBuilder.getInviteNames());
                } else {
                    H.setText(recipients, "");
                }
            } else {
                if (null != _selectedMembers && _selectedMembers.size() != 0) {
                    StringBuilder builder = new StringBuilder();
                    Iterator<GCardMember> iterator = _selectedMembers.iterator();
                    while (iterator.hasNext()) {
                        // A separator is added only once text exists, so members A and B give "A,
                        // B"; the order follows HashSet iteration and is not fixed.
                        if (!Helpers.isEmpty(builder.toString())) {
                            builder.append(", ");
                        }
                        builder.append(HelperCards.getDisplayNameForMember(iterator.next()));
                    }
                    H.setText(recipients, builder.toString());
                } else {
                    H.setText(recipients, fragmentViewModel._card.getName());
                }
            }
            //  Set the destination text
            setDestinationText();
            // Posted on each resume, so coming back from the recipient or destination pickers
            // rebuilds both destination sections.
            _handler.postDelayed(_refreshRecentDestinationsRunnable ,100);
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    /**
     * Called when the fragments view has been created.
     *
     * @param view              View.
     * @param savedInstanceState    Saved instance state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Runs before onResumeEx, so the view fields captured below are ready when the refresh
        // runnable uses them.
        super.onViewCreated(view, savedInstanceState);
        //  Set the click listener for the recipient list item
        getView().findViewById(R.id.layout_recipients).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if (className != null) {
                    final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                    // Individual mode passes the shared TicketBuilder to the recipient picker with
                    // false, unlike the true passed from onCreateView; group mode passes the card
                    // and this fragment's own set, created empty first so the picker never gets
                    // null.
                    if(fragmentViewModel._card == null) {
                        pushFragment(FragmentRequestRecipient.newInstance(fragmentViewModel._ticketBuilder, false));
                    } else {
                        if (null == _selectedMembers) {
                            _selectedMembers = new HashSet<>();
                        }
                        pushFragment(FragmentGroupRequestRecipient.newInstance(fragmentViewModel._card, _selectedMembers));
                    }
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        });
        //  Set the click listener for the destination item
        getView().findViewById(R.id.layout_destination).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if (className != null) {
                    final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                    // The destination picker receives the same TicketBuilder and the current
                    // location place, which is still null before a fix has arrived.
                    pushFragment(FragmentDestination.newInstance(fragmentViewModel._ticketBuilder, null, true, _currentLocation));
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        });
        //  Grab reference to the current location item and set it up
        _currentLocationHeader = (TextView)getView().findViewById(R.id.current_location_header);
        // These rows persist across rebuilds; only the recent list's children are recreated.
        _currentLocationItem = (LinearLayout)getView().findViewById(R.id.current_location_item);
        _currentLocationName = _currentLocationItem.findViewById(R.id.text_name);
        _currentLocationAddress = _currentLocationItem.findViewById(R.id.text_address);
        _currentLocationDistance = _currentLocationItem.findViewById(R.id.text_distance);

        // The current location row never shows its remove button.
        View removeButton = _currentLocationItem.findViewById(R.id.button_remove);
        removeButton.setVisibility(View.GONE);

        //  Grab references to the recent destinations list and header
        _recentDestinationList = (LinearLayout)getView().findViewById(R.id.recent_destinations_list);
        _recentDestinationHeader = (TextView)getView().findViewById(R.id.recent_destinations_header);
    }
    private void sendRequests() {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            // One ticket per invite, all carrying the same optional destination.
            TicketBuilder ticketBuilder = fragmentViewModel._ticketBuilder;
            //  Abort if no recipients
            if (ticketBuilder._invites.size() <= 0) {
                G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(null, getString(R.string.send_no_recipients), getString(android.R.string.ok), null, false, null));
                return;
            }

            //  Make the place to be used with invitations
            GPlace place = null;
            // The destination is converted once and the same GPlace goes into every invite's
            // request ticket.
            if (null != ticketBuilder._destination) {
                place = ticketBuilder._destination.toPlace();
            }

            //  Issue individual invites
            int sentCount = 0;
            for(InviteBuilder inviteBuilder : ticketBuilder._invites) {
                GInvite invite = inviteBuilder.toInvite();
                // Only invites that requestTicket accepted are tracked and counted: with three
                // invites of which one fails, two are tracked and the event records 2.
                if (requestTicket(invite, place)) {
                    G.get().getStatsCollector().trackRequest(invite);
                    ++sentCount;
                }
            }
            //  Stay on this screen if nothing was sent
            if (sentCount == 0) {
                // When every invite failed, the screen stays open and the event fields are left
                // untouched.
                return;
            }

            //  Save the event
            RequestSendEvent.instance().setIsGroup(false);
            // These values are persisted later by onDestroyView.
            RequestSendEvent.instance().setRecipientCount(sentCount);
            RequestSendEvent.instance().setDestinationSet(null != place);

            //  Close this screen
            popFragment();
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    private void sendCardRequest() {
        // One card ticket covers the whole group; its recipients come only from _selectedMembers.
        GCardTicketBuilder ticketBuilder = BrirotoFactory.createCardTicketBuilder(2);
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            GPlace destination = null;
            if(fragmentViewModel._ticketBuilder._destination != null) {
                destination = fragmentViewModel._ticketBuilder._destination.toPlace();
            }
            // With no destination the ticket carries null for it.
            GTicket ticket = BrirotoFactory.createTicket(300000L,
                    null,
                    destination);
            ticketBuilder.setTicket(ticket);
            // A null or empty set adds no members, yet the request is still started and reported
            // as sent.
            if(_selectedMembers != null) {
                for(GCardMember member : _selectedMembers) {
                    ticketBuilder.addCardMember(member);
                }
            }
            // There is no recipient check on this path, unlike sendRequests.
            fragmentViewModel._card.startRequesting(ticketBuilder.getCardTicket());

            //  Save the event
            RequestSendEvent.instance().setIsGroup(true);
            // This counts the entries in _selectedMembers.
            RequestSendEvent.instance().setRecipientCount(_selectedMembers != null ? _selectedMembers.size() : 0);
            RequestSendEvent.instance().setDestinationSet(destination != null);

            // This path always confirms with a snackbar and closes.
            G.get().showSnack(G.getStr(R.string.request_sent), 3000);

            popFragment();
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    private void setDestinationText() {
        TextView destinationText = (TextView)getView().findViewById(R.id.text_destination);
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            final FragmentViewModel fragmentViewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            TicketBuilder ticketBuilder = fragmentViewModel._ticketBuilder;
            // A destination without a location counts as none and clears the text; a located one
            // without a name shows the no-name string.
            if (ticketBuilder._destination != null && ticketBuilder._destination.hasLocation()) {
                if (!Helpers.isEmpty(ticketBuilder._destination.getName())) {
                    H.setText(destinationText, ticketBuilder._destination.getName());
                    return;
                }
                H.setText(destinationText, R.string.briroto_configurator_destination_no_name);
                return;
            }
            H.setText(destinationText, "");
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

     /*
     * Requests a single invite, returns true if the invite was requested, and false otherwise.
     */
    private boolean requestTicket(GInvite invite, GPlace place)
    {
        // Builds a request ticket that names this user as an account invite and attaches it to the
        // target invite, then wraps that invite in an outer ticket sent with the client SMS
        // manager as listener. Any Throwable becomes false, including the one thrown for an empty
        // user id and any from a null self, so one bad invite does not stop the loop in
        // sendRequests.
        try
        {
            //  Create the invite who we want to get the ticket from
            GUser self = G.get().getBriroto().getUserManager().getSelf();
            String name = self.getNickname();
            String id = self.getId();
            // An empty id jumps to the catch, so no tickets are made for this invite.
            if (Helpers.isEmpty(id))
            {
                throw new Exception();
            }
            GInvite reqInvite = BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, name, id);

            //  Create our ticket
            GTicket reqTicket = BrirotoFactory.createTicket(900000L, getString(G.REQUEST_MESSAGE), place);
            reqTicket.addInvite(reqInvite);
            // The request ticket travels on the recipient's invite, not on the outer ticket.
            invite.setRequestTicket(reqTicket);
            //  Create new ticket and bundle the invite
            GTicket ticket = BrirotoFactory.createTicket(0L, null, null);
            ticket.addInvite(invite);
            // The listener is attached before the request is issued, so it is in place for
            // whatever the ticket reports.
            ticket.addListener(G.get().getClientSmsManager());

            //  Request the ticket
            G.get().getBriroto().requestTicket(ticket);
            // True means the request was handed off without an exception, not that it was
            // delivered.
            return true;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }
}
