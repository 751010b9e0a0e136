/*
 * Shows the map for the active group, styled from that group's branding, and supplies the host
 * activity with the branding color, logo and ad. Nearly all map work waits for the map-available
 * callback, which creates the app layer, configures the manager, applies branding, locks the
 * camera on the active member and draws the branding's routes and places in separate custom and
 * places layers. Listeners on both group managers are added in onResumeEx and removed in
 * onPauseEx, and each group or member change re-runs the same refresh steps. A bottom sheet opened
 * by the floating button carries the group actions, and logo or ad images still loading are
 * awaited through eventsOccurred.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.controls.map.glympsemap.BrirotoMapFragment;
import com.briroto.android.controls.map.glympsemap.OnMapAvailableListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.controls.MapSelectionMenu;
import com.briroto.android.briroto.controls.UserDisplayCard;
import com.briroto.android.briroto.dialogs.DialogLeaveGroup;
import com.briroto.android.briroto.dialogs.DialogMapLayers;
import com.briroto.android.briroto.firebase.analytics.BottomSheetSummaryEvent;
import com.briroto.android.briroto.firebase.analytics.MapSummaryEvent;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.map.GMapLayerApp;
import com.briroto.android.map.GMapLayerAppListener;
import com.briroto.android.map.GMapLayerCustom;
import com.briroto.android.map.GMapLayerPlaces;
import com.briroto.android.map.GMapManager;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapFactory;
import com.briroto.android.map.PathSegment;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.AbstractCollection;

import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import unnamed.Assert;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * A fragment class to draw a map, and the overlays for the MapFragment.
 */
