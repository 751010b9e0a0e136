package com.briroto.android.briroto;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.contacts.ContactsFactory;
import com.briroto.android.briroto.contacts.GContactsManager;
import com.briroto.android.briroto.partners.fit.FitExtension;
import com.briroto.android.briroto.partners.gogo.GogoExtension;
import com.briroto.android.briroto.partners.pebble.PebbleExtension;
import com.briroto.android.briroto.partners.projectb.RichNotificationManager;
import com.briroto.android.briroto.social.GEvernoteManager;
import com.briroto.android.briroto.social.GFacebookManager;
import com.briroto.android.briroto.social.GTwitterManager;
import com.briroto.android.briroto.social.SocialFactory;
import com.briroto.android.briroto.dialogs.DialogConsentWarning;
import com.briroto.android.briroto.firebase.analytics.StatsCollector;
import com.briroto.android.briroto.legacy.SettingsMigration;
import com.briroto.android.briroto.notifications.GroupsNotificationHandler;
import com.briroto.android.briroto.notifications.NotificationService;
import com.briroto.android.briroto.platform.AvatarProgress;
import com.briroto.android.briroto.platform.ClientSmsManager;
import com.briroto.android.briroto.platform.GAvatarProgress;
import com.briroto.android.briroto.platform.ReceivedInvites;
import com.briroto.android.briroto.platform.StateMonitor;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CalendarManagerImpl;
import com.briroto.android.lib.ExtensionManagerImpl;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GCalendarManager;
import com.briroto.android.lib.GDefaultMessagesManager;
import com.briroto.android.lib.GExtensionManager;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.toolbox.BatteryMode;
import com.getpebble.android.kit.PebbleKit;
import com.google.android.material.snackbar.Snackbar;
import com.samsung.android.sdk.cup.Scup;

import java.util.LinkedList;

/**
 * The application object. It owns the core instance, the app-wide managers and the preferences,
 * and every screen reaches it through G.get().
 */
public class G extends Application
{
    // Placeholder API keys; the server decides which keys it accepts.
    public static final String API_KEY_PRODUCTION = "briroto-production-key";
    public static final String API_KEY_SANDBOX = "briroto-sandbox-key";

    // Server preference keys and their known values; the same literals are used by the debug
    // screen, GActivity and the premium screens.
    private static final String PREF_API_SERVER = "GlympseApiV2Server";
    private static final String PREF_API_KEY = "GlympseApiV2Key";
    private static final String SERVER_PRODUCTION = "api.service.example";
    private static final String SERVER_SANDBOX = "api.sandbox.service.example";

    // Message used for location requests.
    public static final int REQUEST_MESSAGE = R.string.request_location;

    // The ticket just sent from the second generation's screens (set, not read, there)
    public GTicket _selectedHistoryTicket;

    public static String _buildVersionName = "";
    public static int _buildVersionCode = 0;

    private static G _instance;

    private Handler _handler;
    private SharedPreferences _prefs;
    private SharedPreferences.Editor _editor;
    private GBrirotoPrivate _briroto;

    private WindowManager _windowManager;
    private GroupsManager _groupsManager;
    private PlaceSearchEngineManager _placeSearchEngineManager;
    private ActiveCardManager _activeCardManager;
    private ShareViaManager _shareViaManager;
    private ReceivedInvites _receivedInvites;
    private StateMonitor _stateMonitor;
    private ClientSmsManager _clientSmsManager;
    private AvatarProgress _avatarProgress;
    private GCalendarManager _calendarManager;
    private StatsCollector _statsCollector;
    private GroupsNotificationHandler _groupsNotificationHandler;
    private BatteryMode _batteryMode;
    private GRpcComponent _pairingProvider;
    private Typeface _typeface;
    private GFacebookManager _facebookManager;
    private GTwitterManager _twitterManager;
    private GEvernoteManager _evernoteManager;
    private GContactsManager _contactsManager;
    private final GExtensionManager _extensionManager = new ExtensionManagerImpl();

    private boolean _onboarding;
    private boolean _setFtuxFlag = true;
    private final LinkedList<GEventSink> _focusList = new LinkedList<>();
    private final GEventListener _focusListener = new FocusListener();
    private final GEventListener _consentPrompt = (briroto, type, code, object) -> {
        if ((28 == type) && (0 != (code & 1))) showConsentFragmentIfNeeded(true, null);
    };

