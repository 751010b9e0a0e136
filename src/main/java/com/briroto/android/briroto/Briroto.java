/*
 * Main screen of the app: it shows the splash screen, applies the theme and starts remote config,
 * consent, analytics and ads, or passes a first launch to account creation and closes. It then
 * builds the banner area, the bottom-sheet create menu, the bottom navigation, the side drawer and
 * the toolbar, and opens the map. Screens are chosen by the navigate overloads: they clear the
 * active card or group, push a new fragment onto the inherited _fragments stack through
 * addRemoveFragment, and move the bottom-nav check mark to match. handleFragmentChange and
 * updateTitleText then read the top fragment to set up the back callback, the ad area and the
 * title bar. Listeners are added in onResume and removed in onPause. The onboarding tour moves
 * forward through advanceOnboardingState, which is called from dialogs, tooltip dismissals, the
 * menu sheet hiding and the drawer closing.
 */
package com.briroto.android.briroto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.components.GMenuView;
import com.briroto.android.briroto.components.LeftNavigation;
import com.briroto.android.briroto.controls.BroadcastRingView;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogRate;
import com.briroto.android.briroto.firebase.analytics.FirebaseAnalyticsManager;
import com.briroto.android.briroto.firebase.analytics.PrivateGroupDiscovery;
import com.briroto.android.briroto.firebase.analytics.SessionSummary;
import com.briroto.android.briroto.firebase.analytics.StaticPremiumAdEvent;
import com.briroto.android.briroto.partners.AutoLibraries;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GCalendarEvent;
import com.briroto.android.lib.GConfigPrivate;
import com.briroto.android.lib.GBrirotoPrivate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Executor;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAlign;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonSizeSpec;
import com.skydoves.balloon.OnBalloonDismissListener;

import kotlin.math.MathKt;

/**
 * Main activity.
 */