public class FragmentPremiumTagMap extends GFragment implements GMapLayerAppListener, GroupsManager.GroupsManagerListener,
        MapSelectionMenu.MapSelectionListener, GEventListener{

    /**
     * Member variables assigned during creation and configuration.
     */
    private GMapManager _manager;
    /**
     * Created only inside the map-available callback, so it is null until the map is ready; the
     * refresh methods that can run earlier (lockOnActiveMember, applyMapBranding,
     * locationWasTapped) check it before use.
     */
    private GMapLayerApp _mapLayerApp;
    /**
     * Replaced on every route rebuild; the previous instance is removed from the manager before
     * the new one is added, so old paths never stay on the map.
     */
    private GMapLayerCustom _mapLayerCustom;
    /**
     * May still be null when the view is destroyed if no rebuild ran after the map became
     * available, which is why onDestroyView checks it separately.
     */
    private GMapLayerPlaces _mapLayerPlaces;

    /**
     * Member views assigned during creation and configuration.
     */
    private BrirotoMapFragment _mapFragment;
    /**
     * Hidden while a member's display card is shown and made visible again when the map itself is
     * tapped.
     */
    private MapSelectionMenu _mapSelectionMenu;
    private UserDisplayCard _userDisplayCard;
    /**
     * Shown only while the camera lock is broken; every successful lock hides it again.
     */
    private View _lockButton;

    /**
     * Starts hidden; toggled by the floating button and the dark overlay, and hidden again after
     * any menu item is chosen.
     */
    private BottomSheetBehavior<NavigationView> _bottomSheetBehavior;
    private FloatingActionButton _fab;
    /**
     * Visible only while the action sheet is open, so a tap outside the sheet goes through
     * toggleActionMenu and closes it.
     */
    private View _darkOverlay;
    private NavigationView _actionView;

    // Logo and ad images whose retrieval is being waited for.
    private GImage _pendingLogo;
    private GImage _pendingAd;

    /**
     * Returns a new instance of this fragment class
     *
     * @return  instance of {@link FragmentPremiumTagMap}
     */
    public static FragmentPremiumTagMap newInstance() {
        FragmentPremiumTagMap instance = new FragmentPremiumTagMap();
        return instance;
    }

    /**
     * Default constructor
     */
    public FragmentPremiumTagMap() {}

    /*************************************
     * Public interface methods
     ************************************/

    /**
     * Returns true if ads are allowed to be shown.
     */
    @Override
    public boolean canShowAds() {
        // Ads are allowed when no group is active or the active group is not premium; a premium
        // active group returns false.
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        return activeGroup == null || !activeGroup.isPremium();
    }

    /**
     * Gets the branding color to use
     *
     * @return The header color of the active group's branding or null
     */
    @Override
    public String getCustomBrandingColor() {
        // Null is returned both when no group is active and when the branding has no header color,
        // so the caller cannot tell the two apart.
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        if (activeGroup != null) {
            GGroupBranding branding = activeGroup.getBranding();
            if(branding != null && branding.getHeaderColor() != null) {
                return branding.getHeaderColor();
            }
        }

        return null;
    }

    /**
     * Gets the advertising drawable to use
     *
     * @return The ad drawable or null
     */
    @Override
    public Drawable getAdDrawable() {
        // Only the first ad of the branding is used; any later ads are ignored.
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        if (activeGroup != null) {
            GGroupBranding branding = activeGroup.getBranding();
            if (branding != null && branding.getAds() != null && branding.getAds().length() > 0) {
                GGroupAd ad = (GGroupAd)branding.getAds().at(0);
                if(ad.getImage() != null) {
                    // While the image reports state 1 this fragment registers for its completion
                    // and returns null for now; eventsOccurred later asks the activity to update
                    // its ad space.
                    if (ad.getImage().getState() == 1) {
                        waitForAd(ad.getImage());
                    } else {
                        GDrawablePrivate dpr = (GDrawablePrivate) ad.getImage().getDrawable();
                        if (dpr != null) {
                            // The drawable is scaled and must compress successfully before its
                            // image is taken; if compress returns false the method falls through
                            // and returns null.
                            dpr.setScale(true, 2, 600, 80);
                            if (dpr.compress()) {
                                dpr.decompress(false);
                                GDrawableExt dp = (GDrawableExt) dpr;
                                return dp.getImage();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns a href for the ad.
     *
     * @return  string url, null if no url available.
     */
    @Override
    public String getAdHref() {
        // Uses the same first ad as getAdDrawable, so the link always belongs to the displayed ad;
        // an empty link yields null.
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        if (activeGroup != null) {
            GGroupBranding branding = activeGroup.getBranding();
            if (branding != null && branding.getAds() != null && branding.getAds().length() > 0) {
                GGroupAd ad = (GGroupAd)branding.getAds().at(0);
                if(!Helpers.isEmpty(ad.getLink())) {
                    return ad.getLink();
                }
            }
        }

        return null;
    }

    /**
     * Gets the branding drawable to use
     *
     * @return The custom logo drawable, or the default logo
     */
    @Override
    public Drawable getCustomLogoDrawable() {
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        if (activeGroup != null) {
            GGroupBranding branding = activeGroup.getBranding();
            if(branding != null && branding.getLogo() != null) {
                // While the logo reports state 1, the default logo below is returned and
                // eventsOccurred later asks the activity to refresh its title once the image
                // arrives.
                if(branding.getLogo().getState() == 1)
                {
                    waitForLogo(branding.getLogo());
                }
                else
                {
                    GDrawablePrivate dpr = (GDrawablePrivate)branding.getLogo().getDrawable();
                    if(dpr != null) {
                        // Unlike the ad, the logo also gets explicit compression settings and a
                        // different scale before the compress and decompress round.
                        dpr.setCompression(1, 100);
                        dpr.setScale(true, 2, 600, 100);
                        if(dpr.compress()) {
                            dpr.decompress(false);
                            GDrawableExt dp = (GDrawableExt)dpr;
                            return dp.getImage();
                        }
                    }
                }
            }
        }

        // Reached for no active group, no branding, no logo, a logo still loading, a missing
        // drawable or a failed compress.
        return getContext().getDrawable(R.drawable.logo_briroto_blue);
    }

    /**
     * Lifecycle method that is fired when fragment's view is created. Inflates the layout
     * for this fragment.
     *
     * @param inflater          Inflater used to inflate {@code View} for this fragment
     * @param container         Container for this fragment {@code View}
     * @param savedInstanceState If we're recreating this fragment this parameter will
     *                          be set with previously saved instance state
     * @return  View, inflated
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        return inflater.inflate(R.layout.fragment_premium_tag_map, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving this fragment ends any group preview, so the end-preview button only has to pop
        // the fragment.
        G.get().getGroupsManager().setPreviewGroup(null);
    }

    /**
     * Fired when the view of this fragment is being destroyed.
     */
    @Override
    public void onDestroyView() {
        // Layers are removed from the manager here because the manager outlives this view; the
        // view references are dropped so stale views are not touched later.
        super.onDestroyView();

        // Remove the map layers and views that we've associated with.
        if (_manager != null) {
            _manager.removeMapLayer(_mapLayerApp);
            _manager.removeMapLayer(_mapLayerCustom);
            if (_mapLayerPlaces != null) {
                _manager.removeMapLayer(_mapLayerPlaces);
            }
        }
        _mapFragment = null;
        _mapSelectionMenu = null;
        _userDisplayCard = null;
    }

    /**
     * Undoes onResumeEx: the pending route-rebuild retry is cancelled so it cannot run while
     * paused, both group listeners are removed, the map summary is saved, and track trimming is
     * turned back on in case applyMapBranding turned it off for a branding that shows the entire
     * route.
     */
    @Override
    public void onPauseEx() {
        _mapSelectionMenu.onPauseEx();
        _handler.removeCallbacks(_rebuildRoutesRunnable);
        G.get().getBriroto().getGroupManager().removeListener(this);
        G.get().getGroupsManager().removeListener(this);
        MapSummaryEvent.instance().saveEvent();
        G.get().getBriroto().getConfig().setTrackTrimmingEnabled(true);
        super.onPauseEx();
    }

    /**
     * Listeners are added before the refresh so changes made while paused, which were missed, are
     * covered by re-running every refresh step; each step tolerates a map that is not ready yet.
     */
    @Override
    public void onResumeEx() {
        super.onResumeEx();
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        _mapSelectionMenu.onResumeEx();

        G.get().getGroupsManager().addListener(this);
        G.get().getBriroto().getGroupManager().addListener(this);

        lockOnActiveMember();
        applyMapBranding();
        updateFABBranding();
        updateAvailableActions();
        rebuildPredefinedRouteLayer();

        if(_mapLayerApp != null) {
            _mapLayerApp.setGroup(activeGroup);
        }
    }

    /**
     * Method called automatically after View for this fragment is created, used to
     * set up the map, the views and their listeners.
     *
     * @param view                  View for this fragment
     * @param savedInstanceState    last saved instance state of the fragment
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up and wired here; anything that needs the map manager is deferred to
        // the map-available callback below.
        super.onViewCreated(view, savedInstanceState);
        _lockButton = view.findViewById(R.id.btn_lock);
        _mapSelectionMenu = ((MapSelectionMenu) view.findViewById(R.id.map_selection_menu));
        _mapSelectionMenu.setListener(this);
        _userDisplayCard = ((UserDisplayCard) view.findViewById(R.id.user_display_card));

        // Set up the map fragment.
        _mapFragment = ((BrirotoMapFragment)getChildFragmentManager().findFragmentById(R.id.map_fragment));
        // Runs once the map can be used; until then _manager and _mapLayerApp stay null and the
        // refresh methods skip their map work.
        _mapFragment.setOnMapAvailableListener(new OnMapAvailableListener() {
            @Override
            public void onMapAvailable() {
                // Create the application map layer.
                _mapLayerApp = MapFactory.createMapLayerApp();
                _mapLayerApp.setMapLayerAppListener(FragmentPremiumTagMap.this);
                _manager = _mapFragment.getMapManager();

                // The speed unit follows the app's metric setting: kilometres per hour when
                // metric, miles per hour otherwise.
                GPrimitive conf = CoreFactory.createPrimitive(2);
                conf.put(MapConstants.CONFIGURATION_SPEED_KEY(), G.get().isMetric() ?
                    MapConstants.CONFIGURATION_SPEED_KPH() :
                    MapConstants.CONFIGURATION_SPEED_MPH());

                // Disable the map logo.
                GPrimitive logoConf = CoreFactory.createPrimitive(2);
                logoConf.put(MapConstants.LOGO_PACKED_SIZE_KEY(), 0L);
                conf.put(MapConstants.CONFIGURATION_LOGO_KEY(), logoConf);

                _manager.setConfiguration(conf);
                // The app layer is added before branding and group are applied so
                // applyMapBranding's early null check passes and the style reaches a live layer.
                _manager.addMapLayer(_mapLayerApp);
                if(H.isNightMode()) {
                    // A different map style value is set only in night mode; otherwise the manager
                    // keeps its default.
                    _manager.setMapStyle(1);
                }

                // Default settings.
                GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
                applyMapBranding();
                _mapLayerApp.setGroup(activeGroup);
                _mapLayerApp.setAlwaysShowSelf(true);
                _mapLayerApp.setFollowingMode(5);
                _mapLayerApp.setUserVisualAdjustmentEnabled(true);
                // Keep self among the locked items.
                _mapLayerApp.addLockedUser(G.get().getSelf());
                // lockOnActiveMember clears all locked items when an active member exists, so self
                // stays locked only while there is no active member.
                lockOnActiveMember();
                rebuildPredefinedRouteLayer();
            }
        });
        // The provider is set before attaching, so the map is created with this provider.
        _mapFragment.setMapProvider(_mapFragment.createMapProviderGoogle());
        _mapFragment.attachBriroto(G.get().getBriroto());

        // Set up callback for the menu's layers button.
        View btnLayers = view.findViewById(R.id.btn_layers);
        btnLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapSummaryEvent.instance().incrementLayersCount();
                G.get().getWindowManager().pushDialog(DialogMapLayers.newInstance(_manager));
            }
        });

        // Set up callback for the menu's lock button.
        _lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapSummaryEvent.instance().incrementLockCount();
                // Re-locks on whatever is currently visible and hides the lock button if anything
                // was found.
                lockOnVisibleElements();
            }
        });

        _userDisplayCard.setListener(new UserDisplayCard.UserDisplayCardListener() {
            @Override
            public void onCardPressed(GUser user, GTicket ticket) {
                // Pressing a member's card opens that user's details with the ticket shown on the
                // card.
                pushFragment(FragmentUserDetails.newInstance(user, ticket));
            }
        });

        _fab = view.findViewById(R.id.fab);
        _fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionMenu();
            }
        });
        // _fab must be assigned first because updateFABBranding tints it directly.
        updateFABBranding();

        _darkOverlay = view.findViewById(R.id.dark_overlay);
        _darkOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionMenu();
            }
        });

        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        // A previewed group hides the invite and customize actions and blocks the action sheet;
        // here it only decides whether the end-preview button shows.
        boolean isPreviewGroup = G.get().getGroupsManager().isPreviewGroup(activeGroup);

        View endPreview = view.findViewById(R.id.end_preview);
        endPreview.setVisibility(isPreviewGroup ? View.VISIBLE : View.GONE);
        endPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping leads to onDestroy, which clears the preview group.
                popFragment();
            }
        });

        _actionView = (NavigationView) view.findViewById(R.id.bottom_action_drawer);
        _bottomSheetBehavior = BottomSheetBehavior.from(_actionView);
        _bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Needs _actionView assigned above because it toggles items of its menu.
        updateAvailableActions();

        _actionView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if(id == R.id.menu_visit_site) {
                    // This item is only visible when updateAvailableActions found a non-empty
                    // header link that parses to a Uri.
                    Uri uri = Uri.parse(G.get().getGroupsManager().getActiveGroup().getBranding().getHeaderHref());
                    if(uri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        G.get().getWindowManager().getCurrentActivity().startActivity(intent);
                    }
                } else if(id == R.id.menu_invite_to_view) {
                    String baseUrl = G.get().getBriroto().getBaseUrl();
                    String url;
                    // The share link template depends on whether the client talks to the sandbox
                    // base URL; its %s is replaced by the group's name below.
                    if(Helpers.safeEquals(baseUrl, Helpers.staticString("api.sandbox.tagmap.example"))) {
                        url = "http://sandbox.tagmap.example/!%s";
                    } else {
                        url = "http://tagmap.example/!%s";
                    }

                    GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
                    url = String.format(url, activeGroup.getName());

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, G.getStr(R.string.group_invite_link_hint_1s, url));
                    intent.setType("text/plain");
                    G.get().getWindowManager().getCurrentActivity()
                            .startActivity(Intent.createChooser(intent, getResources().getText(R.string.tell_others_about_tag)));
                } else if(id == R.id.menu_customize_tag) {
                    // An unverified user is sent to the account decision screen instead of the
                    // customize screen.
                    if(!G.get().isUserVerified()) {
                        pushFragment(FragmentAccountDecision.newInstance());
                    } else {
                        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
                        pushFragment(FragmentConfigurePremiumTag.newInstance(activeGroup));
                    }
                } else if(id == R.id.menu_leave_tag) {
                    GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
                    // Only a real group can be left; when the leave dialog reports success the
                    // activity navigates back to the main map.
                    if(activeGroup != null && !G.get().getGroupsManager().isNullGroup(activeGroup)) {
                        if(DialogLeaveGroup.leave(activeGroup)) {
                            ((Briroto)getActivity()).navigate(FragmentMap.class);
                        }
                    }
                }

                // Every item, handled or not, closes the sheet and the overlay, and returning true
                // marks the selection as handled.
                _bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                _darkOverlay.setVisibility(View.GONE);
                return true;
            }
        });

        // Configure the summary events.
        MapSummaryEvent.instance().setScope("Tag map");
        BottomSheetSummaryEvent.instance().setScope("Tag map");
    }

    @Override
    public boolean wantKeepAwake() {
        return true;
    }

    @Override
    public boolean wantLocation() {
        return true;
    }

    /*************************************
     * GMapLayerAppListener interface methods
     ************************************/

    @Override
    public void appLayerLockWasBroken(GMapLayerApp mapLayer) {
        // Panning or zooming by the user breaks the lock, so the lock button is shown to let them
        // lock again.
        setLockVisible(true);
    }

    @Override
    public void locationWasLongPressed(GLatLng point) {
        // no-op
    }

    @Override
    public void locationWasTapped(GLatLng point) {
        // Hide the user display card, show the selection menu again and clear the user selection.
        _userDisplayCard.setUserAndTicket(null, null);
        _mapSelectionMenu.setVisibility(View.VISIBLE);
        if (_mapLayerApp != null) {
            _mapLayerApp.setActiveUser(null);
        }
    }

    /**
     * Fired when a destination in this layer's set of destinations is selected.
     *
     * @param layerApp         application map layer
     * @param destinationUser  user whose destination was selected
     */
    @Override
    public void userDestinationWasSelected(GMapLayerApp layerApp, GUser destinationUser) {
        // Choosing a destination selects its user the same way as tapping the user.
        setUserAsActive(destinationUser);
    }

    /**
     * Fired when a user in this layer's set of users is selected.
     *
     * @param layerApp application map layer
     * @param user     user to be selected
     */
    @Override
    public void userWasSelected(GMapLayerApp layerApp, GUser user) {
        setUserAsActive(user);
    }


    /*************************************
     * User selection interface.
     ************************************/

    @Override
    public void onUserSelection(GUser user) {
        // Clearing the selection falls back to the signed-in user.
        setUserAsActive(user == null ? G.get().getSelf() : user);
    }

    /**
     * Locks the camera on the group's active member and that member's ticket, replacing any
     * earlier locked items; with no app layer or no active member nothing changes.
     */
    private void lockOnActiveMember()
    {
        if(_mapLayerApp != null) {
            _mapSelectionMenu.setActiveUser(G.get().getGroupsManager().getActiveGroup(), null);
            GUserTicket activeMember = G.get().getGroupsManager().getActiveMember(G.get().getGroupsManager().getActiveGroup());
            if (activeMember != null) {
                GVector<GUserTicket> members = new GVector<GUserTicket>();
                members.add(activeMember);
                GVector<GTicket> tickets = new GVector<GTicket>();
                GTicket activeTicket = activeMember.getTicket();
                // The ticket is locked only when present and its state is not 64; the member is
                // locked either way.
                if (activeTicket != null && 64 != activeTicket.getState()) {
                    tickets.add(activeTicket);
                }

                _mapLayerApp.removeAllLockedItems();
                // members always holds the active member here, so the lock is always applied and
                // the button hidden.
                if (members.length() > 0 || tickets.length() > 0) {
                    _mapLayerApp.addLockedMembersAndTickets(members, tickets);
                    setLockVisible(false);
                }
                _mapLayerApp.setActiveUser(activeMember.getUser());
            }
        }
    }

    /**
     * Locks on the group members whose users are currently visible plus the visible destinations;
     * when nothing is visible the locked set stays empty and the lock button stays shown.
     */
    private void lockOnVisibleElements()
    {
        AbstractCollection<GUser> users = _mapLayerApp.getVisibleUsers();
        GVector<GTicket> destinations = _mapLayerApp.getVisibleDestinationsAsTickets(true);

        GVector<GUserTicket> members = new GVector<GUserTicket>();
        for(GGroupMember next : G.get().getGroupsManager().getActiveGroup().getMembers()) {
            if (users.contains(next.getUser())) {
                members.add(next);
            }
        }

        _mapLayerApp.removeAllLockedItems();
        if (members.length() > 0 || destinations.length() > 0) {
            _mapLayerApp.addLockedMembersAndTickets(members, destinations);
            setLockVisible(false);
        }
    }

    /**
     * Sets which actions the sheet offers from ownership and preview state; for example an owner
     * previewing the group sees neither customize, leave nor invite, while a non-owner outside
     * preview sees leave and invite.
     */
    private void updateAvailableActions() {
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        GGroupBranding branding = activeGroup.getBranding();
        boolean isPreviewGroup = G.get().getGroupsManager().isPreviewGroup(activeGroup);

        // Update visibility of visit site
        boolean showVisitSite = false;
        // Visit site is offered only when the header link is non-empty and Uri.parse gives a Uri.
        if(branding != null && !Helpers.isEmpty(branding.getHeaderHref()) && Uri.parse(branding.getHeaderHref()) != null) {
            showVisitSite = true;
        }
        _actionView.getMenu().findItem(R.id.menu_visit_site).setVisible(showVisitSite);

        // Update visibility of customize tag
        boolean isTagOwner = activeGroup.isOwned();
        _actionView.getMenu().findItem(R.id.menu_customize_tag).setVisible(isTagOwner && !isPreviewGroup);

        // Update visibility of leave tag
        _actionView.getMenu().findItem(R.id.menu_leave_tag).setVisible(!isTagOwner);

        // Update visibility of invite others
        _actionView.getMenu().findItem(R.id.menu_invite_to_view).setVisible(!isPreviewGroup);
    }

    /**
     * Tints the floating button from the branding, trying secondary, then primary, then header
     * color; with no branding or only empty values the resource color is used.
     */
    private void updateFABBranding() {
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        GGroupBranding branding = activeGroup.getBranding();
        String brandingColor = null;
        if(branding != null) {
            if(!Helpers.isEmpty(branding.getSecondaryColor())) {
                brandingColor = branding.getSecondaryColor();
            } else if (!Helpers.isEmpty(branding.getPrimaryColor())) {
                brandingColor = branding.getPrimaryColor();
            } else {
                brandingColor = branding.getHeaderColor();
            }
        }

        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a named color and throws
        // IllegalArgumentException for anything else, so the chosen string must be in one of these
        // forms.
        brandingColor = (Helpers.isEmpty(brandingColor)) ? G.getStr(com.briroto.android.coreui.R.color.briroto_white_text) : brandingColor;

        int bgColor = Color.parseColor(brandingColor);
        int iconColor;

        // The icon is white when H.isDarkColor(bgColor) is true and black otherwise, so it
        // contrasts with the background.
        if(H.isDarkColor(bgColor)) {
            iconColor = Color.WHITE;
        } else {
            iconColor = Color.BLACK;
        }

        _fab.setBackgroundTintList(ColorStateList.valueOf(bgColor));
        _fab.setSupportImageTintList(ColorStateList.valueOf(iconColor));
    }

    /**
     * Makes the user the group's active member and shows their card when they belong to the active
     * group; a user outside the group gets a card with no ticket and the selection menu stays
     * visible; with no active group nothing happens.
     */
    private void setUserAsActive(GUser user)
    {
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        if (activeGroup != null) {
            GGroupMember subject = activeGroup.findMemberByUserId(user.getId());
            if(subject != null) {
                G.get().getGroupsManager().setActiveMember(G.get().getGroupsManager().getActiveGroup(), subject);
                lockOnActiveMember();
                // The owner flag compares the group's owner id with the user's id, so the card can
                // mark the group owner.
                boolean isOwner = Helpers.safeEquals(activeGroup.getOwnerId(), user.getId());
                _userDisplayCard.setIsTagOwner(isOwner);
                _userDisplayCard.setBranding(activeGroup.getBranding());
                _userDisplayCard.setUserAndTicket(user, subject.getTicket());
                _mapSelectionMenu.setVisibility(View.GONE);
                return;
            }

            _userDisplayCard.setUserAndTicket(user, null);
        }
    }

    private void setLockVisible(boolean visible)
    {
        if (_lockButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when the lock changes.
            _lockButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Posts the delayed route rebuild; the callback is removed in onPauseEx.
     */
    protected Handler _handler = new Handler();
    private Runnable _rebuildRoutesRunnable = new Runnable() {
        @Override
        public void run() {
            rebuildPredefinedRouteLayer();
        }
    };

    /**
     * Replaces both route layers with fresh ones, then draws the preview route for the demo group,
     * the branding's defined routes, and its points of interest. If any route or place list is not
     * loaded yet, a rebuild is posted for one second later and this pass stops; what was already
     * drawn stays until that retry swaps in new layers.
     */
    private void rebuildPredefinedRouteLayer() {
        if(_manager != null) {
            if(_mapLayerCustom != null) {
                _manager.removeMapLayer(_mapLayerCustom);
            }

            if(_mapLayerPlaces != null) {
                _manager.removeMapLayer(_mapLayerPlaces);
            }

            _mapLayerCustom = MapFactory.createMapLayerCustom();
            _mapLayerPlaces = MapFactory.createMapLayerPlaces();
            _manager.addMapLayer(_mapLayerCustom);
            _manager.addMapLayer(_mapLayerPlaces);

            GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
            if(Helpers.safeEquals(activeGroup.getId(), "demo_tag")) {
                // Obtain the preview view model from this fragment's view model store.
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(PreviewViewModel.class);
                String qualifiedName = modelClass.getQualifiedName();
                if (qualifiedName == null) {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                PreviewViewModel model = (PreviewViewModel) provider.get(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
                BrandingState brandingState = (BrandingState) model.getBrandingState().getValue();
                GDefinedRoute route = brandingState.getRoute();
                // The preview route uses the preview's secondary color, or the resource color when
                // that is empty.
                String routeColor = (!Helpers.isEmpty(brandingState.getSecondaryColor())) ?
                        brandingState.getSecondaryColor() : G.getStr(R.color.map_branding_secondary);

                if(route != null) {
                    // The route's points become one segment of a new path, which gets the route
                    // color as property 8 and is added to the custom layer.
                    PathSegment segment = new PathSegment((GVector)route.getRoute(), 2);
                    GMapPath path = _manager.createPath(3);
                    path.setProperty(8, routeColor);
                    path.setSegment(segment);
                    _mapLayerCustom.addPath(path);
                }
            }

            GGroupBranding branding = activeGroup.getBranding();
            if(branding != null) {
                String routeColor = (!Helpers.isEmpty(branding.getSecondaryColor())) ?
                        branding.getSecondaryColor() : G.getStr(R.color.map_branding_secondary);

                // The double cast only retypes the vector for the loop; each element is used as a
                // GDefinedRoute.
                for(GDefinedRoute route : (GVector<GDefinedRoute>) (GVector) branding.getDefinedRoutes()) {
                    if(route.getRoute() == null) {
                        // A route with no points yet means it is still loading, so the whole
                        // rebuild is retried after 1000 ms.
                        _handler.postDelayed(_rebuildRoutesRunnable, 1000);
                        return;
                    }

                    PathSegment segment = new PathSegment((GVector)route.getRoute(), 2);
                    GMapPath path = _manager.createPath(3);
                    path.setProperty(8, routeColor);
                    path.setSegment(segment);
                    _mapLayerCustom.addPath(path);
                }

                // One style is reused for every place, with the destination bubble shown and both
                // destination colors set to the branding's primary color.
                GPrimitive style = CoreFactory.createPrimitive(2);
                style.put(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY(), true);
                for(GDefinedRoute place : (GVector<GDefinedRoute>) (GVector) branding.getDefinedPois()) {
                    if(place.getPlaces() == null) {
                        _handler.postDelayed(_rebuildRoutesRunnable, 1000);
                        return;
                    }

                    // A defined place with an empty place list is skipped rather than retried.
                    if(place.getPlaces().length() < 1) {
                        continue;
                    }

                    GPlacePrivate gpp = (GPlacePrivate) place.getPlaces().at(0);
                    // Only the first place is drawn, named after its defined entry.
                    gpp.setName(place.getName());
                    style.put(MapConstants.STYLE_DESTINATION_COLOR_KEY(), branding.getPrimaryColor());
                    style.put("destination_color_selected", branding.getPrimaryColor());
                    _mapLayerPlaces.addPlace(gpp, style);
                }
            }
        }
    }

    /**
     * Builds the app layer's default style from branding colors, with resource colors for any
     * empty value: routes and user icons in primary, trails in secondary, route and trail widths
     * of 8. It does nothing before the map is available.
     */
    private void applyMapBranding() {
        if(_mapLayerApp == null) {
            return;
        }

        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        GGroupBranding branding = activeGroup.getBranding();
        String primaryColor = (branding != null && !Helpers.isEmpty(branding.getPrimaryColor())) ?
            branding.getPrimaryColor() : G.getStr(R.color.map_branding_primary);
        String secondaryColor = (branding != null && !Helpers.isEmpty(branding.getSecondaryColor())) ?
            branding.getSecondaryColor() : G.getStr(R.color.map_branding_secondary);
        String tertiaryColor = (branding != null && !Helpers.isEmpty(branding.getTertiaryColor())) ?
            branding.getTertiaryColor() : G.getStr(R.color.map_branding_tertiary);

        GPrimitive style = CoreFactory.createPrimitive(2);
        style.put(MapConstants.STYLE_ROUTE_COLOR_KEY(), primaryColor);
        style.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(), primaryColor);
        style.put(MapConstants.STYLE_ROUTE_WIDTH_KEY(), 8.0);
        style.put(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY(), secondaryColor);
        style.put(MapConstants.STYLE_TRAIL_COLOR_KEY(), secondaryColor);
        style.put(MapConstants.STYLE_TRAIL_WIDTH_KEY(), 8.0);
        style.put(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY(), 8.0);
        style.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), false);
        style.put(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY(), true);
        style.put(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY(), primaryColor);
        style.put(MapConstants.STYLE_USER_ICON_COLOR_KEY(), primaryColor);
        style.put(MapConstants.STYLE_PRIMARY_COLOR_KEY(), primaryColor);
        style.put(MapConstants.STYLE_SECONDARY_COLOR_KEY(), secondaryColor);

        _mapLayerApp.setDefaultStyle(style);

        GBriroto briroto = G.get().getBriroto();
        boolean enableTrackTrimming = true;
        if(branding != null) {
            // A branding that displays the entire route turns track trimming off; without branding
            // trimming stays on.
            enableTrackTrimming = !branding.shouldDisplayEntireRoute();
        }

       briroto.getConfig().setTrackTrimmingEnabled(enableTrackTrimming);
    }

    /**
     * Opens the sheet unless it is expanded, in which case it hides it; the overlay becomes
     * visible only when the prior state was hidden and is hidden for any other prior state.
     */
    private void toggleActionMenu() {
        // If this is a preview group don't allow showing of the action menu
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        if(G.get().getGroupsManager().isPreviewGroup(activeGroup)) {
            return;
        }

        int state = _bottomSheetBehavior.getState();
        _bottomSheetBehavior.setState(state == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_EXPANDED);
        _darkOverlay.setVisibility(state == BottomSheetBehavior.STATE_HIDDEN ? View.VISIBLE : View.GONE);
    }

    @Override
    public void activeGroupChanged(GroupsManager manager, GGroup oldGroup, GGroup newGroup) {
        // Save the current map summary event and set the scope for the new group.
        MapSummaryEvent.instance().saveEvent();
        String scope = (manager.isNullGroup(newGroup)) ? "Main map" : "Tag map";
        MapSummaryEvent.instance().setScope(scope);
        BottomSheetSummaryEvent.instance().setScope(scope);

        if(_userDisplayCard != null) {
            _userDisplayCard.setBranding(newGroup.getBranding());
        }

        // Runs the same refresh as onResumeEx for the new group, then asks the activity to apply
        // the new header color.
        applyMapBranding();
        updateFABBranding();
        updateAvailableActions();
        if(_mapLayerApp != null) {
            _mapLayerApp.setGroup(newGroup);
        }
        rebuildPredefinedRouteLayer();
        lockOnActiveMember();

        // Apply the new branding color.
        Briroto activity = Helpers.tryCast(getActivity(), Briroto.class);
        if(activity != null) {
            activity.applyCustomBranding(getCustomBrandingColor());
        }
    }

    @Override
    public void groupListChanged(GroupsManager manager) {
        // no-op
    }

    @Override
    public void activeMemberChanged(GroupsManager groupManager, GGroup group, GGroupMember oldMember, GGroupMember newMember){
        // Any change of the active member re-locks the camera on the new member.
        lockOnActiveMember();
    }

    /**
     * Used to listen for ad and logo asynchrounously retrieved images after they
     * are retrieved
     */
    public void waitForLogo(GImage image) {
        // Only the most recent image is remembered; an earlier one keeps this listener until it
        // fires, then matches neither field and triggers no refresh.
        if(image != null) {
            _pendingLogo = image;
            _pendingLogo.addListener(this);
        }
    }

    public void waitForAd(GImage image) {
        if(image != null) {
            _pendingAd = image;
            _pendingAd.addListener(this);
        }
    }

    /**
     * For event type 7 with bit 1 set, eventData is a finished image: its listener is removed, and
     * the activity refreshes its title when it is the pending logo or its ad space when it is the
     * pending ad. Event type 9 with bit 0x400 set also refreshes the ad space.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventDetail, Object eventData) {
        // Check for completion of image retrieval
        if(7 == eventType) {
            if((eventDetail & 1) != 0) {
                GImage img = (GImage)eventData;
                // The listener is removed before the activity check, so a detached fragment still
                // stops listening and the pending field stays set.
                img.removeListener(this);

                Briroto activity = (Briroto)getActivity();
                if (activity != null){
                    if (img == _pendingLogo)
                    {
                        activity.updateTitleText();
                        _pendingLogo = null;
                    }
                    else if (img == _pendingAd)
                    {
                        activity.updateAdSpace();
                        _pendingAd = null;
                    }
                }
            }
        } else if(9 == eventType) {
            if((eventDetail & 0x400) != 0) {
                Briroto activity = (Briroto) getActivity();
                if (activity != null) {
                    activity.updateAdSpace();
                }
            }
        }
    }
}
