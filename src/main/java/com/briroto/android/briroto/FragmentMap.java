/*
 * Drives the map screen: once the embedded map fragment reports it is ready, it creates the app
 * layer and a POI marker layer, sets speed units and styling, and locks the camera on the active
 * group member. Listeners on the groups manager, the linked-accounts manager and Briroto are
 * registered in onResumeEx and removed in onPauseEx, and their callbacks feed into
 * lockOnActiveMember, applyMapBranding, rebuildPoiLayer and updateAvailableActions to keep the
 * map, the two floating buttons and the bottom sheet in step with the active member. Taps on
 * users, destinations, markers and long presses open dialogs or push configurator fragments,
 * recording analytics events along the way. The static setters, getters and call helpers reach the
 * same private fields and methods through an explicit instance.
 */
package com.briroto.android.briroto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.controls.map.glympsemap.BrirotoMapFragment;
import com.briroto.android.controls.map.glympsemap.OnMapAvailableListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.components.BannerView;
import com.briroto.android.briroto.controls.MapSelectionMenu;
import com.briroto.android.briroto.controls.UserDisplayCard;
import com.briroto.android.briroto.dialogs.DialogEnableLocation;
import com.briroto.android.briroto.dialogs.DialogMapLayers;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogSendProgress;
import com.briroto.android.briroto.firebase.analytics.BannerTappedEvent;
import com.briroto.android.briroto.firebase.analytics.BottomSheetSummaryEvent;
import com.briroto.android.briroto.firebase.analytics.MapSummaryEvent;
import com.briroto.android.briroto.firebase.analytics.PoiTappedOnMapEvent;
import com.briroto.android.briroto.firebase.analytics.QuickShareEvent;
import com.briroto.android.briroto.partners.PartnerUtils;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.map.GMapLayerApp;
import com.briroto.android.map.GMapLayerAppListener;
import com.briroto.android.map.GMapLayerMarkers;
import com.briroto.android.map.GMapLayerMarkersListener;
import com.briroto.android.map.GMapManager;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapFactory;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;


/**
 * Map screen. It forwards map-layer, group, marker and Briroto events into the shared
 * GroupsManager state and the bottom action sheet. The map objects only exist after the map
 * reports itself available, so every path that can run earlier checks _mapLayerApp or _manager for
 * null first.
 */
public class FragmentMap extends GFragment implements GMapLayerAppListener, GroupsManager.GroupsManagerListener, GMapLayerMarkersListener, GEventListener, MapSelectionMenu.MapSelectionListener {
    /**
     * Bottom sheet whose menu items updateAvailableActions shows or hides according to the active
     * member and their branding; it stays null until onViewCreated, which is why
     * updateAvailableActions returns early on null.
     */
    private NavigationView _actionView;
    /**
     * Opens and closes the bottom sheet through toggleActionMenu; updateAvailableActions hides it
     * whenever no sheet item is visible, and updateFABBranding tints it from the active member's
     * branding colors.
     */
    private FloatingActionButton _fab;
    /**
     * Shown only while _fab is hidden, quick share is enabled and the ticket history is not empty,
     * so updateAvailableActions never leaves both buttons visible at once.
     */
    private ExtendedFloatingActionButton _quickShareFab;
    /**
     * Dimming layer shown while the sheet is open; tapping it goes through toggleActionMenu, and
     * choosing a sheet item hides it directly.
     */
    private View _darkOverlay;
    private BottomSheetBehavior<NavigationView> _bottomSheetBehavior;

    /**
     * Child map fragment looked up in onViewCreated; it supplies the map manager once the map is
     * available and is set to null in onDestroyView.
     */
    private BrirotoMapFragment _mapFragment;
    /**
     * Both stay null until onMapAvailable runs and onDestroyView does not reset them, so the null
     * checks elsewhere cover the time before the map first becomes available.
     */
    private GMapManager  _manager;
    private GMapLayerApp _mapLayerApp;
    /**
     * Marker layer for saved POIs; each rebuildPoiLayer call removes the current instance from the
     * manager and creates a new one, so it stays null until the first rebuild.
     */
    private GMapLayerMarkers _mapLayerPois;

    private MapSelectionMenu _mapSelectionMenu;

    private UserDisplayCard _userDisplayCard;
    private BannerView _bannerView;

    /**
     * Visible only after the app layer reports a broken lock; a lock that adds items hides it
     * again through setLockVisible(false).
     */
    private View _lockButton;

    /**
     * Images registered for load events by waitForLogo and waitForAd; eventsOccurred compares the
     * reporting image against these references and clears the one that matches.
     */
    private GImage _pendingLogo;
    private GImage _pendingAd;

    public static FragmentMap newInstance() {
        return new FragmentMap();
    }

    @Override
    public boolean wantLocation() {
        return true;
    }