public class Briroto
        extends GActivity
        implements GroupsManager.GroupsManagerListener,
        GEventListener,
        BackHandledFragment.BackHandlerInterface,
        ConsentForm.OnConsentFormDismissedListener  {
    /**
     * Preference key read in onCreate with a default of true. On a launcher (ACTION_MAIN) start
     * while it is true, this activity opens CreateAccountActivity and finishes at once. This class
     * only reads the key and never writes it.
     */
    public static final String ACCOUNT_CREATION_LAUNCH_KEY = "ftue_create_account";

    /**
     * Steps of the onboarding tour in the order advanceOnboardingState visits them. Conclusion
     * leads back to None, which ends the tour.
     */
    public enum OnboardingState {
        None,
        Intro,
        GButton,
        GButtonOpen,
        LeftNavigation,
        LeftNavigationOpen,
        Conclusion
    }

    /**
     * The map is the base of the stack. When navigate is asked for this class and the stack
     * already holds more than one screen, it pops back to the existing root and does not build a
     * new one.
     */
    private static final Class<?> ROOT_FRAGMENT_CLASS = FragmentMap.class;
    /**
     * Stored in its own SharedPreferences file (PREF_NAME). onCreate turns the flag off on the
     * first launch.
     */
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String PREF_NAME = "briroto.first_run_navdrawer";

    /**
     * Static, so it lasts for the whole process and survives activity recreation. onResume uses it
     * so the launch intent goes to IntentManager only once per process; onNewIntent does not check
     * it.
     */
    static boolean _processedIntent = false;

    private GMenuView _gMenuView;
    private BroadcastRingView _broadcastAnim;
    private View _darkOverlay;
    private BottomNavigationView _bottomNavigationView;
    private AppCompatImageView _bottomNavRounded;
    private AppCompatImageView _gButtonIcon;
    private View _gButton;
    private AppCompatImageView _gButtonBackground;
    private DrawerLayout _drawerLayout;
    private BottomSheetBehavior<GMenuView> _gMenuBehavior;
    private LeftNavigation _leftNavigation;
    private CircleImageViewEx _avatarView;
    private AppCompatImageView _backArrow;
    private AppCompatTextView _title;
    private AppCompatImageView _infoButton;
    private AppCompatImageView _logoView;
    private AppCompatTextView _rightButton;
    private View _titleBar;

    /**
     * Fragment registered through setSelectedFragment. It gets the first chance to handle back
     * presses and the home option before the stack is popped.
     */
    private BackHandledFragment _selectedFragment;

    /**
     * True only while recreateAndShowMap runs. It makes navigate skip both the same-class shortcut
     * and the reuse of the root, so a new map fragment is built.
     */
    private boolean _recreateMapFragment = false;
    /**
     * Intent held back until the user is verified. processIntentWaitingForVerification handles it
     * and then clears it; a new call to rememberCardIntent replaces it.
     */
    private Intent _intentWaitingForVerification;
    private boolean _creatingAccount = false;
    /**
     * Keeps initAnalytics to a single run. Nothing in this class sets it back to false.
     */
    private boolean _analyticsInitialized = false;

    private BackPressedCallback _backPressedCallback;
    private RelativeLayout _adSpace;
    private AdView _adMobView;
    private AppCompatImageView _adImage;
    private ImageButton _adClose;
    /**
     * Makes loadAd run at most once per activity instance. Later calls to updateAdSpace only react
     * to the load flags below.
     */
    private boolean _isAdRequested = false;
    /**
     * Set by the AdView listener. Together with _adFailedToLoad it decides the height of the ad
     * area after the request has been made.
     */
    private boolean _didAdLoad = false;
    private boolean _adFailedToLoad = false;
    /**
     * Set by the close button. Every navigate that gets past the interrupt check sets it back to
     * false, so a closed image ad appears again on the next screen.
     */
    private boolean _adIsClosed;
    /**
     * Comes from the User Messaging Platform. Its canRequestAds result must be true before
     * updateAdSpace makes the first ad request.
     */
    private ConsentInformation consentInformation;
    private View _adLabel;
    private AppCompatImageView _adStatic;

    /**
     * Current tour step; it is None when no tour is running.
     */
    private OnboardingState _onboardingState = OnboardingState.None;
    /**
     * Its click listener does nothing, so the view swallows taps and they never reach the views
     * behind it.
     */
    private View _tipDismissTarget;
    private CoordinatorLayout _coordinatorLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // installSplashScreen must run before super.onCreate so the splash theme is replaced
        // correctly.
        SplashScreen insetsWrapper;

        // Picks the API 31 implementation on S and newer, and installs it.
        insetsWrapper = SplashScreen.installSplashScreen(Briroto.this);

        // The dark theme has to be set before super.onCreate and setContentView, or the views are
        // inflated with the light theme.
        if (H.isNightMode(true)) {
            setTheme(R.style.BrirotoTheme_Main_Dark);
        }

        super.onCreate(savedInstanceState);

        // The remote settings (required version, ads) are fetched as the main screen starts;
        // nothing else fetches them.
        RemoteConfigManager.instance().fetchConfig();

        // Keeps the splash visible while onCreate runs. The condition is later replaced by one
        // that returns false, either on the account-creation hand-off or near the end of normal
        // setup.
        insetsWrapper.setKeepOnScreenCondition(Briroto::returnTrue);

        G.get().start();

        // gatherConsent starts asynchronously. Whichever way it ends, onConsentFormDismissed calls
        // updateAdSpace, and the first ad request may be made then.
        consentInformation = UserMessagingPlatform.getConsentInformation(Briroto.this);
        gatherConsent();

        // The first try may return early without consent. eventsOccurred calls initAnalytics again
        // when a matching event arrives.
        initAnalytics();

        Intent intent = getIntent();
        if (intent != null) {
            // Check for account creation
            String action = intent.getAction();
            // On a launcher start while the pref is still true (it defaults to true when unset),
            // the user is sent to account creation. The method returns before setContentView, so
            // no views or AdView exist. After finish() inside onCreate, Android goes straight to
            // onDestroy, which is why onDestroy checks _adMobView for null.
            if (
                    Helpers.safeEquals(action, Intent.ACTION_MAIN) &&
                            G.get().getBoolPref(ACCOUNT_CREATION_LAUNCH_KEY, true)) {
                Intent createAccountIntent = new Intent(this.getApplicationContext(), CreateAccountActivity.class);
                G.get().startActivity(createAccountIntent);
                _creatingAccount = true;
                finish();
                insetsWrapper.setKeepOnScreenCondition(Briroto::returnFalse);
                return;
            }
        }

        setContentView(R.layout.activity_briroto);

        (new Thread(this::initMobileAds)).start();

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Sets the Toolbar to act as the ActionBar for this Activity window.
            setSupportActionBar(toolbar);
            // Non-null here, because setSupportActionBar has just installed the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        _adSpace = findViewById(R.id.ad_space);
        _adImage = findViewById(R.id.ad_image);
        _adClose = findViewById(R.id.ad_close);
        _adLabel = findViewById(R.id.ad_label);
        _adStatic = findViewById(R.id.ad_static);

        // A tap anywhere on the ad area goes to onAdClick. That opens the top fragment's ad link,
        // or the fallback article when the banner failed to load.
        _adSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClick();
            }
        });

        // Hides the image ad only until the next navigation, because navigate sets _adIsClosed
        // back to false.
        _adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _adIsClosed = true;
                updateAdSpace();
            }
        });

        // A single banner is created per activity and kept inside _adSpace; updateAdSpace only
        // switches its visibility, and onDestroy destroys it. It is not loaded here; the load
        // waits for updateAdSpace and consent.
        _adMobView = new AdView(this);
        // Both callbacks set the two flags to opposite values and then call updateAdSpace. A
        // failure switches to the static fallback at 100dp, and a load shows the banner at 100dp.
        _adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                _didAdLoad = false;
                _adFailedToLoad = true;

                updateAdSpace();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                _didAdLoad = true;
                _adFailedToLoad = false;
                updateAdSpace();
            }
        });

        _adMobView.setAdUnitId(getString(R.string.below_map_ad_id));
        // Adaptive anchored size worked out from the current window width; see getAdSize.
        _adMobView.setAdSize(getAdSize());

        _adSpace.addView(_adMobView);

        //region Menu Initialization
        _coordinatorLayout = findViewById(R.id.coordinator_layout);
        _gMenuView = findViewById(R.id.g_menu_view);
        // Each action that starts a ticket first asks checkNavigationInterrupt and, if told to
        // stop, returns and leaves the menu open. The other actions navigate and then close the
        // menu with toggleCreateMenu.
        _gMenuView.menuListener = new GMenuView.GMenuListener() {
            @Override
            public void onSendCalendar(GCalendarEvent gCalendarEvent) {
                if (checkNavigationInterrupt()) {
                    return;
                }

                GTicket ticket = gCalendarEvent.toTicket();
                // Numbers found in the event description become invites on the new ticket.
                GArray<GInvite> invites = H.findNumbersInText(gCalendarEvent.getDescription());

                for (GInvite invite : invites) {
                    ticket.addInvite(invite);
                }

                TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.New, "cal");

                // 1,800,000 ms is 30 minutes, the default length for a share started from a
                // calendar event.
                builder._durationMs = 1800000L;

                // Without a location the configurator opens at once. Otherwise it opens only after
                // the asynchronous place lookup, while the menu below is closed right away.
                if (Helpers.isEmpty(gCalendarEvent.getLocation())) {
                    pushFragment(FragmentConfigurator.newInstance(builder));
                } else {
                    lookupDestinationThenConfigure(builder, gCalendarEvent.getLocation());
                }

                toggleCreateMenu();
            }

            @Override
            public void onViewCalendar() {
                navigate(FragmentCalendar.class);
                toggleCreateMenu();
            }

            @Override
            public void onCalendarPermission() {
                // A request is only started when the permission is denied. If granted, nothing is
                // asked and the menu still closes. A grant refreshes the calendar. A denial shows
                // a snackbar whose OK asks again while the system will still show a rationale, and
                // otherwise opens the app's system info page, because the system dialog will no
                // longer appear.
                int state = ContextCompat.checkSelfPermission(Briroto.this, Manifest.permission.READ_CALENDAR);
                if (PackageManager.PERMISSION_DENIED == state) {
                    Dexter.withContext(Briroto.this).withPermission(Manifest.permission.READ_CALENDAR).withListener(new CompositePermissionListener(
                        new BasePermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                G.get().getCalendarManager().refresh();
                            }
                        },
                        SnackbarOnDeniedPermissionListener.Builder
                            .with(_coordinatorLayout, R.string.calendar_permission_rationale)
                            .withButton(
                                android.R.string.ok,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(Briroto.this, Manifest.permission.READ_CALENDAR)) {
                                            onCalendarPermission();
                                        } else {
                                            // Start the settings activity for this app.
                                            G.get().showAppInfo();
                                        }
                                    }
                                })
                            .build()))
                        .check();
                }
                toggleCreateMenu();
            }

            @Override
            public void onNewFavorite() {
                if (checkNavigationInterrupt()) {
                    return;
                }

                pushFragment(FragmentConfigurator.newInstance(new TicketBuilder(null, TicketBuilder.Type.NewFavorite, null)));
                toggleCreateMenu();
            }

            @Override
            public void onViewFavorites() {
                navigate(FragmentFavoritesCompose.class);
                toggleCreateMenu();
            }

            @Override
            public void onSendFavorite(GTicket ticket) {
                if (checkNavigationInterrupt()) {
                    return;
                }

                TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.Favorite, "fav");
                pushFragment(FragmentConfigurator.newInstance(builder));
                toggleCreateMenu();
            }


            @Override
            public void onShareLocation() {
                navigate(FragmentConfigurator.class);
                toggleCreateMenu();
            }

            @Override
            public void onRequestLocation() {
                navigate(FragmentRequestConfigurator.class);
                toggleCreateMenu();
            }
        };
        // The create menu starts hidden; toggleCreateMenu moves it between hidden and expanded.
        _gMenuBehavior = BottomSheetBehavior.from(_gMenuView);
        _gMenuBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Each time the sheet becomes hidden the overlay is removed. During onboarding
                // this is also how the GButtonOpen step ends: closing the menu advances the tour
                // to the left-navigation tip.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    _darkOverlay.setVisibility(View.GONE);

                    if (G.get().isOnboarding()) {
                        _gMenuView.setOnboarding(false);
                        advanceOnboardingState();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
        // Register the callback once
        _gMenuBehavior.addBottomSheetCallback(sheetCallback);

        _bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The listener returns onMenuItemSelected's result. Returning false, as the create tab and
        // preview groups do, leaves the tapped item unmarked.
        _bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return onMenuItemSelected(item.getItemId());
            }
        });

        _bottomNavigationView.setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {

            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                // While a preview group is active the tabs do nothing, as in onMenuItemSelected
                // and toggleCreateMenu.
                if (G.get().getGroupsManager().isPreviewGroup(G.get().getGroupsManager().getActiveGroup())) {
                    return;
                }

                int id = item.getItemId();
                // Stack depth of the tab's root: 1 for the map tab, 2 for the other tabs. Example:
                // reselecting the map tab with one fragment on the stack (size 1 <= 1) only closes
                // the menu. Reselecting the tags tab with three fragments runs the tab action and
                // then calls addRemoveFragment(2, null), the same call navigate makes with depth 1
                // to pop to the root.
                int rootFragment = id == R.id.bottom_nav_map? 1 : 2;

                if (_fragments.size() <= rootFragment) {
                    _gMenuBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    _darkOverlay.setVisibility(View.GONE);
                    return;
                }

                if (onMenuItemSelected(id)) {
                    addRemoveFragment(rootFragment, null);
                }
            }
        });

        // Z of 0 for the nav bar, with bringToFront, keeps the round G button drawn above the
        // bottom navigation.
        _bottomNavigationView.setZ(0);
        _bottomNavRounded = findViewById(R.id.bottom_nav_rounded);
        _gButtonIcon = findViewById(R.id.g_button_icon);
        _gButton = findViewById(R.id.g_button);
        _gButtonBackground = findViewById(R.id.g_button_background);
        _gButton.bringToFront();
        _gButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCreateMenu();
            }
        });
        _darkOverlay = findViewById(R.id.dark_overlay);
        _darkOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCreateMenu();
            }
        });
        _tipDismissTarget = findViewById(R.id.tip_dismiss_target);
        _tipDismissTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally empty
            }
        });

        //endregion

        //region Toolbar

        _drawerLayout = findViewById(R.id.drawer_layout);
        _leftNavigation = findViewById(R.id.left_navigation);
        _logoView = findViewById(R.id.logo);
        _avatarView = findViewById(R.id.avatar_view);
        _broadcastAnim = findViewById(R.id.broadcast_anim);

        // Title container views. Used to set title text
        _titleBar = findViewById(R.id.title_bar);
        _backArrow = findViewById(R.id.back_arrow);
        _title = findViewById(R.id.title);
        _infoButton = findViewById(R.id.info_button);
        _rightButton = findViewById(R.id.right_button);

        // Above a font scale of 1.4 the title is fixed at 14sp so it still fits the toolbar.
        if (this.getResources().getConfiguration().fontScale > 1.4) {
            _title.setTextSize(14.0f);
        }

        _backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateUp();
            }
        });

        _drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each time the drawer opens it checks whether the stored API server preference
                // (or the default, when none is stored) equals the fixed sandbox host, and tells
                // the left navigation.
                String server = G.get().getStringPref(
                    "GlympseApiV2Server",
                    "api.company.example");

                _leftNavigation.setSandbox(server.equals("api.sandbox.company.example"));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // During onboarding, closing the drawer ends the LeftNavigationOpen step and moves
                // to the conclusion dialog.
                if (G.get().isOnboarding()) {
                    _leftNavigation.setOnboarding(false);
                    advanceOnboardingState();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        _infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the top of the stack; tryCast yields null when it is empty or not a
                // GFragment, and then nothing happens. updateTitleText hides this button whenever
                // the URL is empty.
                GFragment fragment = Helpers.tryCast(!_fragments.isEmpty() ? _fragments.peek() : null, GFragment.class);

                if (fragment != null) {
                    String href = fragment.getInfoButtonUrl();

                    if (!Helpers.isEmpty(href)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                        startActivity(intent);
                    }
                }
            }
        });

        _rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GFragment fragment = Helpers.tryCast(!_fragments.isEmpty() ? _fragments.peek() : null, GFragment.class);
                if (null != fragment) {
                    fragment.onRightButtonPressed();
                }
            }
        });

        // User
        _avatarView.attachUser(G.get().getSelf());

        // Closes the create menu first, if it is not hidden, so the sheet and the drawer are never
        // open together.
        _avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BottomSheetBehavior.STATE_HIDDEN != _gMenuBehavior.getState()) {
                    toggleCreateMenu();
                }

                _drawerLayout.open();
            }
        });

        // Each drawer entry navigates and then closes the drawer. modifyTicket checks for an
        // interrupt first and leaves the drawer open if one applies.
        _leftNavigation.setNavListener(new LeftNavigation.LeftNavigationListener() {
            @Override
            public void openCreatePremiumTag() {
                navigate(FragmentCreatePremiumTag.class);
                _drawerLayout.closeDrawers();
            }

            @Override
            public void openHistory() {
                navigate(FragmentHistoryCompose.class);
                _drawerLayout.closeDrawers();
            }

            @Override
            public void openManageRoutes() {
                navigate(FragmentManageRoutes.class);
                _drawerLayout.closeDrawers();
            }

            @Override
            public void openSettings() {
                navigate(FragmentSettings.class);
                _drawerLayout.closeDrawers();
            }

            @Override
            public void modifyTicket(GTicket gTicket) {
                if (checkNavigationInterrupt()) {
                    return;
                }

                pushFragment(FragmentUserDetails.newInstance(G.get().getSelf(), gTicket));
                _drawerLayout.closeDrawers();
            }
        });

        //endregion


        //region Back Arrow
        _backPressedCallback = new BackPressedCallback(true);
        // Starts enabled. handleFragmentChange enables it only when more than one fragment is
        // stacked; with it disabled, a back press on the root falls through to the system default,
        // which finishes the activity.
        getOnBackPressedDispatcher().addCallback(_backPressedCallback);

        //endregion

        SharedPreferences sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // The flag is set to false on the first run; nothing in this class reads it afterwards.
        if (sp.getBoolean(KEY_FIRST_RUN, true)) {
            sp.edit().putBoolean(KEY_FIRST_RUN, false).apply();
        }

        // Setup is done, so the splash may now be dismissed.
        insetsWrapper.setKeepOnScreenCondition(Briroto::returnFalseForAds);

        // A null group resolves to the groups manager's null group, which opens the plain map as
        // the first screen.
        navigate((GGroup) null);

        // A null colour means the theme's own app bar colour is used.
        applyCustomBranding(null);
    }

    /**
     * Used as a splash keep-on-screen condition on the account-creation path, so the splash ends
     * as the activity finishes.
     */
    static boolean returnFalse() {
        return false;
    }

    static void onAdsInitialized(InitializationStatus initializationStatus) {
        // Nothing to do once initialization completes
    }

    static boolean returnTrue() {
        return true;
    }

    /**
     * On success the consent form is loaded. On failure the FormError goes to
     * onConsentFormDismissed, so ads are re-evaluated either way.
     */
    private void gatherConsent() {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        builder.setAdMobAppId("ca-app-pub-0000000000000000~0000000000");
        ConsentRequestParameters params = builder.build();

        // Request the consent information update on the SDK's executor
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            this::loadConsentForm,
            this::onConsentFormDismissed);
    }

    /**
     * Called only after the consent info update succeeds; the dismissal callback is this
     * activity's onConsentFormDismissed.
     */
    private void loadConsentForm() {
        // Otherwise the form is loaded and shown on the main thread; a load failure also ends in
        // onConsentFormDismissed, with the error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this);
    }

    /**
     * Runs on the worker thread started in onCreate.
     */
    void initMobileAds() {
        MobileAds.initialize(this, Briroto::onAdsInitialized);
    }

    static boolean returnFalseForAds() {
        return false;
    }

    /**
     * Removing all callbacks cancels the delayed "looking up" snackbar when the result arrives
     * within its 500 ms delay. Every branch ends by opening the configurator; the only difference
     * is whether the builder has a destination. A response code of 3, a null list or an empty list
     * leave it without one. Otherwise the first result's coordinates are used, named with the
     * user's original location text.
     */
    private void onDestinationLookupResult(Handler handler, TicketBuilder builder, String name, int response, GArray results) {
        handler.removeCallbacksAndMessages(null);

        if (3 == response) {
            // No result; configure without a destination
            pushFragment(FragmentConfigurator.newInstance(builder));
        } else if (null != results && results.length() > 0) {
            // Found result
            GPlaceSearchResult result = (GPlaceSearchResult) results.at(0);

            GPlace place = BrirotoFactory.createPlace(
                result.getLocation().getLatitude(),
                result.getLocation().getLongitude(),
                name);

            builder._destination = new PlaceBuilder(place);
            pushFragment(FragmentConfigurator.newInstance(builder));
        } else {
            // No usable result; configure without a destination
            pushFragment(FragmentConfigurator.newInstance(builder));
        }
    }

    /**
     * The Handler is bound to the calling thread's looper. The snackbar shows for 3000 ms only if
     * the search takes longer than 500 ms; onDestinationLookupResult cancels it otherwise.
     */
    private void lookupDestinationThenConfigure(TicketBuilder builder, String location) {
        // Handler used to show a delayed message while the search runs
        Handler handler = new Handler();

        // After a delay display a message "Looking for destination"
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                G.get().showSnack(
                    R.string.looking_up_destination,
                    3000);
            }
        }, 500L);

        // Start place search
        G.get().getPlaceSearchEngineManager().startSearch(
            location,
            0,
            (response, results) -> onDestinationLookupResult(
                handler,
                builder,
                location,
                response,
                results));
    }

    /**
     * Returns whether the tab should appear selected. The create tab only toggles the menu and
     * returns false, and so does any tab while a preview group is active. Pressing the map tab
     * while a map, group map or card map is already on top does not navigate; it resets the active
     * group to the null group. Every other accepted tap also closes the create menu.
     */
    private boolean onMenuItemSelected(int id) {
        if (G.get().getGroupsManager().isPreviewGroup(G.get().getGroupsManager().getActiveGroup())) {
            return false;
        }

        if (id == R.id.bottom_nav_map) {
            if (isCurrentFragmentAMap()) {
                G.get().getGroupsManager().setActiveGroup(G.get().getGroupsManager().getNullGroup());
            } else {
                navigate(FragmentMap.class);
            }
        } else if (id == R.id.bottom_nav_private_groups) {
            navigate(FragmentPrivateGroups.class) ;
        } else if (id == R.id.bottom_nav_tags) {
            navigate(FragmentTags.class);
        } else if (id == R.id.bottom_nav_create) {
            toggleCreateMenu();
            return false;
        } else if (id == R.id.bottom_nav_manage_premium) {
            navigate(FragmentManagePremiumTabbed.class);
        }

        _gMenuBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        _darkOverlay.setVisibility(View.GONE);

        return true;
    }

    /**
     * Expanded becomes hidden and any other state becomes expanded. The overlay and the menu's
     * visible flag follow whether the sheet was hidden before the call. Example: hidden leads to
     * expanded with the overlay shown; expanded leads to hidden with the overlay gone.
     */
    private void toggleCreateMenu() {
        if (G.get().getGroupsManager().isPreviewGroup(G.get().getGroupsManager().getActiveGroup())) {
            return;
        }

        int oldState = _gMenuBehavior.getState();
        int newState = (oldState == BottomSheetBehavior.STATE_EXPANDED) ?
                BottomSheetBehavior.STATE_HIDDEN :
                BottomSheetBehavior.STATE_EXPANDED;

        _gMenuBehavior.setState(newState);
        boolean expand = oldState == BottomSheetBehavior.STATE_HIDDEN;
        _darkOverlay.setVisibility(expand ? View.VISIBLE : View.GONE);
        _gMenuView.setVisible(expand);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

    /**
     * Banner width in dp, taken from the display width or, on API 30 and above, from the current
     * window bounds, which are narrower in split screen. Example: 1080 px at density 2.625 gives
     * (int)(411.43) = 411 dp, which is passed to the anchored adaptive size for the current
     * orientation.
     */
    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int adWidthPixels = metrics.widthPixels;

        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            // API 30+
            adWidthPixels = windowMetrics.getBounds().width();
        }

        int adWidth = (int)(adWidthPixels / metrics.density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The groups manager may be missing, and _adMobView is null when onCreate returned early for
     * account creation.
     */
    @Override
    public void onDestroy() {
        GroupsManager groupsManager = G.get().getGroupsManager();

        if (null != groupsManager) {
            groupsManager.removeListener(this);
        }

        if (null != _adMobView) {
            _adMobView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Each new intent is processed straight away; the once-per-process flag used in onResume does
     * not apply here.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        Debug.log(Log.DEBUG, "Briroto.onNewIntent");

        if (null != newIntent) {
            IntentManager.processIntent(newIntent, Briroto.this);
        }

        super.onNewIntent(newIntent);
    }

    /**
     * The home option pops the stack directly when a back-handling fragment is registered,
     * clearing that fragment first. Otherwise it navigates up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (_selectedFragment == null) {
                navigateUp();
            } else {
                _selectedFragment = null;
                popFragment();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the three listeners added in onResume, so events arrive only while the screen is
     * in the foreground. The session summary is saved first.
     */
    @Override
    public void onPause() {
        super.onPause();

        SessionSummary.instance().saveEvent();

        G.get().getGroupsManager().removeListener(this);
        G.get().getBriroto().removeListener(this);
        G.get().getBriroto().getConsentManager().removeListener(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // setIntent(null) makes later resumes of this instance find no intent, and the static flag
        // keeps the launch intent from being processed again by a recreated activity in the same
        // process.
        Intent currentIntent = getIntent();
        if (null != currentIntent) {
            Debug.log(Log.DEBUG, "Briroto.onResume() - new Intent, processedIntent: " + _processedIntent);
            setIntent(null);
            if (!_processedIntent) {
                _processedIntent = true;
                IntentManager.processIntent(currentIntent, this);
            }
        }

        if (AutoState.getInstance().isLink()) {
            AutoLibraries.getInstance().startAutoMode(Briroto.this);
        }

        G.get().getStateMonitor().showLowBatteryDialogIfNeeded();

        G.get().getGroupsManager().addListener(this);
        G.get().getBriroto().addListener(this);

        G.get().getBriroto().getConsentManager().addListener(this);

        // Without consent the consent screen is shown. The calendar is refreshed only when read
        // permission is already granted, and nothing is requested from here.
        if (!G.get().getBriroto().getConsentManager().hasConsent()) {
            G.get().showConsentFragmentIfNeeded(true, null);
        }

        int permission = ContextCompat.checkSelfPermission(Briroto.this, Manifest.permission.READ_CALENDAR);
        if (PackageManager.PERMISSION_GRANTED == permission) {
            G.get().getCalendarManager().refresh();
        }

        // The showcase needs intro_shown to be true, so on a fresh install only the intro starts.
        // Once the intro has been shown, a new release build shows the showcase.
        showFeatureShowcase();
        showIntroIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Processes an intent that was saved while waiting for verification, then handles pending card invites
     */
    public void processIntentWaitingForVerification() {
        if (null != _intentWaitingForVerification) {
            IntentManager.processIntent(_intentWaitingForVerification, Briroto.this, true);
            _intentWaitingForVerification = null;
        }

        G.get().getReceivedInvites().showPendingCardRequest();
        G.get().getReceivedInvites().acceptPendingCardInvites();
    }

    /**
     * Save the intent while waiting for verification
     */
    public void rememberCardIntent(Intent intent) {
        _intentWaitingForVerification = intent;
    }

    /**
     * The registered back-handling fragment gets the first chance. If there is none, or it does
     * not consume the press, the stack is popped. When only one fragment remains, the map tab is
     * selected, which runs the item-selected listener as a tap would, and the active group is
     * reset.
     */
    public class BackPressedCallback extends OnBackPressedCallback {

        public BackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {

            if (_selectedFragment == null || !_selectedFragment.onBackPressed()) {
                popFragment();

                // If the last fragment was popped then move to map tab
                if (_fragments.size() == 1) {
                    _bottomNavigationView.setSelectedItemId(R.id.bottom_nav_map);
                    G.get().getGroupsManager().setActiveGroup(G.get().getGroupsManager().getNullGroup());
                }
            }
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        _selectedFragment = selectedFragment;
    }

    @Override
    public void handleFragmentChange() {
        // Called after the stack changes: it turns the back callback on only when something can be
        // popped, then re-evaluates the ad area for the new top fragment.
        super.handleFragmentChange();

        // Only allow the back button callback if we have more than one fragment
        _backPressedCallback.setEnabled(_fragments.size() > 1);

        // Update ad space
        updateAdSpace();
    }

    /**
     * Every piece of the title bar comes from the top fragment. An empty title leaves the old text
     * in place, but the bar is then hidden unless the up arrow shows. Example: no title and
     * shouldShowUpButton false hide the whole bar. A title with no arrow shows the bar without the
     * arrow.
     */
    @Override
    public void updateTitleText() {
        GFragment fragment = Helpers.tryCast(!_fragments.isEmpty() ? _fragments.peek() : null, GFragment.class);
        if (null != fragment) {
            // Logo
            Drawable logo = fragment.getCustomLogoDrawable();
            if (null != logo) {
                if (null != _logoView) {
                    // Hide title and use custom logo view
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    _logoView.setImageDrawable(logo);

                    // Set gravity of customLogoView
                    int gravity = fragment.getLogoAlignment();
                    Toolbar.LayoutParams lp = (Toolbar.LayoutParams) _logoView.getLayoutParams();
                    lp.gravity = gravity;

                    _logoView.setLayoutParams(lp);
                }
            }

            // Title
            String title = fragment.getTitle();
            if (!Helpers.isEmpty(title)) {
                _title.setText(title);
            }

            // Info button
            String infoHref = fragment.getInfoButtonUrl();
            boolean empty = Helpers.isEmpty(infoHref);
            int visibility = empty? View.GONE : View.VISIBLE;
            _infoButton.setVisibility(visibility);

            // Right Button
            String rightButtonText = fragment.getRightButtonLabel();
            empty = Helpers.isEmpty(rightButtonText);
            visibility = empty? View.GONE : View.VISIBLE;
            _rightButton.setVisibility(visibility);
            _rightButton.setText(rightButtonText);

            // Back arrow
            boolean navUp = fragment.shouldShowUpButton();
            visibility = navUp? View.VISIBLE : View.GONE;
            _backArrow.setVisibility(visibility);

            // If there is no title and no back arrow then the title bar should be hidden
            boolean showTitle = navUp || !Helpers.isEmpty(title);
            visibility = showTitle ? View.VISIBLE : View.GONE;
            _titleBar.setVisibility(visibility);
        }
    }

    /**
     * The tooltip sits above the G button. Dismissing it advances the tour through the listener
     * added in makeTooltip.
     */
    private void showGButtonTip() {
        Balloon tooltip = makeTooltip(R.string.onboarding_gbutton_tip, _gButton, ArrowOrientation.BOTTOM);
        tooltip.showAlignTop(_gButton, 0, 0);
    }

    /**
     * Marks the menu as onboarding and opens it; the sheet callback advances the tour when the
     * menu is hidden again.
     */
    private void showGButtonOpenTip() {
        _gMenuView.setOnboarding(true);
        toggleCreateMenu();
    }

    /**
     * The tooltip sits at the end of the avatar with its arrow at the start edge, pointing back at
     * the avatar.
     */
    private void showLeftNavTip() {
        Balloon tooltip = makeTooltip(R.string.onboarding_left_nav_tip, _avatarView, ArrowOrientation.START);
        tooltip.showAlignEnd(_avatarView, 0, 0);
    }

    /**
     * Opens the drawer in onboarding mode; onDrawerClosed advances the tour.
     */
    private void showLeftNavOpenTip() {
        _leftNavigation.setOnboarding(true);
        _drawerLayout.open();
    }

    /**
     * intro_shown is saved before the dialog appears, so showIntroIfNeeded will not show it again
     * even if the user declines. An action value of 1 starts the tour at the G button tip; any
     * other value sets the state back to None.
     */
    private void showOnboardingIntro() {
        G.get().putPref("intro_shown", true);
        G.get().commitPrefs();

        String title = G.getStr(R.string.onboarding_alert_title);
        String message = G.getStr(R.string.onboarding_alert_message);
        String positiveButton = G.getStr(R.string.onboarding_alert_accept);
        String negativeButton = G.getStr(R.string.onboarding_alert_cancel);

        G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(
                title,
                message,
                positiveButton,
                negativeButton,
                false,
                new DialogMsgBox.MsgBoxListener() {
                    @Override
                    public boolean onAction(DialogMsgBox mb, int which) {
                        if (1 == which) {
                            advanceOnboardingState();
                            return true;
                        }

                        _onboardingState = OnboardingState.None;
                        return true;
                    }
                }));
    }

    /**
     * Any action advances from Conclusion, which turns onboarding off. An action value of 2 also
     * opens a web page from the current activity.
     */
    private void showTutorialConclusion() {
        String title = G.getStr(R.string.onboarding_conclusion_title);
        String message = G.getStr(R.string.onboarding_conclusion_message);
        String positiveButton = G.getStr(R.string.done);

        G.get().getWindowManager()
                .pushDialog(DialogMsgBox.newInstance(
                    title,
                    message,
                    positiveButton,
                    "company.example",
                    false,
                    new DialogMsgBox.MsgBoxListener() {
                        @Override
                        public boolean onAction(final DialogMsgBox dialog, final int which) {
                            advanceOnboardingState();

                            if (2 == which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.company.example"));

                                G.get().getWindowManager().getCurrentActivity().startActivity(intent);
                            }

                            return true;
                        }
                    }));
    }

    public void navigate(GGroup group) {
        navigate(group, null);
    }

    /**
     * Replaces the whole stack with a new map screen (used after the account changed).
     */
    public void recreateAndShowMap() {
        _recreateMapFragment = true;
        navigate(FragmentMap.class);
        _recreateMapFragment = false;
    }

    /**
     * A null card is ignored. The card is made active before the card map opens, and navigate
     * keeps it because FragmentCardMap is not in the list in clearActiveCardIfNeeded.
     */
    public void navigate(GCard card) {
        if (null == card) {
            return;
        }

        G.get().getActiveCardManager()
                .setActiveCard(card);

        navigate(FragmentCardMap.class);
    }

    /**
     * A null group becomes the null group. The user's member is made active only if found in that
     * group. The null group opens the plain map and any other group opens the group map. Both are
     * map classes, so clearActiveGroupIfNeeded keeps the group set here.
     */
    public void navigate(GGroup group, GUser user) {
        if (null == group) {
            group = G.get().getGroupsManager().getNullGroup();
        }

        G.get().getGroupsManager().setActiveGroup(group);

        if (null != user) {
            GGroupMember member = group.findMemberByUserId(user.getId());
            if (null != member) {
                G.get().getGroupsManager().setActiveMember(group, member);
            }
        }

        if (group == G.get().getGroupsManager().getNullGroup()) {
            navigate(FragmentMap.class);
        } else {
            navigate(FragmentPremiumTagMap.class);
        }
    }

    /**
     * The main navigation path. The same class on top only refreshes, and an interrupting fragment
     * blocks the change. Otherwise the card and group are cleared as needed, the ad is reset, and
     * either the stack returns to the root or a new fragment is built. A class not handled below
     * builds nothing, but the ad reset and the tab-mark step still run.
     */
    public void navigate(Class<?> fragmentClass) {
        int size = _fragments.size();
        Fragment peekFragment = (size > 0)? _fragments.peek() : null;
        Class<?> currentFragmentClass = (peekFragment != null)? peekFragment.getClass() : null;

        // Asking for the screen already on top does not build a new fragment; it refreshes the
        // options menu and the chrome instead.
        if (currentFragmentClass == fragmentClass && !_recreateMapFragment) {
            invalidateOptionsMenu();
            handleFragmentChange();
            return;
        }

        if (checkNavigationInterrupt()) {
            return;
        }

        // The card is cleared before the group, and both happen before any fragment is built, so a
        // new fragment sees the cleared state.
        clearActiveCardIfNeeded(fragmentClass);
        clearActiveGroupIfNeeded(fragmentClass);

        // Make sure to reset the ad
        _adIsClosed = false;

        GFragment fragment = null;
        if (ROOT_FRAGMENT_CLASS == fragmentClass && size > 1 && !_recreateMapFragment) {
            // Pop until root then reuse root
            addRemoveFragment(1, null);

            // Check bottom nav
            int id = _bottomNavigationView.getSelectedItemId();
            if (id != R.id.bottom_nav_map) {
                _bottomNavigationView.setSelectedItemId(R.id.bottom_nav_map);
            }
        } else {
            // An unverified user asking for a card screen gets the account decision screen
            // instead; see verificationCheck.
            if (!verificationCheck(fragmentClass)) {
                fragment = FragmentAccountDecision.newInstance();
            } else if (FragmentMap.class == fragmentClass) {
                fragment = FragmentMap.newInstance();
            } else if (FragmentConfigurator.class == fragmentClass) {
                fragment = FragmentConfigurator.newInstance(new TicketBuilder());
            } else if (FragmentRequestConfigurator.class == fragmentClass) {
                fragment = FragmentRequestConfigurator.newInstance(null, null, null);
            } else if (FragmentFavoritesCompose.class == fragmentClass) {
                fragment = FragmentFavoritesCompose.newInstance();
            } else if (FragmentHistoryCompose.class == fragmentClass) {
                fragment = FragmentHistoryCompose.newInstance();
            } else if (FragmentManageRoutes.class == fragmentClass) {
                fragment = FragmentManageRoutes.newInstance();
            } else if (FragmentCalendar.class == fragmentClass) {
                fragment = FragmentCalendar.newInstance();
            } else if (FragmentManagePremiumTabbed.class == fragmentClass) {
                fragment = FragmentManagePremiumTabbed.newInstance();
            } else if (FragmentSettings.class == fragmentClass) {
                fragment = FragmentSettings.newInstance();
            } else if (FragmentSelectMembers.class == fragmentClass) {
                fragment = FragmentSelectMembers.newInstance(null);
            } else if (FragmentCardDetail.class == fragmentClass) {
                fragment = FragmentCardDetail.newInstance();
            } else if (FragmentCardMap.class == fragmentClass) {
                fragment = FragmentCardMap.newInstance();
            } else if (FragmentCreateBasicTag.class == fragmentClass) {
                fragment = FragmentCreateBasicTag.newInstance();
            } else if (FragmentJoinBasicTag.class == fragmentClass) {
                fragment = FragmentJoinBasicTag.newInstance();
            } else if (FragmentCreatePremiumTag.class == fragmentClass) {
                fragment = FragmentCreatePremiumTag.newInstance();
            } else if (FragmentCreatePremiumInvite.class == fragmentClass) {
                fragment = FragmentCreatePremiumInvite.newInstance(null);
            } else if (FragmentPlaces.class == fragmentClass) {
                fragment = FragmentPlaces.newInstance();
            } else if (FragmentPremiumTagMap.class == fragmentClass) {
                fragment = FragmentPremiumTagMap.newInstance();
            } else if (FragmentTags.class == fragmentClass) {
                fragment = FragmentTags.newInstance();
            } else if (FragmentPrivateGroups.class == fragmentClass) {
                fragment = FragmentPrivateGroups.newInstance();
            }

            if (fragment != null) {
                // Index 0 is used for the root map class and 1 for every other class.
                addRemoveFragment(ROOT_FRAGMENT_CLASS == fragmentClass? 0 : 1, fragment);
            }

            int id = getNavId(fragmentClass);
            // Only the tab's mark follows: selecting it would run the tab's own action, and the
            // map tab on a map resets the group just set for a group map.
            if (id != _bottomNavigationView.getSelectedItemId() && null != _bottomNavigationView.getMenu().findItem(id)) {
                _bottomNavigationView.getMenu().findItem(id).setChecked(true);
            }
        }

        // Queued whenever the plain map is the target, including when the root is reused.
        if (FragmentMap.class == fragmentClass) {
            // Any time we navigate to the map fragment let's show the Rate App dialog if necessary
            DialogRate.queueDialogIfNeeded();
        }
    }

    /**
     * True when the top fragment is a GFragment that asks to block navigation. An empty stack, or
     * a top fragment that is not a GFragment, never blocks.
     */
    private boolean checkNavigationInterrupt() {
        GFragment fragment = Helpers.tryCast(!_fragments.isEmpty() ? _fragments.peek() : null, GFragment.class);
        return (null != fragment && fragment.shouldInterruptNavigation());
    }

    /**
     * Only the card detail, card map and member selection screens need verification, and
     * sendIfFirstDiscovery is called each time one of them is requested. Every other class passes.
     */
    private boolean verificationCheck(Class<?> fragmentClass) {
        // If we are going to show some tracking map, check for verification
        if (FragmentCardDetail.class == fragmentClass ||
                FragmentCardMap.class == fragmentClass ||
                FragmentSelectMembers.class == fragmentClass) {

            PrivateGroupDiscovery.instance().sendIfFirstDiscovery();

            return G.get().isUserVerified();
        }

        return true;
    }

    private boolean isCurrentFragmentAMap() {
        int size = _fragments.size();
        Fragment peekFragment = (size > 0)? _fragments.peek() : null;
        Class<?> cls = (peekFragment != null)? peekFragment.getClass() : null;

        return cls == FragmentMap.class || cls == FragmentPremiumTagMap.class || cls == FragmentCardMap.class;
    }

    /**
     * The active group survives only when heading to the plain map or the group map. The card map
     * and all other screens reset it to the null group.
     */
    private void clearActiveGroupIfNeeded(Class<?> fragmentClass) {
        if (FragmentMap.class != fragmentClass && FragmentPremiumTagMap.class != fragmentClass) {
            G.get().getGroupsManager().setActiveGroup(G.get().getGroupsManager().getNullGroup());
        }
    }

    /**
     * The active card is cleared for the listed classes only. Targets such as FragmentCardMap,
     * FragmentCardDetail, FragmentConfigurator or FragmentTags keep it.
     */
    private void clearActiveCardIfNeeded(Class<?> fragmentClass) {
        if (FragmentMap.class == fragmentClass ||
                FragmentPremiumTagMap.class == fragmentClass ||
                FragmentRequestConfigurator.class == fragmentClass ||
                FragmentFavoritesCompose.class == fragmentClass ||
                FragmentHistoryCompose.class == fragmentClass ||
                FragmentManageRoutes.class == fragmentClass ||
                FragmentCalendar.class == fragmentClass ||
                FragmentSettings.class == fragmentClass) {
            G.get().getActiveCardManager().setActiveCard(null);
        }
    }

    /**
     * All three map variants mark the map tab. Classes without a tab give 0, which matches no menu
     * item, so navigate leaves the mark alone.
     */
    private static int getNavId(Class<?> klass) {
        if(FragmentMap.class == klass || FragmentCardMap.class == klass || FragmentPremiumTagMap.class == klass) {
            return R.id.bottom_nav_map;
        } else if (FragmentPrivateGroups.class == klass) {
            return R.id.bottom_nav_private_groups;
        } else if (FragmentTags.class == klass) {
            return R.id.bottom_nav_tags;
        } else if (FragmentManagePremiumTabbed.class == klass) {
            return R.id.bottom_nav_manage_premium;
        } else {
            return 0;
        }
    }

    /**
     * The top fragment's own ad image wins unless it was closed; it is shown at 100dp with a close
     * button. Otherwise, when the fragment, the global setting and the AdView all allow it, the
     * banner is used. The first such pass requests an ad if consent permits and leaves the height
     * unchanged. Later passes show the static fallback at 100dp after a failure, keep the height
     * at 0 while loading, and show 100dp once loaded. In every other case the height is 0.
     */
    public void updateAdSpace() {
        GFragment fragment = Helpers.tryCast(
            _fragments.isEmpty() ?
                null :
                _fragments.peek(),
            GFragment.class);

        if (null != fragment) {
            Drawable drawable = null;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)_adSpace.getLayoutParams();

            // Check for putting up ad image
            if (!_adIsClosed) {
                drawable = fragment.getAdDrawable();
            }

            if (!_adIsClosed && null != drawable && _adImage != null) {
                _adImage.setVisibility(View.VISIBLE);
                _adClose.setVisibility(View.VISIBLE);
                _adMobView.setVisibility(View.GONE);
                _adLabel.setVisibility(View.GONE);

                _adImage.setImageDrawable(drawable);

                layoutParams.height = H.dpToPx(100);
            } else if (
                fragment.canShowAds() &&
                _adMobView != null &&
                G.get().areAdsEnabled()) {
                _adImage.setVisibility(View.GONE);
                _adClose.setVisibility(View.GONE);
                _adMobView.setVisibility(View.VISIBLE);
                _adLabel.setVisibility(View.VISIBLE);

                // Request the ad
                if (!_isAdRequested &&
                    consentInformation.canRequestAds()) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    _adMobView.loadAd(adRequest);
                    _isAdRequested = true;
                } else {
                    // Example: consent has not yet allowed a request, so _isAdRequested is still
                    // false and both load flags are false; this branch then sets the height to 0
                    // until consent allows a request.
                    if (_adFailedToLoad) {
                        _adStatic.setVisibility(View.VISIBLE);
                        _adLabel.setVisibility(View.GONE);
                        layoutParams.height = H.dpToPx(100);

                        // Log analytics event
                        StaticPremiumAdEvent.saveShownEvent();
                    } else if (!_didAdLoad) {
                        // Request not complete so keep the space hidden
                        layoutParams.height = 0;
                    } else {
                        _adStatic.setVisibility(View.GONE);
                        layoutParams.height = H.dpToPx(100);
                    }
                }
            } else {
                layoutParams.height = 0;
            }

            _adSpace.setLayoutParams(layoutParams);
        }
    }

    /**
     * The fragment's own ad link takes priority. Without one, a tap opens the fixed article only
     * when the banner failed to load (the case where the static fallback is shown), and that tap
     * is logged. Otherwise the tap does nothing.
     */
    private void onAdClick() {
        GFragment fragment = Helpers.tryCast(
            _fragments.isEmpty() ?
                null :
                _fragments.peek(),
            GFragment.class);

        if (null != fragment) {
            String href = fragment.getAdHref();

            if (!Helpers.isEmpty(href)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));

                G.get().getWindowManager().getCurrentActivity().startActivity(intent);

            } else if (_adFailedToLoad) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.company.example/blog/premium-shares-vs-premium-tags-choosing-the-right-tool-for-your-event-or-business/"));

                G.get().getWindowManager().getCurrentActivity().startActivity(intent);

                // Log analytics event
                StaticPremiumAdEvent.saveTappedEvent();
            }
        }
    }

    /**
     * Compares the build of the first release-notes entry with the last build shown. The showcase
     * appears once per newer build, only after the intro has been shown, and then that build is
     * stored.
     */
    private void showFeatureShowcase() {
        long lastSeenShowcase = G.get().getLongPref("last_seen_showcase", 0L);
        long currentShowcase = ReleaseNotes.INSTANCE.getHistory().get(0).getBuild();
        boolean introShown = G.get().getBoolPref("intro_shown", false);

        if (currentShowcase > lastSeenShowcase && introShown) {
            DialogFeatureShowcase dialog = DialogFeatureShowcase.newInstance();
            G.get().getWindowManager().pushDialog(dialog);

            G.get().putPref("last_seen_showcase", currentShowcase);
            G.get().commitPrefs();
        }
    }

    /**
     * Starting from None, this opens the intro dialog. showOnboardingIntro sets intro_shown at
     * once, so later resumes do not start it again.
     */
    private void showIntroIfNeeded() {
        if (!G.get().getBoolPref("intro_shown", false)) {
            advanceOnboardingState();
        }
    }

    @Override
    public void activeMemberChanged(GroupsManager groupsManager, GGroup oldGroup, GGroupMember oldMember, GGroupMember newMember) { }

    @Override
    public void groupListChanged(GroupsManager groupsManager) { }

    /**
     * A group change can change which fragment is on top or what it reports, so the title bar is
     * rebuilt.
     */
    @Override
    public void activeGroupChanged(GroupsManager groupsManager, GGroup oldGroup, GGroup activeGroup) {
        updateTitleText();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int whats, Object more) {
        if (28 == type) {
            // Only events of type 28 with either bit of the 0x22 mask set retry analytics setup;
            // initAnalytics still needs consent and runs at most once.
            if ((whats & 0x22) != 0) {
                initAnalytics();
            }
        }
    }

    /**
     * Also the failure listener of the consent info update, so ads are re-evaluated when the form
     * closes or the update fails.
     */
    @Override
    public void onConsentFormDismissed(@Nullable FormError error) {
        updateAdSpace();
    }

    /**
     * Returns early, leaving the flag unset so a later call can try again, when no GBriroto
     * instance exists or consent is missing. Once set up, the Crashlytics user data is filled in.
     */
    private void initAnalytics() {
        if (_analyticsInitialized || G.get().getBriroto() == null) {
            return;
        }

        if (!G.get().getBriroto().getConsentManager().hasConsent()) {
            return;
        }

        _analyticsInitialized = true;
        FirebaseAnalyticsManager.instance().init(this);
        initCrashlyticsUser(G.get().getBriroto());
    }

    /**
     * The user id is the "un" field of the stored account for the active server, and it is skipped
     * when the server, the account or the name is null. The locale and region keys are always set;
     * both getInstance calls return the same Crashlytics instance.
     */
    private void initCrashlyticsUser(GBrirotoPrivate briroto) {
        if (briroto == null) {
            return;
        }

        // Get username
        GConfigPrivate config = (GConfigPrivate) briroto.getConfig();
        String activeServer = briroto.getBaseUrl();

        if (null != activeServer) {
            GPrimitive account = config.getAccount(activeServer);
            if (null != account) {
                String username = account.getString("un");
                if (null != username) {
                    FirebaseCrashlytics.getInstance().setUserId(username);
                }
            }
        }

        // Get device language
        FirebaseCrashlytics languageReporter = FirebaseCrashlytics.getInstance();
        String language = Platform.getLanguage();
        languageReporter.setCustomKey("locale", language);

        // Get region
        FirebaseCrashlytics regionReporter = FirebaseCrashlytics.getInstance();
        String region = Platform.getRegion();
        regionReporter.setCustomKey("region", region);
    }

    public void applyCustomBranding(String brandColor) {
        String color = brandColor;
        int intColor;
        boolean isColorDark;
        // A null or empty colour uses the theme's app bar colour; any other string goes through
        // Color.parseColor, which throws IllegalArgumentException for text it cannot parse. The
        // darkness test then picks light or dark styling below.
        if (Helpers.isEmpty(color)) {
            intColor = H.getColorForCurrentTheme(this, R.attr.appBarBackgroundColor);
            isColorDark = H.isDarkColor(intColor);
        } else {
            intColor = Color.parseColor(color);
            isColorDark = H.isDarkColor(intColor);
        }

        ColorDrawable colorDrawable = new ColorDrawable(intColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(intColor);
        }

        // On API 30 and above, light status-bar icons are set through the insets controller. Older
        // versions use system UI flags, where 0 clears the light-status-bar flag along with every
        // other flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isColorDark) {
                DeviceUtils.clearLightStatusBars(getWindow().getInsetsController());
            } else {
                DeviceUtils.setLightStatusBars(getWindow().getInsetsController());
            }
        } else {
            if (isColorDark) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        if (isColorDark) {
            getSupportActionBar().getThemedContext().setTheme(R.style.ActionBarDark);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        } else {
            getSupportActionBar().getThemedContext().setTheme(R.style.ActionBarLight);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_dark_24);
        }

        // Apply branding to bottom nav as well
        _bottomNavigationView.setItemBackground(colorDrawable);

        // On a dark bar, unchecked items are light grey and the checked item is white. On a light
        // bar they are grey and light blue.
        int unfocusedColor = isColorDark? Color.LTGRAY : Color.GRAY;
        int focusedColor = isColorDark? Color.WHITE : getColor(R.color.g_light_blue);

        // ColorStateList uses the first state set that matches, so enabled and unchecked items
        // take the first colour and enabled and checked items take the second.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked },
                new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
        };
        int[] colors = new int[] {
                unfocusedColor,
                focusedColor
        };

        _bottomNavigationView.setItemTextColor(new ColorStateList(states, colors));
        _bottomNavigationView.setItemIconTintList(new ColorStateList(states, colors));

        _bottomNavRounded.setColorFilter(intColor, PorterDuff.Mode.SRC_IN);
        _gButtonBackground.setColorFilter(intColor, PorterDuff.Mode.SRC_IN);

        // The default icon is used only without a custom colour. A brand colour picks the dark or
        // light background variant by its darkness.
        int resId;
        if (Helpers.isEmpty(color)) {
            resId = R.drawable.g_menu;
        } else {
            resId = isColorDark ? R.drawable.g_menu_dark_bg : R.drawable.g_menu_light_bg;
        }

        _gButtonIcon.setImageResource(resId);

        int adBackgroundColor = H.isNightMode()? Color.BLACK : Color.GRAY;
        _adSpace.setBackgroundColor(adBackgroundColor);
    }

    /**
     * The arrow size (5dp) and corner radius (4dp) are converted with the system display metrics.
     * Example: at density 2.0 the arrow is 10 px and the radius 8 px. Every tooltip built here
     * advances the onboarding tour when dismissed, so it suits only tour steps.
     */
    public Balloon makeTooltip(int textResId, View anchorView, ArrowOrientation position) {
        Balloon.Builder builder = new Balloon.Builder(this);
        builder.setArrowSize(MathKt.roundToInt(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, Resources.getSystem().getDisplayMetrics())));
        builder.setArrowOrientation(position);
        builder.setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR);
        builder.setWidth(BalloonSizeSpec.WRAP);
        builder.setHeight(BalloonSizeSpec.WRAP);
        builder.setTextSize(17.0f);
        builder.setCornerRadius(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, Resources.getSystem().getDisplayMetrics()));
        builder.setText(getString(textResId));
        builder.setTextColor(Color.WHITE);
        builder.setTextIsHtml(true);
        builder.setBackgroundColor(getColor(R.color.briroto_blue_dark));
        builder.setBalloonAnimation(BalloonAnimation.FADE);

        Balloon tooltip = builder.build();
        OnBalloonDismissListener dismissListener = new OnBalloonDismissListener() {
            @Override
            public void onBalloonDismiss() {
                advanceOnboardingState();
            }
        };
        tooltip.setOnBalloonDismissListener(dismissListener);
        return tooltip;
    }

    /**
     * Each call moves exactly one step in the declared order and shows that step's UI. The global
     * onboarding flag is turned on when leaving Intro and off when leaving Conclusion, so it is
     * set only while the tooltips, menu and drawer steps run.
     */
    private void advanceOnboardingState() {
        switch (_onboardingState) {
            case None:
                _onboardingState = OnboardingState.Intro;
                showOnboardingIntro();
                break;

            case Intro:
                G.get().setIsOnboarding(true);
                _onboardingState = OnboardingState.GButton;
                showGButtonTip();
                break;

            case GButton:
                _onboardingState = OnboardingState.GButtonOpen;
                showGButtonOpenTip();
                break;

            case GButtonOpen:
                _onboardingState = OnboardingState.LeftNavigation;
                showLeftNavTip();
                break;

            case LeftNavigation:
                _onboardingState = OnboardingState.LeftNavigationOpen;
                showLeftNavOpenTip();
                break;

            case LeftNavigationOpen:
                _onboardingState = OnboardingState.Conclusion;
                showTutorialConclusion();
                break;

            case Conclusion:
                G.get().setIsOnboarding(false);
                _onboardingState = OnboardingState.None;
                break;
        }
    }

    /**
     * Clears intro_shown, returns to the map root and advances the tour; from None this opens the
     * intro dialog, and from any other state it continues from that step.
     */
    public void resetAndShowIntro() {
        G.get().putPref("intro_shown", false);
        G.get().commitPrefs();
        navigate(ROOT_FRAGMENT_CLASS);
        advanceOnboardingState();
    }
}