    ////////////////////////////////////////////////////////////////////////
    // Application
    ////////////////////////////////////////////////////////////////////////

    public static G get()
    {
        return _instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        _instance = this;

        _handler = new Handler(Looper.getMainLooper());
        _prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        _typeface = Typeface.DEFAULT;

        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            _buildVersionName = Helpers.safeStr(info.versionName);
            _buildVersionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Debug.ex(e, false);
        }

        _windowManager = new WindowManager();
        _groupsManager = new GroupsManager();
        _placeSearchEngineManager = new PlaceSearchEngineManager();
        _activeCardManager = new ActiveCardManager();
        _shareViaManager = new ShareViaManager();
        _receivedInvites = new ReceivedInvites();
        _stateMonitor = new StateMonitor();
        _clientSmsManager = new ClientSmsManager();
        _calendarManager = new CalendarManagerImpl();
        _statsCollector = new StatsCollector(this);
        _groupsNotificationHandler = new GroupsNotificationHandler();
        _batteryMode = new BatteryMode();

        // Linked social accounts; they keep their own sign-in state (prefs, SDK sessions).
        _facebookManager = SocialFactory.createFacebookManager();
        _facebookManager.start();
        _twitterManager = SocialFactory.createTwitterManager();
        _twitterManager.start();
        _evernoteManager = SocialFactory.createEvernoteManager();
        _evernoteManager.start();