    @Override
    public boolean wantKeepAwake() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    /**
     * Wires the view listeners, starts the map setup, and ends with the location permission
     * request and the banner check. updateAvailableActions runs only after _actionView, _fab and
     * _quickShareFab are found, because it returns early without the sheet and changes the
     * visibility of both buttons.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DialogEnableLocation.queueDialogIfNeeded(getContext());

        _lockButton = view.findViewById(R.id.btn_lock);

        _mapSelectionMenu = (MapSelectionMenu) view.findViewById(R.id.map_selection_menu);
        _mapSelectionMenu.setListener(this);
        _userDisplayCard = (UserDisplayCard) view.findViewById(R.id.user_display_card);
        _bannerView = view.findViewById(R.id.banner_view);

        _mapFragment = (BrirotoMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // Runs in a fixed order: the configuration is sent first, then the app layer is added, and
        // only after _mapLayerApp is assigned can applyMapBranding style it, since it returns
        // while the field is null. rebuildPoiLayer comes last because it reads the app layer's
        // visible destinations.
        _mapFragment.setOnMapAvailableListener(new OnMapAvailableListener() {
            @Override
            public void onMapAvailable() {
                _mapLayerApp = MapFactory.createMapLayerApp();
                _mapLayerApp.setMapLayerAppListener(FragmentMap.this);

                _manager = _mapFragment.getMapManager();

                // The speed unit follows the current isMetric value; onResumeEx sends the same key
                // again, so a change made while the screen was paused is picked up.
                GPrimitive configuration = CoreFactory.createPrimitive(2);
                configuration.put(MapConstants.CONFIGURATION_SPEED_KEY(), G.get().isMetric() ? MapConstants.CONFIGURATION_SPEED_KPH() : MapConstants.CONFIGURATION_SPEED_MPH());
                // The logo settings are a nested primitive stored under the logo key of the same
                // configuration object.
                GPrimitive logoConfiguration = CoreFactory.createPrimitive(2);
                logoConfiguration.put(MapConstants.LOGO_PACKED_SIZE_KEY(), 0L);
                configuration.put(MapConstants.CONFIGURATION_LOGO_KEY(), logoConfiguration);
                _manager.setConfiguration(configuration);

                _manager.addMapLayer(_mapLayerApp);

                // Only night mode changes the style here; otherwise the manager keeps whatever
                // style it starts with.
                if (H.isNightMode()) {
                    _manager.setMapStyle(1);
                }

                applyMapBranding();

                _mapLayerApp.setGroup(G.get().getGroupsManager().getActiveGroup());
                _mapLayerApp.setAlwaysShowSelf(true);
                _mapLayerApp.setFollowingMode(5);
                _mapLayerApp.setUserVisualAdjustmentEnabled(true);
                //also lock on self so the user sees their location
                _mapLayerApp.addLockedUser(G.get().getSelf());
                // lockOnActiveMember clears all locked items before locking the active member, so
                // the self lock added just above remains only when no active member is found.
                lockOnActiveMember();
                rebuildPoiLayer();
            }
        });
        // The map-available listener is registered before the provider and Briroto are attached.
        _mapFragment.setMapProvider(_mapFragment.createMapProviderGoogle());
        _mapFragment.attachBriroto(G.get().getBriroto());

        // Counts the tap for the map summary before opening the layers dialog with the current
        // _manager reference.
        view.findViewById(R.id.btn_layers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapSummaryEvent.instance().incrementLayersCount();
                G.get().getWindowManager().pushDialog(DialogMapLayers.newInstance(_manager));
            }
        });

        // Counts the tap, then locks the camera on the users and destinations currently on screen,
        // which hides this button again when anything gets locked.
        _lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapSummaryEvent.instance().incrementLockCount();
                lockOnVisibleElements();
            }
        });

        _userDisplayCard.setListener(new UserDisplayCard.UserDisplayCardListener() {
            @Override
            public void onCardPressed(GUser user, GTicket ticket) {
                // Opens the details for the user and ticket the card is currently showing.
                pushFragment(FragmentUserDetails.newInstance(user, ticket));
            }
        });
        _fab = (FloatingActionButton) view.findViewById(R.id.fab);
        _fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleActionMenu();
            }
        });
        // Runs before _quickShareFab and the sheet exist; it touches only _fab, so it can run this
        // early.
        updateFABBranding();

        _quickShareFab = (ExtendedFloatingActionButton) view.findViewById(R.id.quick_share_fab);
        _quickShareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quickShare();
            }
        });

        _darkOverlay = view.findViewById(R.id.dark_overlay);
        _darkOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleActionMenu();
            }
        });

        _actionView = (NavigationView) view.findViewById(R.id.bottom_action_drawer);
        _bottomSheetBehavior = BottomSheetBehavior.from(_actionView);
        // Starting hidden means the first FAB tap takes toggleActionMenu's hidden-to-expanded
        // path, which also shows the overlay.
        _bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // _actionView, _fab and _quickShareFab are all assigned by now, so this first pass sets
        // both the menu items and the button visibility.
        updateAvailableActions();

        // Each branch looks up the active member of the active group afresh. Whatever item was
        // chosen, the sheet is then hidden, the overlay removed, and true returned to mark the
        // item handled.
        _actionView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.menu_visit_site) {
                    // Opens the branding's header link with an ACTION_VIEW intent from the current
                    // activity; when the active member has no branding, no intent is started.
                    GGroupBranding branding = H.brandingForMember(G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup()));
                    if (branding != null) {
                        Uri uri = Uri.parse(branding.getHeaderHref());
                        if (uri != null) {
                            G.get().getWindowManager().getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                } else if (item.getItemId() == R.id.menu_stop_watching_user) {
                    //stop watching user, switch to self
                    GGroupMember activeMember = G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup());
                    // The user is used without a null check because this item is only visible
                    // while updateAvailableActions finds isWatching true, and that requires a
                    // non-null user that is not self.
                    activeMember.getUser().stopWatching();
                    //and switch to self in the main map
                    activeMember = G.get().getGroupsManager().getSelfMember();
                    G.get().getGroupsManager().setActiveMember(G.get().getGroupsManager().getNullGroup(), activeMember);
                } else if (item.getItemId() == R.id.menu_route_to_user_location) {
                    // Routes to the watched user's current location. When the member, user or
                    // location is missing, nothing happens, though the sheet still closes below.
                    GUserTicket activeMember = G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup());
                    GLatLng location = activeMember != null && activeMember.getUser() != null ? activeMember.getUser().getLocation() : null;
                    if (location != null) {
                        PartnerUtils.routeTo(getContext(), location.getLatitude(), location.getLongitude());
                    }
                } else if (item.getItemId() == R.id.menu_route_to_user_destination) {
                    // Routes to the destination of the member's ticket instead; a member without a
                    // ticket, or a ticket without a destination, does nothing.
                    GUserTicket activeMember = G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup());
                    GTicket activeTicket = activeMember != null ? activeMember.getTicket() : null;
                    GLatLng location = activeTicket != null ? activeTicket.getDestination() : null;
                    if (location != null) {
                        PartnerUtils.routeTo(getContext(), location.getLatitude(), location.getLongitude());
                    }
                } else if (item.getItemId() == R.id.menu_reply_with_location) {
                    GUserTicket activeMember = G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup());
                    // Builds a new ticket whose destination is the watched user's own destination
                    // when they have one, invites that user by account id and nickname, and opens
                    // the configurator with it instead of sending directly.
                    String usersId = activeMember.getUser().getId();
                    GPlace replyDestination = activeMember.getTicket() != null ? activeMember.getTicket().getDestination() : null;
                    GTicket ticket = BrirotoFactory.createTicket(1800000L, null, replyDestination);
                    TicketBuilder ticketBuilder = new TicketBuilder(ticket, TicketBuilder.Type.New, "re");
                    ticketBuilder.add(new InviteBuilder(true, GInvite.TYPE_ACCOUNT, usersId, activeMember.getUser().getNickname()));
                    FragmentMap.this.pushFragment(FragmentConfigurator.newInstance(ticketBuilder));
                }

                // Reached after every branch, including those that did nothing, so the menu closes
                // after each selection.
                getBottomSheetBehavior(FragmentMap.this).setState(BottomSheetBehavior.STATE_HIDDEN);
                getDarkOverlay(FragmentMap.this).setVisibility(View.GONE);
                return true;
            }
        });

        // Tapping or closing the banner both hide it and record an event under its tag; only
        // closing stores a time.
        _bannerView.setBannerListener(new BannerView.BannerViewListener() {
            @Override
            public void onBannerTap(Class<?> fragmentClass, String tag) {
                // Hides the banner before navigating to the fragment class it names, then records
                // the tap as true.
                getBannerView(FragmentMap.this).setVisibility(View.GONE);
                ((Briroto)getActivity()).navigate(fragmentClass);
                //log tap as well
                BannerTappedEvent.saveEvent(tag,true);
            }

            @Override
            public void onBannerClosed(String tag) {
                // Closing stores the current Briroto time under "santa_close_time".
                // showBannerIfNeeded reads it back to keep the banner hidden for ten days.
                getBannerView(FragmentMap.this).setVisibility(View.GONE);
                //replace with current time
                G.get().putPref("santa_close_time", G.get().getBriroto().getTime());
                G.get().commitPrefs();
                //log the fact that no tap occurred
                BannerTappedEvent.saveEvent(tag,false);
            }
        });

        //if the group scope is tag map, we track it differently
        GroupsManager groupsManager = G.get().getGroupsManager();
        // These are the same labels activeGroupChanged uses: the null group counts as the main map
        // and any other group as a tag map.
        String mapScope = groupsManager.isNullGroup(groupsManager.getActiveGroup()) ? "Main map" : "Tag map";
        MapSummaryEvent.instance().setScope(mapScope);
        BottomSheetSummaryEvent.instance().setScope(mapScope);

        // Location is requested first; the notification request is chained from it only once both
        // location permissions are granted.
        askLocationPermission();

        // Runs last and reads _bannerView, which was assigned above.
        showBannerIfNeeded();
    }

    /**
     * Hands the chosen user to setUserAsActive, which only acts when that user is a member of the
     * active group.
     */
    @Override
    public void onUserSelection(GUser user) {
        //null user is current user
        setUserAsActive(user != null ? user : G.get().getSelf());
    }