        BillingManager.instance().init(this);
    }

    ////////////////////////////////////////////////////////////////////////
    // Core
    ////////////////////////////////////////////////////////////////////////

    /**
     * The core instance for the server in the server preference. It is created on first use, and
     * again after stop().
     */
    public GBrirotoPrivate getBriroto()
    {
        if (null == _briroto)
        {
            _briroto = (GBrirotoPrivate)BrirotoFactory.createBriroto(this,
                    getStringPref(PREF_API_SERVER, SERVER_PRODUCTION),
                    getStringPref(PREF_API_KEY, API_KEY_PRODUCTION));
        }
        return _briroto;
    }

    /**
     * Starts the core and the managers that follow it. Calling it again while started does nothing.
     */
    public void start()
    {
        GBrirotoPrivate briroto = getBriroto();
        if (briroto.isStarted())
        {
            return;
        }

        briroto.addListener(_clientSmsManager);
        briroto.addListener(_statsCollector);
        briroto.addListener(_receivedInvites);
        // The core asks for consent (type 28, bit 1) when it starts or signs in without it.
        briroto.getConsentManager().addListener(_consentPrompt);
        briroto.getConfig().setCardsEnabled(true);
        briroto.getConfig().setPoisEnabled(true);
        briroto.getConfigPrivate().setPremiumInvitesEnabled(true);
        briroto.start();
        if (!briroto.isStarted())
        {
            Debug.log(Debug.WARNING, "G.start() - core not configured");
            briroto.removeListener(_receivedInvites);
            briroto.removeListener(_statsCollector);
            briroto.removeListener(_clientSmsManager);
            return;
        }
        SettingsMigration.migrateIfNecessary(briroto, this);
        // Low at 25% and below, good again from 30% (the old platform's thresholds).
        briroto.getBatteryManagerPrivate().setBatteryLevels(25, 30);

        GCardManager cardManager = briroto.getCardManager();
        if (null != cardManager)
        {
            cardManager.addListener(_groupsNotificationHandler);
            // Card events (21) reach the SMS manager only here; it then follows each card and invite.
            cardManager.addListener(_clientSmsManager);
        }
        if (null != _avatarProgress)
        {
            _avatarProgress.stop();
        }
        _avatarProgress = new AvatarProgress(briroto);
        _avatarProgress.start();
        _calendarManager.start(briroto);
        _groupsManager.start();
        _placeSearchEngineManager.start();
        _receivedInvites.start(briroto);
        _stateMonitor.start(briroto);
        // The ongoing-share notification, its actions and the ETA checks.
        startService(new Intent(this, NotificationService.class));
        // The watch and the wrist band link to the core when their host apps are on the phone.
        if (PebbleKit.isWatchConnected(this))
        {
            _extensionManager.add(new PebbleExtension(this));
        }
        try
        {
            new Scup().initialize(this);
            _extensionManager.add(new FitExtension(this));
        }
        catch (Exception e)
        {
            // No band host
        }
        // The in-flight Wi-Fi handoff prompts follow the core's handoff manager.
        _extensionManager.add(new GogoExtension());
        _extensionManager.start(briroto);
        RichNotificationManager.getInstance().start();
        initDefaultMessages(false, getResources());
        GDirectionsManager directionsManager = briroto.getDirectionsManager();
        if ((null != directionsManager) && _prefs.contains("travel_mode"))
        {
            directionsManager.setTravelMode(getIntPref("travel_mode", directionsManager.getTravelMode()));
        }
    }

    /**
     * Stops the core and drops it; the next getBriroto() creates a fresh one.
     */
    public void stop()
    {
        GBrirotoPrivate briroto = _briroto;
        if (null == briroto)
        {
            return;
        }

        _extensionManager.stop();
        RichNotificationManager.getInstance().stop();
        _stateMonitor.stop();
        stopService(new Intent(this, NotificationService.class));
        _receivedInvites.stop();
        _placeSearchEngineManager.stop();
        _groupsManager.stop();
        if (briroto.isStarted())
        {
            _calendarManager.stop();
            GCardManager cardManager = briroto.getCardManager();
            if (null != cardManager)
            {
                cardManager.removeListener(_groupsNotificationHandler);
                cardManager.removeListener(_clientSmsManager);
            }
        }
        if (null != _avatarProgress)
        {
            _avatarProgress.stop();
            _avatarProgress = null;
        }
        for (GEventSink sink : _focusList)
        {
            sink.removeListener(_focusListener);
        }
        _focusList.clear();
        briroto.removeListener(_receivedInvites);
        briroto.removeListener(_statsCollector);
        briroto.removeListener(_clientSmsManager);
        briroto.stop();
        _briroto = null;
    }

    public void setActive(boolean active)
    {
        getBriroto().setActive(active);
        _extensionManager.setActive(active);
        _calendarManager.setActive(active);
    }

    public boolean sendTicket(GTicket ticket)
    {
        _statsCollector.trackShare(ticket);
        return getBriroto().sendTicket(ticket);
    }

    /**
     * Shows a group on the map: the main activity switches to the group's map.
     */
    public void viewGroup(GGroup group)
    {
        GActivity activity = _windowManager.getCurrentActivity();
        if ((null != group) && (activity instanceof Briroto))
        {
            ((Briroto)activity).navigate(group, null);
        }
    }

    /**
     * Looks a group up by name through the core, then shows it.
     */
    public void viewGroup(String groupName)
    {
        if (!Helpers.isEmpty(groupName))
        {
            viewGroup(getBriroto().getGroupManager().viewGroup(groupName));
        }
    }

    public GUser getSelf()
    {
        GUserManager userManager = getBriroto().getUserManager();
        return (null != userManager) ? userManager.getSelf() : null;
    }

    /**
     * True when the account has a linked phone number or e-mail address.
     */
    public boolean isUserVerified()
    {
        GLinkedAccountsManager manager = getBriroto().getLinkedAccountsManager();
        return (null != manager)
                && ((null != manager.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE()))
                    || (null != manager.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL())));
    }

    public boolean hasSyncedWithServer()
    {
        GHistoryManager historyManager = getBriroto().getHistoryManager();
        return (null != historyManager) && historyManager.isSynced();
    }

    /**
     * Replaces the current account with the given one: a fresh core is logged in with the profile
     * and started.
     */
    public void restoreAccount(GPrimitive profile)
    {
        stop();
        GBrirotoPrivate briroto = getBriroto();
        briroto.logout();
        briroto.login(profile);
        start();
    }

    /**
     * Signs out: the account, its stored files and the preferences are wiped. The server setting
     * is kept.
     */
    public void clearSettingsAndLogout()
    {
        stop();
        getBriroto().logout();
        String server = getStringPref(PREF_API_SERVER, null);
        String key = getStringPref(PREF_API_KEY, null);
        _editor = null;
        SharedPreferences.Editor editor = _prefs.edit().clear();
        if (null != server)
        {
            editor.putString(PREF_API_SERVER, server);
        }
        if (null != key)
        {
            editor.putString(PREF_API_KEY, key);
        }
        editor.commit();
    }

    /**
     * Signs out, starts again with a new account and restarts the app from its launch activity.
     */
    public void clearSettingsAndRelogin()
    {
        clearSettingsAndLogout();
        start();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (null != intent)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Fills the canned messages from the given resources; with replace false only when none are
     * stored yet.
     */
    public void initDefaultMessages(boolean replace, Resources resources)
    {
        GDefaultMessagesManager manager = getBriroto().getDefaultMessagesManager();
        if ((null == manager) || (null == resources))
        {
            return;
        }
        if (replace || (null == manager.getMessages()) || (0 == manager.getMessages().length()))
        {
            GVector<String> messages = new GVector<>();
            for (String message : resources.getStringArray(R.array.canned_messages))
            {
                messages.addElement(message);
            }
            manager.replaceMessages(messages);
            manager.save();
        }
    }

    public void saveTravelMode(int travelMode)
    {
        GDirectionsManager directionsManager = getBriroto().getDirectionsManager();
        if (null != directionsManager)
        {
            directionsManager.setTravelMode(travelMode);
        }
        putPref("travel_mode", travelMode);
        commitPrefs();
    }

    /**
     * The user's own location from the core, else the last location Android knows. found[0]
     * (when given) tells whether a location was found.
     */
    public GLocation getBestLocation(boolean[] found)
    {
        GLocation location = null;
        GBrirotoPrivate briroto = getBriroto();
        if ((null != briroto.getLocationManager()) && (null != briroto.getLocationManager().getLocation()))
        {
            location = briroto.getLocationManager().getLocation();
        }
        else
        {
            try
            {
                LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                Location best = null;
                for (String provider : manager.getProviders(true))
                {
                    Location last = manager.getLastKnownLocation(provider);
                    if ((null != last) && ((null == best) || (last.getTime() > best.getTime())))
                    {
                        best = last;
                    }
                }
                if (null != best)
                {
                    location = CoreFactory.createLocation(best.getTime(), best.getLatitude(), best.getLongitude(),
                            best.hasSpeed() ? best.getSpeed() : Float.NaN, best.hasBearing() ? best.getBearing() : Float.NaN,
                            best.hasAltitude() ? (float)best.getAltitude() : Float.NaN, best.hasAccuracy() ? best.getAccuracy() : Float.NaN,
                            Float.NaN);
                }
            }
            catch (SecurityException e)
            {
                // No location permission: nothing known.
            }
        }
        if ((null != found) && (found.length > 0))
        {
            found[0] = (null != location);
        }
        return location;
    }

    ////////////////////////////////////////////////////////////////////////
    // Servers
    ////////////////////////////////////////////////////////////////////////

    /**
     * 1 production, 2 sandbox. Saves the server and key and restarts the core on it.
     */
    public void setServer(int server)
    {
        if (1 == server)
        {
            setServer(server, SERVER_PRODUCTION, API_KEY_PRODUCTION);
        }
        else if (2 == server)
        {
            setServer(server, SERVER_SANDBOX, API_KEY_SANDBOX);
        }
    }

    /**
     * Saves the given endpoint ("host[:port]") and key and restarts the core on them.
     */
    public void setServer(int server, String endpoint, String key)
    {
        putPref(PREF_API_SERVER, endpoint);
        putPref(PREF_API_KEY, key);
        commitPrefs();

        boolean started = (null != _briroto) && _briroto.isStarted();
        stop();
        if (started)
        {
            start();
        }
    }

    /**
     * With null, the current server: 1 production, 2 sandbox, 4 a custom endpoint. With a link
     * host ("host/" or a URL), the server it belongs to: 1 production, 2 sandbox, 0 unknown.
     */
    public int getServerFromHost(String host)
    {
        if (null == host)
        {
            String server = getStringPref(PREF_API_SERVER, SERVER_PRODUCTION);
            String key = getStringPref(PREF_API_KEY, API_KEY_PRODUCTION);
            if (server.equals(SERVER_PRODUCTION) && key.equals(API_KEY_PRODUCTION))
            {
                return 1;
            }
            if (server.equals(SERVER_SANDBOX) && key.equals(API_KEY_SANDBOX))
            {
                return 2;
            }
            return 4;
        }

        String name = host.toLowerCase();
        int scheme = name.indexOf("://");
        if (scheme >= 0)
        {
            name = name.substring(scheme + 3);
        }
        int slash = name.indexOf('/');
        if (slash >= 0)
        {
            name = name.substring(0, slash);
        }
        if (name.equals("briroto.com") || name.equals("briroto.me") || name.equals("briroto.co"))
        {
            return 1;
        }
        if (name.equals("sandbox.briroto.com") || name.equals("sandbox.briroto.co"))
        {
            return 2;
        }
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////
    // Managers
    ////////////////////////////////////////////////////////////////////////

    public WindowManager getWindowManager()
    {
        return _windowManager;
    }

    public GroupsManager getGroupsManager()
    {
        return _groupsManager;
    }

    public PlaceSearchEngineManager getPlaceSearchEngineManager()
    {
        return _placeSearchEngineManager;
    }

    public ActiveCardManager getActiveCardManager()
    {
        return _activeCardManager;
    }

    public ShareViaManager getShareViaManager()
    {
        return _shareViaManager;
    }

    public ReceivedInvites getReceivedInvites()
    {
        return _receivedInvites;
    }

    public StateMonitor getStateMonitor()
    {
        return _stateMonitor;
    }

    public ClientSmsManager getClientSmsManager()
    {
        return _clientSmsManager;
    }

    /**
     * Avatar upload state; it exists while the core is started.
     */
    public GAvatarProgress getAvatarProgress()
    {
        if (null == _avatarProgress)
        {
            _avatarProgress = new AvatarProgress(getBriroto());
            _avatarProgress.start();
        }
        return _avatarProgress;
    }

    public GCalendarManager getCalendarManager()
    {
        return _calendarManager;
    }

    public StatsCollector getStatsCollector()
    {
        return _statsCollector;
    }

    public GroupsNotificationHandler getGroupsNotificationHandler()
    {
        return _groupsNotificationHandler;
    }

    public BatteryMode getBatteryMode()
    {
        return _batteryMode;
    }

    public GRpcComponent getPairingProvider()
    {
        return _pairingProvider;
    }

    public void setPairingProvider(GRpcComponent provider)
    {
        _pairingProvider = provider;
    }

    ////////////////////////////////////////////////////////////////////////
    // Invite focus list
    ////////////////////////////////////////////////////////////////////////

    /**
     * Sinks decoded from an opened link. Once one of them has loaded, the map moves to it.
     */
    public void addSinkToFocusList(GEventSink sink)
    {
        if ((null != sink) && !_focusList.contains(sink))
        {
            _focusList.add(sink);
            sink.addListener(_focusListener);
        }
    }

    public boolean isWaitingForFocusItem()
    {
        return !_focusList.isEmpty();
    }

    private class FocusListener implements GEventListener
    {
        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object object)
        {
            // An invite code's sink ends its decode with type 2 (bit 1 decoded, bit 2 failed), the code as
            // object and as the sink's context: the wait ends, a decoded share shows its sender.
            if ((2 == type) && ((code & 3) != 0))
            {
                for (GEventSink sink : _focusList)
                {
                    if (Helpers.safeEquals(object, sink.getContext(281474976710657L)))
                    {
                        sink.removeListener(this);
                        _focusList.remove(sink);
                        break;
                    }
                }
                GUser sender = ((code & 1) != 0) ? getBriroto().getUserManager().findUserByInviteCode((String)object) : null;
                GActivity activity = _windowManager.getCurrentActivity();
                if ((null != sender) && (activity instanceof Briroto))
                {
                    ((Briroto)activity).navigate(null, sender);
                }
                return;
            }
            // A user that has loaded (type 3, bit 1) or a group that has loaded (type 9) ends the
            // wait for that sink.
            GUser user = Helpers.tryCast(object, GUser.class);
            GGroup group = Helpers.tryCast(object, GGroup.class);
            if (((3 == type) && ((code & 1) != 0) && (null != user)) || ((9 == type) && (null != group)))
            {
                GEventSink sink = (null != user) ? user : group;
                sink.removeListener(this);
                _focusList.remove(sink);

                GActivity activity = _windowManager.getCurrentActivity();
                if (activity instanceof Briroto)
                {
                    ((Briroto)activity).navigate(group, user);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Consent
    ////////////////////////////////////////////////////////////////////////

    /**
     * Tells the user that the action needs consent. OK opens the consent screen with the listener;
     * Cancel reports the denial to it.
     */
    public void showConsentDialog(FragmentConsent.ConsentListener listener)
    {
        GActivity activity = _windowManager.getCurrentActivity();
        if (null == activity)
        {
            return;
        }
        DialogConsentWarning.DialogConsentViewModel model =
                new ViewModelProvider(activity).get(DialogConsentWarning.DialogConsentViewModel.class);
        model.setListener(listener);
        _windowManager.pushDialog(DialogConsentWarning.newInstance());
    }

    /**
     * Pushes the consent screen on the current activity when consent is missing. With
     * unansweredOnly, it is shown only while the user has not answered yet.
     */
    public void showConsentFragmentIfNeeded(boolean unansweredOnly, FragmentConsent.ConsentListener listener)
    {
        // Posted, so screens already being pushed (an intent's destination picker) go under it.
        _handler.post(() -> pushConsentFragmentIfNeeded(unansweredOnly, listener));
    }

    private void pushConsentFragmentIfNeeded(boolean unansweredOnly, FragmentConsent.ConsentListener listener)
    {
        GBrirotoPrivate briroto = getBriroto();
        if (briroto.getConsentManager().hasConsent())
        {
            return;
        }
        if (unansweredOnly && !Helpers.safeEquals(briroto.getConsentManager().getConsentState(), BrirotoConstants.USER_CONSENT_NONE()))
        {
            return;
        }
        GActivity activity = _windowManager.getCurrentActivity();
        if ((null == activity) || activity.isFinishing() || (activity instanceof CreateAccountActivity)
                || (null == activity.findViewById(R.id.fragment_container)) // holds no screens (the view API's map)
                || activity._fragments.stream().anyMatch(FragmentConsent.class::isInstance))
        {
            return;
        }
        FragmentConsent fragment = FragmentConsent.newInstance(listener);
        if (null != fragment)
        {
            activity.pushFragment(fragment);
        }
    }

    public void setConsentGranted(boolean granted)
    {
        putPref(Briroto.ACCOUNT_CREATION_LAUNCH_KEY, !granted);
        commitPrefs();
    }

    ////////////////////////////////////////////////////////////////////////
    // Preferences (edits are kept until commitPrefs)
    ////////////////////////////////////////////////////////////////////////

    private SharedPreferences.Editor editor()
    {
        if (null == _editor)
        {
            _editor = _prefs.edit();
        }
        return _editor;
    }

    public void putPref(String key, boolean value)
    {
        editor().putBoolean(key, value);
    }

    public void putPref(String key, int value)
    {
        editor().putInt(key, value);
    }

    public void putPref(String key, long value)
    {
        editor().putLong(key, value);
    }

    public void putPref(String key, String value)
    {
        editor().putString(key, value);
    }

    public void removePref(String key)
    {
        editor().remove(key);
    }

    public void commitPrefs()
    {
        if (null != _editor)
        {
            _editor.commit();
            _editor = null;
        }
    }

    public boolean getBoolPref(String key, boolean defaultValue)
    {
        return _prefs.getBoolean(key, defaultValue);
    }

    public int getIntPref(String key, int defaultValue)
    {
        return _prefs.getInt(key, defaultValue);
    }

    public long getLongPref(String key, long defaultValue)
    {
        return _prefs.getLong(key, defaultValue);
    }

    public String getStringPref(String key, String defaultValue)
    {
        return _prefs.getString(key, defaultValue);
    }

    ////////////////////////////////////////////////////////////////////////
    // Settings
    ////////////////////////////////////////////////////////////////////////

    /**
     * Units setting: 1 imperial, 2 metric, unset follows the locale.
     */
    public boolean isMetric()
    {
        int units = getIntPref("units", 0);
        return (0 == units) ? H.isMetricLocale() : (2 == units);
    }

    /**
     * Returns true when the setting changed; the caller commits the preferences.
     */
    public boolean setUnits(int units)
    {
        if (getIntPref("units", 0) == units)
        {
            return false;
        }
        putPref("units", units);
        getBriroto().getConfig().setMetricDirections(2 == units);
        return true;
    }

    public void setNickname(String nickname, int source)
    {
        GUser self = getSelf();
        if (null != self)
        {
            self.setNickname(nickname);
        }
    }

    /**
     * 0 follows the time of day, MODE_NIGHT_NO (1) day, MODE_NIGHT_YES (2) night.
     */
    public int getNightModePref()
    {
        return getIntPref("night_mode", 0);
    }

    public void setNightModePref(int mode)
    {
        putPref("night_mode", mode);
        commitPrefs();
    }

    public boolean isSoundEnabled()
    {
        return getBoolPref("sound_enabled", true);
    }

    public void setSoundEnabled(boolean enabled)
    {
        putPref("sound_enabled", enabled);
        commitPrefs();
    }

    public boolean isWakeLockEnabled()
    {
        return getBoolPref("wake_lock_enabled", true);
    }

    public void setWakeLockEnabled(boolean enabled)
    {
        putPref("wake_lock_enabled", enabled);
        commitPrefs();
    }

    public boolean isGTimerEnabled()
    {
        return getBoolPref("g_timer_enabled", true);
    }

    public void setGTimerEnabled(boolean enabled)
    {
        putPref("g_timer_enabled", enabled);
        commitPrefs();
    }

    public boolean isQuickShareEnabled()
    {
        return getBoolPref("quick_share_enabled", true);
    }

    public void setQuickShareEnabled(boolean enabled)
    {
        putPref("quick_share_enabled", enabled);
        commitPrefs();
    }

    public boolean isCalendarEnabled()
    {
        return getBoolPref("calendar_enabled", true);
    }

    //! True when the setting changed (the caller commits the prefs).
    public boolean setCalendarEnabled(boolean enabled)
    {
        if (enabled == isCalendarEnabled())
        {
            return false;
        }
        putPref("calendar_enabled", enabled);
        return true;
    }

    public boolean isParseWhereAreYou()
    {
        return getBoolPref("parse_where_are_you", false);
    }

    //! Whether incoming messages are left to the main app's own parsing (the watch's SMS parser then skips them).
    public boolean isParseIncomingMessages()
    {
        return getBoolPref("parse_incoming_messages", false);
    }

    public boolean isDebugMode()
    {
        return getBoolPref("debug_mode", false);
    }

    public void setDebugMode(boolean enabled)
    {
        putPref("debug_mode", enabled);
        commitPrefs();
    }

    public boolean isDevMode()
    {
        return getBoolPref("dev_mode", false);
    }

    public void setDevMode(boolean enabled)
    {
        putPref("dev_mode", enabled);
        commitPrefs();
    }

    public boolean isDevOrDebugMode()
    {
        return isDevMode() || isDebugMode();
    }

    /**
     * Debug mode flags, a bit mask (1 = always English).
     */
    public boolean getModeFlag(int flag)
    {
        return (getIntPref("mode_flags", 0) & flag) != 0;
    }

    public void setModeFlag(int flag, boolean set)
    {
        int flags = getIntPref("mode_flags", 0);
        putPref("mode_flags", set ? (flags | flag) : (flags & ~flag));
        commitPrefs();
    }

    /**
     * Help-shown flags, a bit mask.
     */
    public boolean getHelpFlag(int flag)
    {
        return (getIntPref("help_flags", 0) & flag) != 0;
    }

    public void setHelpFlag(int flag, boolean set)
    {
        int flags = getIntPref("help_flags", 0);
        putPref("help_flags", set ? (flags | flag) : (flags & ~flag));
        commitPrefs();
    }

    /**
     * The debug switch wins; without it the remote setting decides.
     */
    public boolean areAdsEnabled()
    {
        return getBoolPref("ads_enabled", RemoteConfigManager.instance().getBoolean(RemoteConfigManager.ADS_ENABLED));
    }

    public void setAdsEnabled(boolean enabled)
    {
        putPref("ads_enabled", enabled);
        commitPrefs();
    }

    public boolean isSantaTrackerSeason()
    {
        return RemoteConfigManager.instance().getBoolean(RemoteConfigManager.SANTA_TRACKER_SEASON);
    }

    /**
     * True when this build is older than the version the remote setting requires.
     */
    public boolean isUpdateRequired()
    {
        return _buildVersionCode < RemoteConfigManager.instance().getLong(RemoteConfigManager.REQUIRED_VERSION_CODE);
    }

    public boolean isOnboarding()
    {
        return _onboarding;
    }

    public void setIsOnboarding(boolean onboarding)
    {
        _onboarding = onboarding;
    }

    /**
     * Whether the first-time flag may be set for the account being created.
     */
    public void shouldSetFTUXFlag(boolean set)
    {
        _setFtuxFlag = set;
    }

    public long getGroupNotificationTimestamp(String cardId)
    {
        return getLongPref("group_notification_time_" + cardId, 0L);
    }

    public void saveGroupNotificationTimestamp(String cardId, long time)
    {
        putPref("group_notification_time_" + cardId, time);
        commitPrefs();
    }

    public void clearGroupNotificationTimestamp(String cardId)
    {
        removePref("group_notification_time_" + cardId);
        commitPrefs();
    }

    public String getHelpUrl()
    {
        return "https://help.example/";
    }

    public boolean isGoogleTV()
    {
        return getPackageManager().hasSystemFeature("com.google.android.tv");
    }

    public boolean isKindleFirstGen()
    {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && "Kindle Fire".equals(Build.MODEL);
    }

    ////////////////////////////////////////////////////////////////////////
    // UI helpers
    ////////////////////////////////////////////////////////////////////////

    public static String getStr(int resId, Object... args)
    {
        return ((null == args) || (0 == args.length)) ? _instance.getString(resId) : _instance.getString(resId, args);
    }

    /**
     * Started from the application context, so the activity always gets a task of its own.
     */
    @Override
    public void startActivity(Intent intent)
    {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    /**
     * Runs the runnable at once on the main thread, otherwise posts it there.
     */
    public void postToMainThreadIfNeeded(Runnable runnable)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            runnable.run();
        }
        else
        {
            _handler.post(runnable);
        }
    }

    /**
     * Leaves the app: the current activity exits, which makes every GActivity finish; with
     * stopCore the core is stopped as well.
     */
    public void niceExit(boolean stopCore)
    {
        GActivity activity = _windowManager.getCurrentActivity();
        if (null != activity)
        {
            activity.exit();
        }
        if (stopCore)
        {
            stop();
        }
    }

    public GFacebookManager getFacebookManager()
    {
        return _facebookManager;
    }

    public GTwitterManager getTwitterManager()
    {
        return _twitterManager;
    }

    public GEvernoteManager getEvernoteManager()
    {
        return _evernoteManager;
    }

    //! The address book, read once on first use.
    public GContactsManager getContactsManager()
    {
        if (null == _contactsManager)
        {
            _contactsManager = ContactsFactory.createContactsManager(this, getBriroto());
            _contactsManager.start();
        }
        return _contactsManager;
    }

    public void postToMainThread(Runnable runnable, long delay)
    {
        _handler.postDelayed(runnable, delay);
    }

    public void cancelPost(Runnable runnable)
    {
        _handler.removeCallbacks(runnable);
    }

    public int DpToPixelSize(float dp)
    {
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTypeface(TextView view)
    {
        Typeface current = view.getTypeface();
        view.setTypeface(_typeface, (null != current) ? current.getStyle() : Typeface.NORMAL);
    }

    public void setTypeface(TextView view, int style)
    {
        view.setTypeface(_typeface, style);
    }

    public Typeface getTypeface(int style)
    {
        return Typeface.create(_typeface, style);
    }

    public void showSnack(int resId, int duration)
    {
        showSnack(getString(resId), duration);
    }

    /**
     * A snackbar on the current activity for duration ms; without an activity, a toast.
     */
    public void showSnack(String message, int duration)
    {
        GActivity activity = _windowManager.getCurrentActivity();
        View view = (null != activity) ? activity.findViewById(android.R.id.content) : null;
        if (null != view)
        {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).setDuration(duration).show();
        }
        else
        {
            android.widget.Toast.makeText(this, message, (duration > 2000) ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int iconResId, int resId, int duration, boolean center)
    {
        showToast(iconResId, getString(resId), duration, center);
    }

    public void showToast(int iconResId, String message, int duration, boolean center)
    {
        new com.briroto.android.briroto.controls.Toast(this, _handler, iconResId, message, duration);
    }

    public void hideKeyboard()
    {
        hideKeyboard(_windowManager.getCurrentActivity());
    }

    public void hideKeyboard(Activity activity)
    {
        if (null != activity)
        {
            View view = activity.getCurrentFocus();
            hideKeyboard((null != view) ? view : activity.getWindow().getDecorView());
        }
    }

    public void hideKeyboard(DialogFragment dialog)
    {
        if ((null != dialog) && (null != dialog.getDialog()) && (null != dialog.getDialog().getWindow()))
        {
            View view = dialog.getDialog().getCurrentFocus();
            hideKeyboard((null != view) ? view : dialog.getDialog().getWindow().getDecorView());
        }
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens this app's page in the system settings.
     */
    public void showAppInfo()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