    /**
     * Undoes the three listener registrations made in onResumeEx, then writes the map summary and
     * a bottom-sheet summary for the group active at pause time.
     */
    @Override
    public void onPauseEx() {
        //clean up
        _mapSelectionMenu.onPauseEx();

        G.get().getGroupsManager().removeListener(this);
        G.get().getBriroto().getLinkedAccountsManager().removeListener(this);
        G.get().getBriroto().removeListener(this);

        //log the map usage
        MapSummaryEvent.instance().saveEvent();
        //log the close of bottom map as well
        saveBottomSheetLocalytics(G.get().getGroupsManager().getActiveGroup());

        super.onPauseEx();
    }

    /**
     * Re-registers listeners and repeats the state work from onMapAvailable, because the active
     * group, member, branding and units may have changed while paused; steps that need the map are
     * skipped until it is available.
     */
    @Override
    public void onResumeEx() {
        _mapSelectionMenu.onResumeEx();

        G.get().getGroupsManager().addListener(this);
        G.get().getBriroto().getLinkedAccountsManager().addListener(this);
        G.get().getBriroto().addListener(this);

        //lock on the active member
        lockOnActiveMember();

        applyMapBranding();
        updateFABBranding();
        updateAvailableActions();

        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        if (_mapLayerApp != null) {
            _mapLayerApp.setGroup(activeGroup);
        }

        if (_manager != null) {
            //apply the current speed unit
            GPrimitive configuration = CoreFactory.createPrimitive(2);
            configuration.put(MapConstants.CONFIGURATION_SPEED_KEY(), G.get().isMetric() ? MapConstants.CONFIGURATION_SPEED_KPH() : MapConstants.CONFIGURATION_SPEED_MPH());
            _manager.setConfiguration(configuration);
            // POIs are rebuilt on each resume so the markers match the current POI list and the
            // visible destinations.
            rebuildPoiLayer();
        }

        super.onResumeEx();
    }

    /**
     * Detaches both layers from the manager while it is still referenced, then drops the
     * view-bound references; the map fields keep their values.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (_manager != null) {
            _manager.removeMapLayer(_mapLayerApp);
            _manager.removeMapLayer(_mapLayerPois);
        }

        _mapFragment = null;
        _mapSelectionMenu = null;
        _userDisplayCard = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static accessors that take an explicit instance; the anonymous listeners in this class use
     * them to reach the private fields and methods of the enclosing fragment.
     */
    public static void setMapLayerApp(FragmentMap instance, GMapLayerApp mapLayerApp) {
        instance._mapLayerApp = mapLayerApp;
    }

    public static void setManager(FragmentMap instance, GMapManager manager) {
        instance._manager = manager;
    }

    public static GMapLayerApp getMapLayerApp(FragmentMap instance) {
        return instance._mapLayerApp;
    }

    public static GMapManager getManager(FragmentMap instance) {
        return instance._manager;
    }

    public static BannerView getBannerView(FragmentMap instance) {
        return instance._bannerView;
    }

    public static BrirotoMapFragment getMapFragment(FragmentMap instance) {
        return instance._mapFragment;
    }

    public static BottomSheetBehavior getBottomSheetBehavior(FragmentMap instance) {
        return instance._bottomSheetBehavior;
    }

    public static View getDarkOverlay(FragmentMap instance) {
        return instance._darkOverlay;
    }

    public static void callQuickShare(FragmentMap instance) {
        instance.quickShare();
    }

    public static void callRebuildPoiLayer(FragmentMap instance) {
        instance.rebuildPoiLayer();
    }

    public static void callToggleActionMenu(FragmentMap instance) {
        instance.toggleActionMenu();
    }

    public static void callApplyMapBranding(FragmentMap instance) {
        instance.applyMapBranding();
    }

    public static void callAskLocationPermission(FragmentMap instance) {
        instance.askLocationPermission();
    }

    public static void callAskNotificationPermission(FragmentMap instance) {
        instance.askNotificationPermission();
    }

    public static void callLockOnActiveMember(FragmentMap instance) {
        instance.lockOnActiveMember();
    }

    public static void callLockOnVisibleElements(FragmentMap instance) {
        instance.lockOnVisibleElements();
    }

    /**
     * The first call only shows the intro and marks it as shown, committing the flag before the
     * user answers, so even choosing maybe later sends the next tap straight to sharing. Trace:
     * first tap finds the flag false, shows the intro and sets the flag; pressing button 1 calls
     * quickShare again, which now finds it true and sends.
     */
    private void quickShare() {
        if (!G.get().getBoolPref("quick_share_shown", false)) {
            showQuickShareIntro();
            G.get().putPref("quick_share_shown", true);
            G.get().commitPrefs();
        } else {
            // Builds a ticket with one share-type invite, sends it, and shows progress for that
            // invite; the array lets the same invite object serve both addInvite and the read-only
            // list the dialog receives.
            GTicket ticket = BrirotoFactory.createTicket(1800000L, null, null);
            GInvite[] invites = {BrirotoFactory.createInvite(GInvite.TYPE_SHARE, getString(R.string.quick_share), null)};
            ticket.addInvite(invites[0]);
            G.get().sendTicket(ticket);
            G.get().getWindowManager().pushDialog(DialogSendProgress.newInstance(null, ticket, Collections.unmodifiableList(Arrays.asList(invites)), TicketBuilder.Type.New));

            // Records a send only on this branch; the intro path records its own first-time event.
            QuickShareEvent.INSTANCE.saveSentEvent();
        }
    }

    private void showQuickShareIntro() {
        // Button 1 records acceptance and runs quickShare again, button 2 records a decline, any
        // other id records nothing, and true is returned in each case.
        String title = G.getStr(R.string.quick_share_title);
        String message = G.getStr(R.string.quick_share_msg);
        String positiveButton = G.getStr(R.string.quick_share);
        String negativeButton = G.getStr(R.string.maybe_later);
        G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(title, message, positiveButton, negativeButton, false, new DialogMsgBox.MsgBoxListener() {
            @Override
            public boolean onAction(DialogMsgBox dmb, int buttonId) {
                if (1 == buttonId) {
                    QuickShareEvent.INSTANCE.saveFirstTimeEvent(true);
                    callQuickShare(FragmentMap.this);
                } else if (2 == buttonId) {
                    QuickShareEvent.INSTANCE.saveFirstTimeEvent(false);
                }
                return true;
            }
        }));
    }

    /**
     * Prompts about the email link from the linked-account state: a phone account with no email
     * account gets a link prompt, an email account whose isHashed is true gets a re-confirm
     * prompt, and any other combination shows nothing. Both snackbars stay up for 6000 ms.
     */
    private void showFixLinkIfNeeded() {
        final GLinkedAccountsManager linkedAccountsManager = G.get().getBriroto().getLinkedAccountsManager();
        GLinkedAccount phoneAccount = linkedAccountsManager.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE());
        final GLinkedAccount emailAccount = linkedAccountsManager.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL());

        if (phoneAccount != null && emailAccount == null) {
            // The action text is recolored white by reaching into the snackbar's first child,
            // which is cast to SnackbarContentLayout.
            Snackbar snackbar = Snackbar.make(getView(), getView().getResources().getText(R.string.link_an_email), 6000);
            ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(Color.WHITE);
            snackbar.setAction(snackbar.getContext().getText(R.string.link_now), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentMap.this.pushFragment(FragmentAccountDecision.newInstance());
                }
            });
            snackbar.show();
        } else if (emailAccount != null && emailAccount.isHashed()) {
            // Reached only when an email account exists and is hashed; the action opens the
            // re-confirm fragment for that account, which is why emailAccount is declared final.
            Snackbar snackbar = Snackbar.make(getView(), getView().getResources().getText(R.string.please_reenter_email), 6000);
            ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(Color.WHITE);
            snackbar.setAction(snackbar.getContext().getText(R.string.tap_to_reconfirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentFixHashedAccount fixAccount = FragmentFixHashedAccount.newInstance();
                    fixAccount.setAccount(emailAccount);
                    FragmentMap.this.pushFragment(fixAccount);
                }
            });
            snackbar.show();
        }
    }

    /**
     * Returns without a view or activity, because the snackbar anchors on the view and Dexter is
     * started from the activity. The composite listener shows a snackbar when any permission is
     * denied, and separately chains the notification request when all are granted.
     */
    private void askLocationPermission() {
        if (getView() == null || getActivity() == null) {
            return;
        }
        final SnackbarOnAnyDeniedMultiplePermissionsListener snackbarOnAnyDeniedPermissionListener = SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with(getView(), R.string.map_location_rationale)
                .withDuration(5000)
                .withButton(android.R.string.ok, new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // The OK button treats a false rationale flag as a permanent denial and
                        // opens the app info screen; otherwise it requests the permissions again
                        // through the static helper.
                        boolean isDeniedPermanently = FragmentMap.this.getActivity() != null && !ActivityCompat.shouldShowRequestPermissionRationale(FragmentMap.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                        if (isDeniedPermanently) {
                            G.get().showAppInfo();
                        } else {
                            callAskLocationPermission(FragmentMap.this);
                        }
                    }
                })
                .build();
        // Runs alongside the snackbar listener; only when both location permissions are granted
        // does it go on to the notification request.
        MultiplePermissionsListener dialogMultiplePermissionsListener =
                new BaseMultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            FragmentMap.callAskNotificationPermission(FragmentMap.this);
                        }
                    }
                };
        MultiplePermissionsListener compositeMultiplePermissionsListener = new CompositeMultiplePermissionsListener(snackbarOnAnyDeniedPermissionListener, dialogMultiplePermissionsListener);
        Dexter.withContext(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(compositeMultiplePermissionsListener)
                .check();
    }

    private void askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request entirely, as does a permission that is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //if the permission isn't already granted, ask for it
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                SnackbarOnDeniedPermissionListener snackbarOnDeniedPermissionListener = SnackbarOnDeniedPermissionListener.Builder
                        .with(getView(), R.string.notification_rationale)
                        .withButton(android.R.string.ok, new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                if (FragmentMap.this.getActivity() == null) {
                                    return;
                                }
                                // The same permanent-denial test as the location snackbar, applied
                                // to POST_NOTIFICATIONS; it first returns when the fragment has no
                                // activity.
                                boolean isDeniedPermanently = !ActivityCompat.shouldShowRequestPermissionRationale(FragmentMap.this.getActivity(), Manifest.permission.POST_NOTIFICATIONS);
                                if (isDeniedPermanently) {
                                    G.get().showAppInfo();
                                } else {
                                    callAskNotificationPermission(FragmentMap.this);
                                }
                            }
                        })
                        .build();

                Dexter.withContext(getActivity())
                        .withPermission(Manifest.permission.POST_NOTIFICATIONS)
                        .withListener(new CompositePermissionListener(snackbarOnDeniedPermissionListener))
                        .check();
            }
        }
    }

    /**
     * Does nothing until the map layer exists, or when the active group has no active member.
     * Otherwise it replaces all locked items with the member and, unless the ticket's state is 64,
     * the member's ticket. It then hides the lock button, marks the user active on the layer and
     * the selection menu, and refreshes branding on the map, the activity and the sheet.
     */
    private void lockOnActiveMember() {
        if (_mapLayerApp != null) {
            //lock on active user/ticket
            GUserTicket activeUserTicket = G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup());

            if (activeUserTicket != null) {
                GVector<GUserTicket> activeUser = new GVector<>();
                activeUser.add(activeUserTicket);
                GVector<GTicket> activeTicket = new GVector<>();
                GTicket ticket = activeUserTicket.getTicket();
                // A missing ticket, or one in state 64, leaves activeTicket empty, so only the
                // user is locked.
                if (ticket != null && 64 != ticket.getState()) {
                    activeTicket.add(ticket);
                }

                // Clearing first drops the self lock from onMapAvailable and any earlier
                // visible-element lock before the new lock is added.
                _mapLayerApp.removeAllLockedItems();
                if (activeUser.length() > 0 || activeTicket.length() > 0) {
                    _mapLayerApp.addLockedMembersAndTickets(activeUser, activeTicket);

                    setLockVisible(false);
                }
                _mapLayerApp.setActiveUser(activeUserTicket.getUser());
                _mapSelectionMenu.setActiveUser(G.get().getGroupsManager().getActiveGroup(), activeUserTicket.getUser());

                // The activity is cast to Briroto below, so this fragment has to be hosted by that
                // activity.
                applyMapBranding();
                ((Briroto)getActivity()).applyCustomBranding(getCustomBrandingColor());
                ((Briroto)getActivity()).updateAdSpace();
                ((Briroto)getActivity()).updateTitleText();
                updateAvailableActions();
            }
        }
    }

    /**
     * Both summaries are saved before the scope changes, so they are recorded under the old scope
     * and, for the bottom sheet, the previous group. The layer is then pointed at the new group
     * and relocked.
     */
    @Override
    public void activeGroupChanged(GroupsManager groupsManager, GGroup previous, GGroup active) {
        //save off map usage (since we switched groups now) and bottom sheet usage
        MapSummaryEvent.instance().saveEvent();
        //show close of last group
        saveBottomSheetLocalytics(previous);
        //set new scope
        String mapScope = groupsManager.isNullGroup(active) ? "Main map" : "Tag map";
        MapSummaryEvent.instance().setScope(mapScope);
        BottomSheetSummaryEvent.instance().setScope(mapScope);

        applyMapBranding();
        if (_mapLayerApp != null) {
            _mapLayerApp.setGroup(active);
        }
        lockOnActiveMember();
    }

    @Override
    public void groupListChanged(GroupsManager groupsManager) {

    }

    /**
     * lockOnActiveMember already refreshes the sheet actions when there is an active member and a
     * map layer; the final call covers the other cases.
     */
    @Override
    public void activeMemberChanged(GroupsManager groupsManager, GGroup group, GGroupMember previous, GGroupMember active) {
        lockOnActiveMember();
        updateFABBranding();
        updateAvailableActions();
    }

    /**
     * Locks on what is on screen, limited to members of the active group. Example: members A, B
     * and C with visible users B, C and D give B and C, since D is not a member; all visible
     * destination tickets are kept. When both lists are empty, the old locks are still cleared but
     * the lock button keeps its visibility.
     */
    private void lockOnVisibleElements() {
        GVector<GUser> visibleUsers = _mapLayerApp.getVisibleUsers();
        GVector<GTicket> visibleTickets = _mapLayerApp.getVisibleDestinationsAsTickets(true);
        //keep only the visible users that belong to the active group
        GVector<GUserTicket> finalUsers = new GVector<>();
        for (GGroupMember member : G.get().getGroupsManager().getActiveGroup().getMembers()) {
            GUser user = member.getUser();
            if (visibleUsers.contains(user)) {
                finalUsers.add((GUserTicket)member);
            }
        }

        _mapLayerApp.removeAllLockedItems();

        if (finalUsers.length() > 0 || visibleTickets.length() > 0) {
            _mapLayerApp.addLockedMembersAndTickets(finalUsers, visibleTickets);

            setLockVisible(false);
        }
    }

    /**
     * autoLocked true makes the button visible so the user can lock again; false makes it
     * INVISIBLE, which keeps its layout space. Does nothing before the button is found.
     */
    private void setLockVisible(boolean autoLocked) {
        if (_lockButton != null) {
            _lockButton.setVisibility(autoLocked ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * When the app layer reports its lock as broken, the button is shown so the user can lock
     * again.
     */
    @Override
    public void appLayerLockWasBroken(GMapLayerApp gMapLayerApp) {
        setLockVisible(true);
    }

    /**
     * Ads are allowed only when the active member has no branding; branded members supply their
     * own ad through getAdHref and getAdDrawable.
     */
    @Override
    public boolean canShowAds() {
        return H.brandingForMember(G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup())) == null;
    }

    /**
     * Only the first ad of the branding is considered; missing ads or an empty link yield null.
     */
    @Override
    public String getAdHref() {
        GGroupBranding branding = H.brandingForMember(G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup()));
        if (branding != null && branding.getAds() != null && branding.getAds().length() > 0) {
            GGroupAd ad = (GGroupAd) branding.getAds().at(0);
            if (!Helpers.isEmpty(ad.getLink())) {
                return ad.getLink();
            }
        }

        return null;
    }

    /**
     * While the first ad's image is in state 1, returns null and registers for the load; when the
     * image reports, eventsOccurred calls updateAdSpace on the activity. Otherwise the image is
     * scaled and compressed, and a drawable is returned only if compress succeeds; every other
     * path returns null.
     */
    @Override
    public Drawable getAdDrawable() {
        GGroupBranding branding = H.brandingForMember(G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup()));
        if (branding != null && branding.getAds() != null && branding.getAds().length() > 0) {
            GGroupAd ad = (GGroupAd) branding.getAds().at(0);
            GImage image = ad.getImage();
            if (image != null) {
                if (1 == image.getState()) {
                    //wait for the image before showing it
                    waitForAd(image);
                } else {
                    //cached/local version, scale and compress
                    GDrawablePrivate adImage = (GDrawablePrivate) image.getDrawable();
                    if (adImage != null) {
                        adImage.setScale(true, 2, 600, 80);
                        if (adImage.compress()) {
                            adImage.decompress( false );
                            return ((GDrawableExt)adImage).getImage();
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String getCustomBrandingColor() {
        GGroupBranding branding = H.brandingForMember(G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup()));
        if (branding != null && branding.getHeaderColor() != null) {
            return branding.getHeaderColor();
        }

        return null;
    }

    /**
     * Follows getAdDrawable for the branding logo, with an added compression setting and a
     * different final scale argument. Every path that yields no drawable, including a pending
     * image, falls back to the base class lookup.
     */
    @Override
    public Drawable getCustomLogoDrawable() {
        GGroupBranding branding = H.brandingForMember(G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup()));
        if (branding != null && branding.getLogo() != null) {
            GImage image = branding.getLogo();
            if (1 == image.getState()) {
                //wait for the image before showing it
                waitForLogo(image);
            } else {
                //cached/local version, scale and compress
                GDrawablePrivate logoImage = (GDrawablePrivate) image.getDrawable();
                if (logoImage != null) {
                    logoImage.setCompression(1, 100);
                    logoImage.setScale(true, 2, 600, 100);
                    if (logoImage.compress()) {
                        logoImage.decompress( false );
                        return ((GDrawableExt)logoImage).getImage();
                    }
                }
            }
        }

        //just look up default
        return super.getCustomLogoDrawable();
    }

    /**
     * Set a temp value for the logo image pending loading, so we can set the value when the image becomes available
     */
    public void waitForLogo(GImage image) {
        // A null image is ignored. A second call before the first image reports replaces the
        // reference; the earlier image keeps this fragment as a listener until it fires, and
        // eventsOccurred then only removes that listener without updating the activity.
        if (image != null) {
            _pendingLogo = image;
            _pendingLogo.addListener(this);
        }
    }

    /**
     * Set a temp value for the ad image pending loading, so we can set the value when the image becomes available
     */
    public void waitForAd(GImage image) {
        if (image != null) {
            _pendingAd = image;
            _pendingAd.addListener(this);
        }
    }

    /**
     * A single listener serves the Briroto instance, the linked accounts manager, the POI manager
     * and pending images, so events are told apart by currentState.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int currentState, int eventMask, Object eventData) {
        // For state 1, any set bit of 0x78020 rebuilds the POI layer and refreshes the sheet
        // actions.
        if (1 == currentState) {
            if ((eventMask & 0x78020) != 0) {
                rebuildPoiLayer();
                updateAvailableActions();
            }
        } else if (7 == currentState) {
            // For state 7 only bit 1 matters. The listener is removed first so each image is
            // handled once, and eventData is cast to that image. If the fragment has no activity,
            // the matching pending reference stays set.
            if ((eventMask & 1) != 0) {
                GImage image = (GImage) eventData;
                image.removeListener(this);
                Briroto activity = (Briroto) getActivity();
                if (activity != null) {
                    if (image == _pendingLogo) {
                        activity.updateTitleText();
                        _pendingLogo = null;
                    } else if (image == _pendingAd) {
                        activity.updateAdSpace();
                        _pendingAd = null;
                    }
                }
            }
        } else if (13 == currentState) {
            // For state 13, bit 0x40 re-checks the linked accounts and may show a snackbar.
            if ((eventMask & 0x40) != 0) {
                showFixLinkIfNeeded();
            }
        }
    }

    /**
     * Works from the state read before the change: expanded becomes hidden with the overlay gone,
     * and hidden becomes expanded with the overlay visible. Any other state, such as collapsed or
     * settling, is switched to expanded while the overlay stays gone, because only the hidden
     * state makes it visible.
     */
    private void toggleActionMenu() {
        int state = _bottomSheetBehavior.getState();
        _bottomSheetBehavior.setState(state == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_EXPANDED);

        _darkOverlay.setVisibility((state == BottomSheetBehavior.STATE_HIDDEN) ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the secondary, then primary, then header color from the branding, falling back to the
     * briroto_white_text color resource read as a string when the result is empty. The chosen
     * color tints the button background, and the icon is white on a dark color and black
     * otherwise, so #000000 gives a white icon. Color.parseColor throws IllegalArgumentException
     * for a string it cannot parse.
     */
    private void updateFABBranding() {
        String color = null;
        GGroupBranding branding = H.brandingForMember(G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup()));
        if (branding != null) {
            if (!Helpers.isEmpty(branding.getSecondaryColor())) {
                color = branding.getSecondaryColor();
            } else if (!Helpers.isEmpty(branding.getPrimaryColor())) {
                color = branding.getPrimaryColor();
            } else {
                color = branding.getHeaderColor();
            }
        }

        if (Helpers.isEmpty(color)) {
            color = G.getStr(com.briroto.android.coreui.R.color.briroto_white_text);
        }

        int iconColor = Color.parseColor(color);
        int bgColor = H.isDarkColor(iconColor) ? Color.WHITE : Color.BLACK;

        _fab.setBackgroundTintList(ColorStateList.valueOf(iconColor));
        _fab.setSupportImageTintList(ColorStateList.valueOf(bgColor));
    }

    /**
     * Visibility of the sheet items and the two FABs depends on the active member and their
     * branding. Runs on resume, on member changes and on Briroto events.
     */
    private void updateAvailableActions() {
        //view not created yet
        if (_actionView == null) {
            return;
        }

        // Visit site needs a non-empty header link. The watching items need an active member whose
        // user is not self, and route-to-destination also needs a destination on that member's
        // ticket, titled with the place name. Example: watching a user with nickname N whose
        // ticket has destination D shows stop-watching, reply, and two route items titled with N
        // and D; it also shows _fab and hides quick share.
        GGroupMember activeUser = G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup());
        GGroupBranding branding = H.brandingForMember(activeUser);

        boolean visitSiteAvailable = branding != null && !Helpers.isEmpty(branding.getHeaderHref()) && Uri.parse(branding.getHeaderHref()) != null;
        _actionView.getMenu().findItem(R.id.menu_visit_site).setVisible(visitSiteAvailable);

        boolean isWatching = activeUser != null && activeUser.getUser() != null && !activeUser.getUser().isSelf();
        _actionView.getMenu().findItem(R.id.menu_stop_watching_user).setVisible(isWatching);
        _actionView.getMenu().findItem(R.id.menu_reply_with_location).setVisible(isWatching);
        MenuItem routeToUserLocationItem = _actionView.getMenu().findItem(R.id.menu_route_to_user_location);
        routeToUserLocationItem.setVisible(isWatching);
        if (isWatching) {
            routeToUserLocationItem.setTitle(getString(R.string.user_details_route_to_1s, activeUser.getUser().getNickname()));
        }

        MenuItem routeToUserDestinationItem = _actionView.getMenu().findItem(R.id.menu_route_to_user_destination);
        GPlace destination = null;
        boolean haveDestination = false;
        if (isWatching) {
            destination = activeUser.getTicket() != null ? activeUser.getTicket().getDestination() : null;
            haveDestination = destination != null;
            if (haveDestination) {
                routeToUserDestinationItem.setTitle(getString(R.string.user_details_route_to_1s, destination.getName()));
            }
        }
        routeToUserDestinationItem.setVisible(haveDestination);


        boolean atLeastOneActionVisible = visitSiteAvailable || isWatching;
        // Quick share is offered only when _fab is hidden, so this method never shows both buttons
        // together.
        _fab.setVisibility(atLeastOneActionVisible ? View.VISIBLE : View.GONE);

        boolean quickShareVisible = !atLeastOneActionVisible && G.get().isQuickShareEnabled() && G.get().getBriroto().getHistoryManager().getTickets().length() > 0;
        _quickShareFab.setVisibility(quickShareVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A tap on empty map clears the user card, brings back the selection menu that setUserAsActive
     * hid, and clears the active user on the layer without changing the active member in the
     * groups manager.
     */
    @Override
    public void locationWasTapped(GLatLng latLng) {
        _userDisplayCard.setUserAndTicket(null, null);
        _mapSelectionMenu.setVisibility(View.VISIBLE);

        //also remove active user
        if (_mapLayerApp != null) {
            _mapLayerApp.setActiveUser(null);
        }
    }

    /**
     * Requires consent. The reverse address lookup runs on the thread pool, and the confirmation
     * dialog is posted back to the main thread because views and dialogs must be touched there.
     */
    @Override
    public void locationWasLongPressed(GLatLng latLng) {
        if (!G.get().getBriroto().getConsentManager().hasConsent()) {
            //no consent, bail out
            return;
        }
        final GLatLng finalLatLng = latLng;
        BrirotoThreadPool.instance().submit(new Runnable() {
            @Override
            public void run() {
                final GPlacePrivate place = (GPlacePrivate) new PlaceBuilder(finalLatLng.getLatitude(), finalLatLng.getLongitude(), null).toPlace();
                //reverse lookup to see if there is a possible address
                Address address = H.getClosestAddress(getContext(), place);
                if (address != null) {
                    ArrayList<String> addressLines = new ArrayList<>();
                    for (int i=0; i<=address.getMaxAddressLineIndex(); i++) {
                        addressLines.add(address.getAddressLine(i));
                        if (i == 1) {
                            break;
                        }
                    }
                    place.setAddressLine1(TextUtils.join(", ", addressLines));
                    place.setName("");
                }
                //back to ui thread to show dialog
                G.get().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //confirm with user before creating place
                        String title = null;
                        String msg = FragmentMap.this.getString(R.string.create_place_at_1s, place.getAddressLine1());
                        String positiveButton = FragmentMap.this.getString(R.string.create_shortcut_button);
                        String negativeButton = FragmentMap.this.getString(R.string.common_cancel);
                        boolean theme = false;
                        G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(title,
                                msg,
                                positiveButton,
                                negativeButton,
                                theme,
                                new DialogMsgBox.MsgBoxListener() {
                                    @Override
                                    public boolean onAction(DialogMsgBox dmb, int buttonId) {
                                        // Only button 1 creates the POI with the "custom" label
                                        // and opens its details; any other button just closes the
                                        // dialog.
                                        if (1 == buttonId) {
                                            GPoi newPoi = PoiHelpers.createPoiFromPlace(place, "custom");
                                            FragmentMap.this.pushFragment(FragmentUserPoiDetails.newInstance(newPoi, "custom", true));
                                        }

                                        return true;
                                    }
                                }));
                    }
                }, 0L);
            }
        });
    }

    /**
     * Highlights the marker, then offers share (1), request (2) and delete (3). The ticket builder
     * with the tapped place as its destination is built for every answer but used only by the
     * first two. Each path records its outcome and saves the tap event.
     */
    @Override
    public void markerWasTapped(GMapLayerMarkers gMapLayerMarkers, final GPlace place) {
        _mapLayerPois.setFollowingMode(6);
        _mapLayerPois.setSelectedMarker(place);

        PoiTappedOnMapEvent.instance().setIsGroup(false);
        String title = place.getName();
        String message = G.getStr(R.string.msg_use_poi);
        String neutralBtn = G.getStr(R.string.share_location);
        String positiveButton = G.getStr(R.string.request_location);
        String negativeButton = G.getStr(R.string.delete_place_title);
        G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(title,
                message,
                neutralBtn,
                positiveButton,
                negativeButton,
                false,
                new DialogMsgBox.MsgBoxListener() {
                    @Override
                    public boolean onAction(DialogMsgBox dmb, int buttonId) {
                        TicketBuilder ticketBuilder = new TicketBuilder();
                        ticketBuilder._destination = new PlaceBuilder(place);

                        if (1 == buttonId) {
                            PoiTappedOnMapEvent.instance().setShare(true);
                            FragmentMap.this.pushFragment(FragmentConfigurator.newInstance(ticketBuilder));
                        } else if (2 == buttonId) {
                            PoiTappedOnMapEvent.instance().setRequest(true);
                            FragmentMap.this.pushFragment(FragmentRequestConfigurator.newInstance(null, null, ticketBuilder));
                        } else if (3 == buttonId) {
                            // The one-shot listener is added before removePoi, so an event fired
                            // during that call still reaches it; on bit 8 it unregisters itself
                            // and rebuilds the layer. A place with no matching POI is left alone
                            // but still counted as cancel.
                            final GPoi poi = PoiHelpers.findPoiForPlace(place);
                            if (poi != null) {
                                //listen for remove of POI so we can rebuild POI map layer
                                G.get().getBriroto().getPoiManager().addListener(new GEventListener() {
                                    @Override
                                    public void eventsOccurred(GBriroto briroto, int type, int events, Object object) {
                                        if ((events & 8) != 0) {
                                            briroto.getPoiManager().removeListener(this);
                                            //update POI layer
                                            callRebuildPoiLayer(FragmentMap.this);
                                        }
                                    }
                                });
                                G.get().getBriroto().getPoiManager().removePoi(poi);
                            }
                            PoiTappedOnMapEvent.instance().setCancel(true);
                        } else {
                            PoiTappedOnMapEvent.instance().setCancel(true);
                        }

                        PoiTappedOnMapEvent.instance().saveEvent();
                        return true;
                    }
                }));
    }

    /**
     * Needs the manager, which onMapAvailable sets just after the app layer. The marker layer is
     * replaced with a fresh one and one marker is added per POI, except POIs whose place equals a
     * visible ticket's destination. Each POI is checked against each destination, so the cost
     * grows with POIs times destinations.
     */
    private void rebuildPoiLayer() {
        if (_manager != null) {
            if (_mapLayerPois != null) {
                _manager.removeMapLayer(_mapLayerPois);
            }

            _mapLayerPois = MapFactory.createMapLayerMarkers();
            _mapLayerPois.setMapLayerMarkersListener(this);
            _manager.addMapLayer(_mapLayerPois);

            //grab the current list of destinations
            GVector<GTicket> destinations = _mapLayerApp.getVisibleDestinationsAsTickets(false);
            //build a list of POIS
            for (GPoi poi : Helpers.emptyIfNull(G.get().getBriroto().getPoiManager().getPois())) {
                GPlace poiPlace = PoiHelpers.createPlaceFromPoi(poi);

                //skip if there's a destination sharing this POI
                boolean poiHasActiveTicket = false;
                for (GTicket t : destinations) {
                    if (PoiHelpers.arePlacesEqual(t.getDestination(),  poiPlace)) {
                        poiHasActiveTicket = true;
                        break;
                    }
                }
                if (poiHasActiveTicket) {
                    continue;
                }

                int poiResId = getPoiResForLabel(poi);
                //re-load with currently configured DPI
                Bitmap b = BitmapFactory.decodeResource(getResources(), poiResId);
                GDrawable poiIcon = CoreFactory.createDrawable(b);
                _mapLayerPois.addMarker(poiPlace, poiIcon);
                b.recycle();
            }
        }
    }

    /*
        Just a few starter labels
     */
    private int getPoiResForLabel(GPoi poi) {
        // "home" and "work" get their own icons, matched exactly; an empty label or any other text
        // falls back to poi_custom.
        String label = poi.getLabel();
        if (Helpers.isEmpty(label)) {
            return R.drawable.poi_custom;
        } else if (Helpers.safeEquals(label, "home")) {
            return R.drawable.poi_home;
        } else if (Helpers.safeEquals(label, "work")) {
            return R.drawable.poi_work;
        } else {
            return R.drawable.poi_custom;
        }
    }

    /**
     * A null group writes zeros. A share counts as active when its ticket expires after now, while
     * destinations are counted whether or not the ticket has expired. Example: three members, one
     * with an expired ticket that has a destination and one with a live ticket that has none, give
     * 3, 1 and 1.
     */
    private void saveBottomSheetLocalytics(GGroup group) {
        int groupSize = 0;
        int activeShares = 0;
        int destinationCount = 0;

        if (group != null) {
            groupSize = group.getMembers().length();
            //count active tickets and destinations
            long now = BrirotoUtils.currentTime();
            for (GGroupMember member : Helpers.emptyIfNull(group.getMembers())) {
                GTicket activeTicket = member.getTicket();
                if (activeTicket != null) {
                    if (activeTicket.getExpireTime() > now) {
                        activeShares++;
                    }

                    if (activeTicket.getDestination() != null) {
                        destinationCount++;
                    }
                }
            }
        }

        BottomSheetSummaryEvent.instance().saveEvent(groupSize, activeShares, destinationCount);
    }

    /**
     * Returns until the app layer exists. The primary branding color drives routes, user icons and
     * the primary style color, and the secondary color drives trails and the secondary style
     * color; each falls back to a map_branding color resource. A fresh style is built on each
     * call, so switching to a member without branding restores the defaults.
     */
    private void applyMapBranding() {
        if (_mapLayerApp == null) {
            return;
        }

        GGroupBranding branding = H.brandingForMember(G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup()));

        String routeColor = branding != null && !Helpers.isEmpty(branding.getPrimaryColor()) ? branding.getPrimaryColor() : G.getStr(R.color.map_branding_primary);
        String trailColor = branding != null && !Helpers.isEmpty(branding.getSecondaryColor()) ? branding.getSecondaryColor() : G.getStr(R.color.map_branding_secondary);

        GPrimitive style = CoreFactory.createPrimitive(2);
        style.put(MapConstants.STYLE_ROUTE_COLOR_KEY(), routeColor);
        style.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(), routeColor);
        style.put(MapConstants.STYLE_ROUTE_WIDTH_KEY(), 8.0);

        style.put(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY(), trailColor);
        style.put(MapConstants.STYLE_TRAIL_COLOR_KEY(), trailColor);
        style.put(MapConstants.STYLE_TRAIL_WIDTH_KEY(), 8.0);
        style.put(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY(), 8.0);

        style.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), false);
        style.put(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY(), true);
        style.put(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY(), routeColor);
        style.put(MapConstants.STYLE_USER_ICON_COLOR_KEY(), routeColor);

        style.put(MapConstants.STYLE_PRIMARY_COLOR_KEY(), routeColor);
        style.put(MapConstants.STYLE_SECONDARY_COLOR_KEY(), trailColor);

        _mapLayerApp.setDefaultStyle(style);

        // This setting is on the shared Briroto config, not the map layer. Tracks are trimmed
        // unless the branding asks for the entire route.
        G.get().getBriroto().getConfig().setTrackTrimmingEnabled(branding == null || !branding.shouldDisplayEntireRoute());
    }

    /**
     * Acts only when the user belongs to the active group: it makes that member active, relocks,
     * fills the user card with the member's ticket and hides the selection menu. A user outside
     * the group changes nothing.
     */
    private void setUserAsActive(GUser user) {
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();

        if (activeGroup != null) {
            GGroupMember activeUserTicket = activeGroup.findMemberByUserId(user.getId());
            if (activeUserTicket != null) {
                G.get().getGroupsManager().setActiveMember(G.get().getGroupsManager().getActiveGroup(), activeUserTicket);
                lockOnActiveMember();

                //set user
                _userDisplayCard.setUserAndTicket(user, activeUserTicket.getTicket());

                _mapSelectionMenu.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void userWasSelected(GMapLayerApp gMapLayerApp, GUser user) {
        setUserAsActive(user);
    }

    /**
     * Selecting a destination also opens the marker dialog for it. For self, the first ticket in
     * the history manager's list supplies the destination; for other users, their active ticket
     * does.
     */
    @Override
    public void userDestinationWasSelected(GMapLayerApp gMapLayerApp, GUser user) {
        setUserAsActive(user);

        if (user.isSelf()) {
            GTicket ticket = (GTicket)G.get().getBriroto().getHistoryManager().getTickets().at(0);
            if (ticket.getDestination() != null) {
                markerWasTapped(_mapLayerPois, ticket.getDestination());
            }
        } else {
            GTicket ticket = user.getActive();
            if (ticket != null && ticket.getDestination() != null) {
                markerWasTapped(_mapLayerPois, ticket.getDestination());
            }
        }
    }

    /**
     * With 864000000 ms as the wait: a pref of 0 (never closed) shows the banner. Closed at time T
     * and checked at T plus five days, T + 864000000 is still later, so the banner stays hidden;
     * from just after T plus ten days it shows again. Outside the season it is hidden regardless.
     */
    private void showBannerIfNeeded() {
        if (G.get().isSantaTrackerSeason()) {
            //hide the banner for ten days after it was closed
            long lastViewedTime = G.get().getLongPref("santa_close_time", 0L);
            long currentTime = BrirotoUtils.currentTime();
            final long millisToWait = 864000000L;
            boolean hideNotification = lastViewedTime > 0 && lastViewedTime + millisToWait > currentTime;
            _bannerView.setVisibility(hideNotification ? View.GONE : View.VISIBLE);
        } else {
            _bannerView.setVisibility(View.GONE);
        }
    }
}
