/*
 * Acts as the library's central runtime object: it holds the settings flags, owns the core
 * services built in the constructor, and creates the other managers only when they are first
 * requested. The constructor loads the stored configuration. start() checks the base URL and API
 * key, builds the handler manager and job queue, starts the core services and any optional
 * managers created so far, authenticates, and raises a start event. stop() raises a stop event,
 * tears everything down and drops all listeners. Activity is reference-counted through
 * setActive(), and setActiveInternal() passes the active flag to every service. Events go out
 * through a shared CommonSink, with this object as the sender.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GApplicationsManager;
import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GConfig;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupInvite;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GHandoffManager;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.api.GPairingManager;
import com.briroto.android.api.GPlaceSearchEngine;
import com.briroto.android.api.GSocialManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTriggersManager;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GServiceWrapper;
import com.briroto.android.hal.GSmsProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

/**
 * Getters fall into three groups. Some are gated on _wasStarted, so they keep returning their
 * manager after stop(). Some are gated on _started, so they return null once stopped. The rest are
 * not gated and create their object even before start(). Managers created while running are
 * started at once; managers created before start() are started later by start().
 */
class Briroto implements GBrirotoPrivate {
    /**
     * Only sets defaults and builds objects here; no network or manager work starts until start().
     * A base URL that fails cleanup leaves the instance unable to start.
     */
    public Briroto(GContextHolder holder, String baseUrl, String apiKey, String prefix) {
        Debug.log(1, "[Briroto.Briroto]");

        _apiKey = apiKey;
        _prefix = prefix;
        _active = false;
        _activeReferences = 0;
        _contextHolder = holder;
        _smsSendMode = 1;
        _etaMode = 1;
        _restoreHistory = false;
        _historyLookback = -1;
        _scrapIncomingSms = false;
        _accountSharing = false;
        _siblingTickets = false;
        _privateGroups = false;
        _pushEchoing = true;
        _applications = false;
        _started = false;
        _wasStarted = false;
        _sharing = false;


        // These are static fields and receive the raw baseUrl, not the cleaned _baseUrl. A second
        // instance would overwrite them for the whole process.
        SystemInfo._baseUrl = baseUrl;
        SystemInfo._apiKey = _apiKey;

        Debug.init(_contextHolder);
        ErrorReporter.init();

        // This default handler can be replaced through setHandler() until start(), which builds
        // the handler manager and job queue on whichever handler is set then.
        _handler = HalFactory.createHandler();
        _correctedTime = new CorrectedTime();
        _commonSink = new CommonSink(Helpers.staticString("Briroto"));
        _service = HalFactory.createServiceWrapper();
        _config = new Config();
        _serverPost = new ServerPost();
        _messageCenter = new MessageCenter();
        _batteryManager = new BatteryManager();
        _diagnosticsManager = new DiagnosticsManager();
        _handoffManager = new HandoffManager();
        _triggersManager = new TriggersManager();

        // Stored configuration is loaded only when cleanup gives a non-null URL; otherwise _config
        // stays as freshly constructed.
        _baseUrl = UrlParser.cleanupBaseUrl(baseUrl);

        if (null != _baseUrl) {
            _config.load(_contextHolder, _prefix, _baseUrl, _apiKey);
        }
    }

    /**
     * A null handler is ignored, and so is any change after start(). HandlerManager and JobQueue
     * have already captured the old handler by then, so swapping it would split work across two
     * handlers.
     */
    public void setHandler(GHandler handler) {
        if (!_started && null != handler) {
            _handler = handler;
        }
    }

    public GHandler getHandler() {
        return _handler;
    }

    /**
     * This corrected clock is the same one addLocation() uses to timestamp incoming fixes.
     */
    public long getTime() {
        return _correctedTime.getTime();
    }

    /**
     * Accepts the profile only if start() has never run and the config holds no current account.
     * It returns whether the profile was stored. The profile is only kept here and is read back
     * through getAccountProfile().
     */
    public boolean login(GPrimitive accountProfile) {
        boolean allowed = false;

        if (!_wasStarted) {
            if (!hasUserAccount()) {
                _accountProfile = accountProfile;
                allowed = true;
            }
        }

        return allowed;
    }

    /**
     * Refused while running, but allowed after stop(). It wipes accounts in memory, then the
     * persisted config, user, group, history and favorites stores under _prefix. It then reloads
     * the config so memory matches the wiped storage. If the directory cannot be opened, only the
     * account wipe and reload happen.
     */
    public boolean logout() {
        boolean allowed = true;

        if (!_started) {
            _config.wipeAccounts();

            GDirectory dir = HalFactory.openDirectory(_contextHolder.getContext(), null, true);

            if (null != dir) {
                Config.wipeConfig(dir, _prefix);
                UserManager.wipe(dir, _prefix);
                GroupManager.wipe(dir, _prefix);
                HistoryStorage.wipe(dir, _prefix);
                FavoritesManager.wipe(dir, _prefix);
            }

            _config.load(_contextHolder, _prefix, _baseUrl, _apiKey);
        } else {
            allowed = false;
        }

        return allowed;
    }

    /**
     * Runs at most once per instance: _wasStarted stays true after stop(), so a stopped instance
     * cannot be restarted.
     */
    public void start() {
        if (!_wasStarted) {
            GBrirotoPrivate _this = Helpers.wrapThis(this);

            if (processBaseUrl(_this)) {
                _started = true;
                _wasStarted = true;
                // Clears any references counted before the start, so activity always begins from
                // zero.
                _activeReferences = 0;

                Debug.start(_this);

                // The current account is read before services start, because the server post needs
                // it in its own start call.
                GPrimitive account = _config.getCurrentAccount();

                // The handler manager and job queue must exist before any service starts, since
                // services reach them through getHandlerManager() and getJobQueue().
                _handlerManager = new HandlerManager(_handler);
                _jobQueue = new JobQueue(_handler);
                _jobQueue.start(2);

                _service.start(_this);
                _config.start(_this);
                _serverPost.start(_this, account);
                _messageCenter.start(_this);
                _batteryManager.start(_this);
                _diagnosticsManager.start(_this);
                _handoffManager.start(_this);
                _triggersManager.start(_this);

                // Optional managers that were requested through their ungated getters before
                // start() exist but are idle; they are started here. Those created later start
                // themselves in their getters.
                if (null != _recipientsManager) {
                    _recipientsManager.start(_this);
                }

                if (null != _favoritesManager) {
                    _favoritesManager.start(_this);
                }

                if (null != _messagesManager) {
                    _messagesManager.start(_this);
                }

                if (null != _wifiManager) {
                    _wifiManager.start(_this);
                }

                if (null != _placesManager) {
                    _placesManager.start(_this);
                }

                if (null != _ticketProtocol) {
                    _ticketProtocol.start(_this);
                }

                if (null != _pairingManager) {
                    _pairingManager.start(_this);
                }

                // A static delayed start, separate from the instance that getAvatarUploader()
                // builds lazily.
                AvatarUploader.startDelayed(_this);

                // Calling the getter is enough here: it creates the linked accounts manager and
                // starts it at once, because _started is already true.
                if (_config.areAccountsLinked()) {
                    getLinkedAccountsManager();
                }

                ErrorReporter.start(_diagnosticsManager);

                // Authentication runs after every service has started, so they can all react to
                // the resulting auth state.
                _serverPost.authenticate();

                // The start event carries bit 256 and, on first launch, also 0x1000000. First
                // launch therefore sends 256 | 16777216 = 16777472.
                int events = 256;

                if (_config.isFirstLaunch()) {
                    events |= 0x1000000;
                }

                eventsOccurred(_this, 1, events, null);
            }
        }
    }

    /**
     * Does nothing unless running. The diagnostic event is logged first, while the diagnostics
     * manager can still record it.
     */
    public void stop() {
        if (_started) {
            _diagnosticsManager.logEvent(Helpers.staticString("platform"), Helpers.staticString("state"), Helpers.staticString("stopped"));

            _started = false;
            _activeReferences = 0;

            // A pending delayed deactivation is cancelled so it cannot fire on a stopped instance;
            // DeactivateTimer.run() also checks _started.
            if (null != _deactivateTimer) {
                _handler.cancel(_deactivateTimer);
                _deactivateTimer = null;
            }

            GBrirotoPrivate _this = Helpers.wrapThis(this);

            // The stop event goes out before any teardown, so listeners can still reach the
            // services while handling it.
            eventsOccurred(_this, 1, 512, null);

            // Whether in-flight network requests are aborted comes from StaticConfig. The queue is
            // then dropped, and getJobQueue() returns null while stopped in any case.
            _jobQueue.stop(StaticConfig.canAbortNetworkRequest());
            _jobQueue = null;

            ErrorReporter.stop(_diagnosticsManager);

            _handlerManager.stop();
            _service.stop();
            _config.stop();
            _serverPost.stop();
            _messageCenter.stop();
            _batteryManager.stop();
            _diagnosticsManager.stop();
            _handoffManager.stop();
            _triggersManager.stop();

            // Optional components are stopped only if they were created. Their fields are not
            // cleared, so getters gated on _wasStarted keep returning these stopped instances.
            if (null != _notificationCenter) {
                _notificationCenter.stop();
            }

            if (null != _placeSearchEngine) {
                _placeSearchEngine.stop();
            }

            if (null != _imageCache) {
                _imageCache.stop();
            }

            if (null != _avatarUploader) {
                _avatarUploader.stop();
            }

            if (null != _ticketProtocol) {
                _ticketProtocol.stop();
            }

            if (null != _wifiManager) {
                _wifiManager.stop();
            }

            if (null != _socialManager) {
                _socialManager.stop();
            }

            if (null != _linkedAccountsManager) {
                _linkedAccountsManager.stop();
            }

            if (null != _pairingManager) {
                _pairingManager.stop();
            }

            if (null != _applicationsManager) {
                _applicationsManager.stop();
            }

            if (null != _directionsManager) {
                _directionsManager.stop();
            }

            if (null != _favoritesManager) {
                _favoritesManager.stop();
            }

            if (null != _recipientsManager) {
                _recipientsManager.stop();
            }

            if (null != _messagesManager) {
                _messagesManager.stop();
            }

            if (null != _placesManager) {
                _placesManager.stop();
            }

            if (null != _networkManager) {
                _networkManager.stop();
            }

            if (null != _locationManager) {
                _locationManager.stop();
            }

            if (null != _userManager) {
                _userManager.stop();
            }

            if (null != _historyManager) {
                _historyManager.stop();
            }

            if (null != _groupManager) {
                _groupManager.stop();
            }

            // NOTE: it's safe to remove all at the end, because we've already generated STOPPED event
            _commonSink.removeAllListeners();

            Debug.stop(_this);
        }
    }

    public boolean isFirstLaunch() {
        return _config.isFirstLaunch();
    }

    public boolean isStarted() {
        return _started;
    }

    /**
     * Counts active references and returns the new count, or -1 when not started. For example, two
     * setActive(true) calls give 2, and one setActive(false) leaves 1 and stays active. A second
     * false reaches 0 and deactivates. An extra false is clamped back to 0.
     */
    public int setActive(boolean active) {
        int howManyActivations = -1;

        if (_started) {
            _activeReferences += (active ? 1 : -1);

            if (_activeReferences <= 0) {
                _activeReferences = 0;

                // Deactivates only if currently active and no timer is pending, so repeated
                // releases never stack timers.
                if (_active && null == _deactivateTimer) {
                    // In background mode 2, deactivation waits 2000 ms. A setActive(true) within
                    // that window cancels the timer below, and since _active is still true nothing
                    // restarts.
                    if (2 == Concurrent.getBackgroundMode()) {
                        // delay deactivation
                        _deactivateTimer = new DeactivateTimer(Helpers.wrapThis(this));
                        _handler.postDelayed(_deactivateTimer, 2000L);
                    } else {
                        setActiveInternal(false);
                    }
                }
            } else {
                if (null != _deactivateTimer) {
                    _handler.cancel(_deactivateTimer);
                    _deactivateTimer = null;
                }

                if (!_active) {
                    setActiveInternal(true);
                }
            }

            Debug.log(1, "[Briroto.setActive] Active references: " + Helpers.toString(_activeReferences));

            howManyActivations = _activeReferences;
        }

        return howManyActivations;
    }

    public boolean isActive() {
        return _active;
    }

    /**
     * Returns null when stopped or when the config has no token. In the second case, a token still
     * held by the server post is reported as a failed session. The cast requires the server post
     * object to implement GBatchListener.
     */
    public String getAccessToken() {
        String token = null;

        if (_started) {
            token = _config.getAccessToken();

            if (null == token) {
                // if the server post still holds a token, report its session as failed
                String accessToken = _serverPost.getAccessToken();

                if (null != accessToken) {
                    GBatchListener batchListener = (GBatchListener) _serverPost;
                    batchListener.sessionFailed(accessToken);
                }
            }
        }

        return token;
    }

    public GConfig getConfig() {
        return _config;
    }

    /**
     * The battery manager exists from the constructor but is exposed only after the first start,
     * and stays exposed after stop().
     */
    public GBatteryManager getBatteryManager() {
        return (_wasStarted) ? _batteryManager : null;
    }

    /**
     * Created lazily on first request after the first start and started only if running. An
     * instance first created after stop() stays unstarted. The same pattern is used by the user,
     * group, network, social, linked accounts, pairing and applications getters.
     */
    public GLocationManager getLocationManager() {
        GLocationManagerPrivate locationManager = null;

        if (_wasStarted) {
            if (null == _locationManager) {
                _locationManager = new LocationManager();

                if (_started) {
                    _locationManager.start(Helpers.wrapThis(this));
                }
            }

            locationManager = _locationManager;
        }

        return locationManager;
    }

    public GUserManager getUserManager() {
        GUserManagerPrivate userManager = null;

        if (_wasStarted) {
            if (null == _userManager) {
                _userManager = new UserManager();

                if (_started) {
                    // Unlike the other lazy managers, the user manager also receives the current
                    // account when it starts.
                    _userManager.start(Helpers.wrapThis(this), _config.getCurrentAccount());
                }
            }

            userManager = _userManager;
        }

        return userManager;
    }

    /**
     * The history manager is created only on the main thread. A first request from any other
     * thread returns null, but once it exists, any thread receives it.
     */
    public GHistoryManager getHistoryManager() {
        GHistoryManagerPrivate historyManager = null;

        if (_wasStarted) {
            if (null == _historyManager) {
                boolean uiThread = _handler.isMainThread();

                if (uiThread) {
                    _historyManager = new HistoryManager();

                    if (_started) {
                        _historyManager.start(Helpers.wrapThis(this));
                    }
                } else {
                    return historyManager;
                }
            }

            historyManager = _historyManager;
        }

        return historyManager;
    }

    public GGroupManager getGroupManager() {
        GGroupManagerPrivate groupManager = null;

        if (_wasStarted) {
            if (null == _groupManager) {
                _groupManager = new GroupManager();

                if (_started) {
                    _groupManager.start(Helpers.wrapThis(this));
                }
            }

            groupManager = _groupManager;
        }

        return groupManager;
    }

    public GNetworkManager getNetworkManager() {
        GNetworkManagerPrivate networkManager = null;

        if (_wasStarted) {
            if (null == _networkManager) {
                _networkManager = new NetworkManager();

                if (_started) {
                    _networkManager.start(Helpers.wrapThis(this));
                }
            }

            networkManager = _networkManager;
        }

        return networkManager;
    }

    public GSocialManager getSocialManager() {
        GSocialManagerPrivate socialManager = null;

        if (_wasStarted) {
            if (null == _socialManager) {
                _socialManager = new SocialManager();

                if (_started) {
                    _socialManager.start(Helpers.wrapThis(this));
                }
            }

            socialManager = _socialManager;
        }

        return socialManager;
    }

    public GLinkedAccountsManager getLinkedAccountsManager() {
        GLinkedAccountsManagerPrivate linkedManager = null;

        if (_wasStarted) {
            if (null == _linkedAccountsManager) {
                _linkedAccountsManager = new LinkedAccountsManager();

                if (_started) {
                    _linkedAccountsManager.start(Helpers.wrapThis(this));
                }
            }

            linkedManager = _linkedAccountsManager;
        }

        return linkedManager;
    }

    public GPairingManager getPairingManager() {
        GPairingManagerPrivate pairingManager = null;

        if (_wasStarted) {
            if (null == _pairingManager) {
                _pairingManager = new PairingManager();

                if (_started) {
                    _pairingManager.start(Helpers.wrapThis(this));
                }
            }

            pairingManager = _pairingManager;
        }

        return pairingManager;
    }

    public GApplicationsManager getApplicationsManager() {
        GApplicationsManagerPrivate applicationsManager = null;

        if (_wasStarted) {
            if (null == _applicationsManager) {
                _applicationsManager = new ApplicationsManager();

                if (_started) {
                    _applicationsManager.start(Helpers.wrapThis(this));
                }
            }

            applicationsManager = _applicationsManager;
        }

        return applicationsManager;
    }

    /**
     * Gated on _started, so this returns null before start and after stop. setActiveInternal()
     * relies on it returning a started instance while running.
     */
    public GDirectionsManager getDirectionsManager() {
        GDirectionsManagerPrivate dirManager = null;

        if (_started) {
            if (null == _directionsManager) {
                _directionsManager = new DirectionsManager();
                _directionsManager.start(Helpers.wrapThis(this));
            }

            dirManager = _directionsManager;
        }

        return dirManager;
    }

    /**
     * The triggers manager is built in the constructor, so the null check matters only in
     * principle. The getter still hides it when not running.
     */
    public GTriggersManager getTriggersManager() {
        GTriggersManagerPrivate triggersManager = null;

        if (_started) {
            if (null == _triggersManager) {
                _triggersManager = new TriggersManager();
                _triggersManager.start(Helpers.wrapThis(this));
            }

            triggersManager = _triggersManager;
        }

        return triggersManager;
    }

    public GPlaceSearchEngine getPlaceSearchEngine() {
        GPlaceSearchEnginePrivate engine = null;

        if (_started) {
            if (null == _placeSearchEngine) {
                _placeSearchEngine = new PlaceSearchEngine();
                _placeSearchEngine.start(Helpers.wrapThis(this));
            }

            engine = _placeSearchEngine;
        }

        return engine;
    }

    public GHandoffManager getHandoffManager() {
        return _handoffManager;
    }

    /**
     * Created on first use whatever the lifecycle state; canDeviceSendSms() and setSmsSendMode()
     * go through here.
     */
    public GSmsProvider getSmsProvider() {
        if (null == _smsProvider) {
            _smsProvider = HalFactory.createSmsProvider(_contextHolder.getContext());
        }

        return _smsProvider;
    }

    public String cleanupInviteCode(String shortCode) {
        return TicketCode.cleanupInviteCode(shortCode);
    }

    /**
     * Compares the numeric forms of the codes, so differently formatted codes with the same value
     * match. Two codes that both convert to 0 are treated as unequal.
     */
    public boolean compareInviteCodes(String a, String b) {
        long inviteA = TicketCode.toLong(a);
        long inviteB = TicketCode.toLong(b);

        return (inviteA == inviteB && 0 != inviteA);
    }

    public GEventSink decodeInvite(String shortCode, int operationType) {
        return decodeInvite(shortCode, operationType, null);
    }

    /**
     * The code is cleaned first; a null after cleanup, or a stopped instance, yields null.
     * Otherwise a fresh sink is returned at once. The cleaned code is stored in it under a fixed
     * context key, and the sink is handed to the InviteView endpoint the server post invokes.
     */
    public GEventSink decodeInvite(String shortCode, int operationType, GInvite invite) {
        shortCode = TicketCode.cleanupInviteCode(shortCode);

        GEventSink inviteView = null;

        if (_started && null != shortCode) {
            Debug.log(1, "[Briroto.decodeInvite] Code: " + shortCode);

            GEventSink sink = new EventSink();
            sink.associateContext(281474976710657L, shortCode);

            inviteView = sink;
            GApiEndpoint endpoint = new InviteView(Helpers.wrapThis(this), shortCode, sink, operationType, invite);
            _serverPost.invokeEndpoint(endpoint, true);
        }

        return inviteView;
    }

    /**
     * Returns true whenever it is running and the message is non-empty, even if nothing useful was
     * found. The parsed parts are handled in order: initial profile, invites, public groups,
     * viewer token, ticket, screen, then log level.
     */
    public boolean openUrl(String msg, int operationType, GInvite localInvite) {
        boolean success = false;

        if (_started && !Helpers.isEmpty(msg)) {
            Debug.log(1, "[Briroto.openUrl] Message: " + msg);

            GBrirotoPrivate _this = Helpers.wrapThis(this);
            UrlParser parser = new UrlParser();

            parser.parseUrls(msg, _config.getSupportedServersAndSchemes(), false);

            String nickname = parser.getInitialNickname();
            String avatar = parser.getInitialAvatar();

            applyInitialProfile(nickname, avatar);

            String server = parser.getServer();

            if (_config.isServerSupported(server)) {
                GArray<String> codes = parser.getInviteCodes();

                if (null != codes) {
                    int count = codes.length();

                    if (count > 0) {
                        // Collects only invites that produced a sink. The event is raised even if
                        // every decode failed, in which case it carries an empty vector.
                        GVector<GEventSink> sinks = new GVector<GEventSink>(count);

                        for (int i = 0; i < count; ++i) {
                            String code = codes.at(i);
                            GEventSink sink = decodeInvite(code, operationType, localInvite);

                            if (null != sink) {
                                sinks.addElement(sink);
                            }
                        }

                        eventsOccurred(_this, 65538, 1, sinks);
                    }
                }

                GArray<String> groupCodes = parser.getPublicGroups();

                if (null != groupCodes) {
                    int count = groupCodes.length();

                    if (count > 0) {
                        GVector<GGroup> groups = new GVector<GGroup>(count);

                        for (int i = 0; i < count; ++i) {
                            String code = groupCodes.at(i);

                            // When bit 1 of operationType is set, each group code is passed to the
                            // group manager as a GroupInvite event instead of being viewed. The
                            // groups vector then stays empty, but the event below still carries
                            // it.
                            if ((operationType & 1) != 0) {
                                GGroupInvite groupInvite = new GroupInvite(code, localInvite);
                                getGroupManager().eventsOccurred(_this, 9, 1, groupInvite);
                            } else {
                                GGroup group = getGroupManager().viewGroup(code);
                                groups.addElement(group);
                            }
                        }

                        eventsOccurred(_this, 65538, 8, groups);
                    }
                }
            } else {
                // For an unsupported server, invites and groups are skipped and an event carries
                // the server string. The viewer, ticket, screen and log-level steps below still
                // run.
                eventsOccurred(_this, 65538, 32768, server);
            }

            String viewer = parser.getViewer();

            if (!Helpers.isEmpty(viewer)) {
                _config.setViewerToken(viewer);
            }

            GTicket ticket = parser.getTicket();

            if (null != ticket) {
                eventsOccurred(_this, 65538, 2, ticket);
            }

            String screen = parser.getScreen();

            if (null != screen) {
                eventsOccurred(_this, 65538, 4, screen);
            }

            String level = parser.getLogLevel();

            // One parsed level sets both the file and debug levels and is saved. The values are
            // read back from config and applied to Debug. The event type is 256 when the file
            // level is at least 5, otherwise 128; for example, file level 6 gives 256.
            if (!Helpers.isEmpty(level)) {
                _config.setFileLevel(level);
                _config.setDebugLevel(level);
                _config.save();

                long fileLevel = _config.getFileLevel();
                long debugLevel = _config.getDebugLevel();

                Debug.updateLevels((int)(fileLevel), (int)(debugLevel), null);

                int type = 128;

                if (5 <= fileLevel) {
                    type = 256;
                }

                eventsOccurred(_this, 65538, type, null);
            }

            success = true;
        }

        return success;
    }

    /**
     * Only parses and returns the codes, with no lifecycle check and no events. The result may be
     * null.
     */
    public GArray<String> extractInviteCodes(String msg) {
        GArray<String> shortCodes = null;

        if (!Helpers.isEmpty(msg)) {
            UrlParser parser = new UrlParser();

            parser.parseUrls(msg, _config.getSupportedServersAndSchemes(), false);
            shortCodes = parser.getInviteCodes();
        }

        return shortCodes;
    }

    /**
     * Returns 0 for an empty code or one that converts to 0; otherwise the aspect is derived from
     * the numeric invite id.
     */
    public int getInviteAspect(String shortCode) {
        int aspect = 0;

        if (!Helpers.isEmpty(shortCode)) {
            long inviteId = TicketCode.toLong(shortCode);

            if (0 != inviteId) {
                aspect = TicketCode.getInviteAspect(inviteId);
            }
        }

        return aspect;
    }

    /**
     * Requires a running instance whose server post reports auth state 3. The returned Image
     * starts empty and is filled by CreateSnapshotJob on the image cache's job queue.
     */
    public GImage createInviteSnapshot(String inviteCode, GPrimitive coords, GPrimitive avatarProfile) {
        Image image = null;

        if (!Helpers.isEmpty(inviteCode)
                && null != coords && _started && _serverPost.getAuthState() == 3) {
            image = new Image();
            getImageCachePrivate().getJobQueue()
                    .addJob(new CreateSnapshotJob(Helpers.wrapThis(this), image, inviteCode, coords, avatarProfile));
        }

        return image;
    }

    public GTicket viewTicket(GUserTicket userTicket) {
        GTicket result = null;

        if (_started) {
            GUserManagerPrivate userMgr = (GUserManagerPrivate)getUserManager();
            result = userMgr.viewTicket(userTicket);
        }

        return result;
    }

    public boolean sendTicket(GTicket ticket) {
        boolean result = false;

        if (_started) {
            GHistoryManagerPrivate historyMgr = (GHistoryManagerPrivate)getHistoryManager();
            result = historyMgr.sendTicket(ticket);
        }

        return result;
    }

    /**
     * Acts only on a ticket in state 1 that carries exactly one invite. The invite gets the
     * current brand and is added as a recipient before the create request is sent. The casts
     * require the private implementations.
     */
    public void requestTicket(GTicket ticket) {
        if (_started) {
            GArray<GInvite> invites = (null != ticket) ? ticket.getInvites() : null;
            GInvite invite = (null != invites) && (invites.length() == 1) ? invites.at(0) : null;

            if (null != ticket && null != invite && ticket.getState() == 1) {
                invite.applyBrand(_brand);

                getRecipientsManager().addRecipient(invite);

                GApiEndpoint createEndpoint = new RequestInviteCreate(Helpers.wrapThis(this), (GTicketPrivate)ticket, (GInvitePrivate)invite);
                _serverPost.invokeEndpoint(createEndpoint, true);
            }
        }
    }

    public int canDeviceSendSms() {
        return getSmsProvider().canDeviceSendSms();
    }

    /**
     * Modes 1 and 3 are always accepted. Mode 2 is accepted unless the device reports 3 from
     * canDeviceSendSms(), and any other value is ignored. Unlike most settings here, this one can
     * change while running.
     */
    public void setSmsSendMode(int smsMode) {
        if (1 == smsMode) {
            _smsSendMode = smsMode;
        } else if (3 == smsMode) {
            _smsSendMode = smsMode;
        } else if (2 == smsMode) {
            if (3 != canDeviceSendSms()) {
                _smsSendMode = smsMode;
            }
        }
    }

    public int getSmsSendMode() {
        return _smsSendMode;
    }

    public void enableSmsScraping(boolean enable) {
        if (!_started) {
            _scrapIncomingSms = enable;
        }
    }

    public boolean isSmsScrapingEnabled() {
        return _scrapIncomingSms;
    }

    public void setEtaMode(int etaMode) {
        if (!_started) {
            _etaMode = etaMode;
        }
    }

    public int getEtaMode() {
        return _etaMode;
    }

    /**
     * Writable only before start but readable only while running; getExpireOnArrival() returns -1
     * in every other state.
     */
    public void setExpireOnArrival(int seconds) {
        if (!_started) {
            _config.setExpireOnArrival(seconds);
        }
    }

    public int getExpireOnArrival() {
        // Reports -1 while not started; the configured value is visible only when running.
        return (_started ? _config.getExpireOnArrival() : -1);
    }

    public void showDebugView() {
        DebugBase.showDebugView(Helpers.wrapThis(this));
    }

    /**
     * Both levels must lie in 1..7, otherwise nothing changes. Unlike the single-level overrides
     * below, this one is not saved to config.
     */
    public void overrideLoggingLevels(int fileLevel, int debugLevel) {
        if (fileLevel >= 1 && fileLevel <= 7 &&
                debugLevel >= 1 && debugLevel <= 7) {
            Debug.overrideLoggingLevels(fileLevel, debugLevel);
        }
    }

    public String getLogFile() {
        return Debug.getLogFile(Concurrent.getTime());
    }

    public GArray<GEventSink> findSinks(GEventListener listener) {
        return (null == listener) ? null : SinksFinder.find(Helpers.wrapThis(this), listener);
    }

    public void setRestoreHistory(boolean restore) {
        if (!_started) {
            _restoreHistory = restore;
        }
    }

    public boolean isHistoryRestored() {
        return _restoreHistory;
    }

    /**
     * Accepts any non-negative value or exactly -1, which is also the default. For example, -5 is
     * ignored. It can change while running.
     */
    public void setHistoryLookback(long lookback) {
        if (lookback >= 0 || -1 == lookback) {
            _historyLookback = lookback;
        }
    }

    public long getHistoryLookback() {
        return _historyLookback;
    }

    public void allowSiblingTickets(boolean allow) {
        if (!_started) {
            _siblingTickets = allow;
        }
    }

    public boolean areSiblingTicketsAllowed() {
        return _siblingTickets;
    }

    public void enablePrivateGroups(boolean enable) {
        if (!_started) {
            _privateGroups = enable;
        }
    }

    public boolean arePrivateGroupsEnabled() {
        return _privateGroups;
    }

    public boolean hasUserAccount() {
        GPrimitive account = _config.getCurrentAccount();
        return (null != account);
    }

    /**
     * Stores non-empty brands in lower case, so "MyBrand" becomes "mybrand". Null or empty values
     * are stored unchanged. requestTicket() applies this value to invites.
     */
    public void setBrand(String brand) {
        if (Helpers.isEmpty(brand)) {
            _brand = brand;
        } else {
            _brand = brand.toLowerCase();
        }
    }

    public String getBrand() {
        return _brand;
    }

    public void enableApplicationsManager(boolean enable) {
        if (!_started) {
            _applications = enable;
        }
    }

    public boolean isApplicationsManagerEnabled() {
        return _applications;
    }

    public String getBaseUrl() {
        return _baseUrl;
    }

    public String getApiKey() {
        return _apiKey;
    }

    public String getPrefix() {
        return _prefix;
    }

    public void verify() {
        _contextHolder.verifyFullConfiguration(Helpers.wrapThis(this));
    }

    /**
     * Assembles the version string "2.20.97" from its three numeric parts.
     */
    public String getApiVersion() {
        StringBuilder builder = new StringBuilder(10);
        builder.append(2);
        builder.append('.');
        builder.append(20);
        builder.append('.');
        builder.append(97);
        return builder.toString();
    }

    /**
     * Currently returns the same text as getApiVersion().
     */
    public String getApiVersionFull() {
        StringBuilder builder = new StringBuilder(20);
        builder.append(getApiVersion());
        return builder.toString();
    }

    /**
     * True only while active and at least one tracked user or group is active. Both managers are
     * created on demand by their getters.
     */
    private boolean isWatching() {
        return (_active && ((getUserManager().anyActiveTracked() || getGroupManager().anyActiveTracked())));
    }

    /**
     * Besides answering, this raises an event whenever the answer differs from the last one: 8192
     * on becoming true, 16384 on becoming false. _sharing starts false, so the first true result
     * always raises 8192.
     */
    public boolean isSharing() {
        boolean sharing = false;

        if (_config.isSharingLocation()) {
            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)getHistoryManager();
            sharing = historyManager.anyActive(false);
        }

        if (sharing != _sharing) {
            _sharing = sharing;
            int event = (sharing) ? 8192 : 16384;
            eventsOccurred(Helpers.wrapThis(this), 65538, event, null);
        }

        return sharing;
    }

    /**
     * Checked only while active; when inactive the history manager is not consulted at all.
     */
    public boolean isSharingSiblings() {
        boolean allowed = false;

        if (_active) {
            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)getHistoryManager();
            allowed = historyManager.anyActive(true);
        }

        return allowed;
    }

    /**
     * Has side effects as well as answering. It starts or stops location updates to match sharing
     * and sets the battery keep-awake state. The answer is true only when the battery is fine and
     * there is a reason to post: sharing, watching, sibling sharing, or pending data.
     */
    public boolean okToPost() {
        boolean sharing = isSharing();

        GLocationManagerPrivate locationManager = (GLocationManagerPrivate)getLocationManager();
        locationManager.startStopLocation(sharing);

        GBatteryManagerPrivate battery = (GBatteryManagerPrivate)getBatteryManager();
        battery.setKeepAwake();

        boolean okay = getBatteryManager().isBatteryOk();

        okay = okay && ((sharing)
                    || isWatching()
                    || isSharingSiblings()
                    || _serverPost.haveDataToPost());

        return okay;
    }

    public void startStopLocation() {
        GLocationManagerPrivate locationManager = (GLocationManagerPrivate)getLocationManager();
        locationManager.startStopLocation(isSharing());
    }

    public GContextHolder getContextHolder() {
        return _contextHolder;
    }

    public void enableAccountSharing(boolean enable) {
        if (!_started) {
            _accountSharing = enable;
        }
    }

    /**
     * Also returns true whenever the platform reports the OS name "bb", whatever the flag says.
     */
    public boolean isAccountSharingEnabled() {
        return (_accountSharing || Platform.getOsName().equals("bb"));
    }

    /**
     * Needs a running instance and at least one non-empty value; the InitialProfile helper applies
     * them.
     */
    public void applyInitialProfile(String nickname, String avatar) {
        if (_started && (!Helpers.isEmpty(nickname) || !Helpers.isEmpty(avatar))) {
            InitialProfile profileApplicator = new InitialProfile();
            profileApplicator.apply(Helpers.wrapThis(this), nickname, avatar);
        }
    }

    public GDiagnosticsManager getDiagnosticsManager() {
        return _diagnosticsManager;
    }

    /**
     * Not gated, so it can be created before start(), in which case start() starts it. The
     * favorites, messages, wifi, places and ticket protocol getters behave the same way.
     */
    public GRecipientsManager getRecipientsManager() {
        if (null == _recipientsManager) {
            _recipientsManager = new RecipientsManager();
            if (_started) {
                _recipientsManager.start(Helpers.wrapThis(this));
            }
        }

        return _recipientsManager;
    }

    public GFavoritesManager getFavoritesManager() {
        if (null == _favoritesManager) {
            // Favorites, like messages and places below, load their stored data as soon as they
            // are created, even before start.
            _favoritesManager = new FavoritesManager();
            _favoritesManager.load(_contextHolder, _prefix);
            if (_started) {
                _favoritesManager.start(Helpers.wrapThis(this));
            }
        }

        return _favoritesManager;
    }

    public GMessagesManager getMessagesManager() {
        if (null == _messagesManager) {
            _messagesManager = new MessagesManager();
            _messagesManager.load(_contextHolder, _prefix);
            if (_started) {
                _messagesManager.start(Helpers.wrapThis(this));
            }
        }

        return _messagesManager;
    }

    public GWifiManager getWifiManager() {
        if (null == _wifiManager) {
            _wifiManager = new WifiManager();
            if (_started) {
                _wifiManager.start(Helpers.wrapThis(this));
            }
        }

        return _wifiManager;
    }

    public GPlacesManager getPlacesManager() {
        if (null == _placesManager) {
            _placesManager = new PlacesManager();
            _placesManager.load(_contextHolder, _prefix);
            if (_started) {
                _placesManager.start(Helpers.wrapThis(this));
            }
        }

        return _placesManager;
    }

    /**
     * Gated on _started. createInviteSnapshot(), onLowMemory() and setActiveInternal() call it
     * only while running, so they always get a live cache.
     */
    public GImageCache getImageCache() {
        GImageCachePrivate imageCache = null;

        if (_started) {
            if (null == _imageCache) {
                _imageCache = new ImageCache();
                _imageCache.start(Helpers.wrapThis(this));
            }
            imageCache = _imageCache;
        }

        return imageCache;
    }

    public void registerDeviceToken(String token) {
        if (_started && !Helpers.isEmpty(token)) {
            Debug.log(2, "[Briroto.registerDeviceToken]");

            GApiEndpoint registerEndpoint = new RegisterDevice(Helpers.wrapThis(this), token);
            _serverPost.invokeEndpoint(registerEndpoint, true);
        }
    }

    /**
     * Sends the same endpoint with a null token, which is the unregister form of the request.
     */
    public void unregisterDeviceToken() {
        if (_started) {
            Debug.log(2, "[Briroto.unregisterDeviceToken]");

            GApiEndpoint registerEndpoint = new RegisterDevice(Helpers.wrapThis(this), null);
            _serverPost.invokeEndpoint(registerEndpoint, true);
        }
    }

    /**
     * Checks only that a registration token is stored; it does not check it with the server.
     */
    public boolean hasValidDeviceToken() {
        String regToken = _config.getRegistrationToken();
        return null != regToken;
    }

    public void handleRemoteNotification(String notification) {
        handleRemoteNotification(notification, null);
    }

    /**
     * The notification center cannot be null here, because its getter creates and starts it while
     * running.
     */
    public void handleRemoteNotification(String notification, String clientMsgId) {
        if (_started) {
            Debug.log(2, "[Briroto.handleRemoteNotification] PUSH notification is reveived");

            Debug.dumpPackets(notification);

            GNotificationCenter notifCenter = getNotificationCenter();
            notifCenter.handle(notification, clientMsgId);
        }
    }

    /**
     * Needs a running instance, non-empty recipient and type, and a payload. True means the
     * message was handed to the user manager, not that it was delivered.
     */
    public boolean postMessage(String rcpt, long cid, String type, GPrimitive obj) {
        boolean success = false;


        if (_started && !Helpers.isEmpty(rcpt) && !Helpers.isEmpty(type) && null != obj) {
            GUserManagerPrivate userManager = (GUserManagerPrivate)getUserManager();
            userManager.postMessage(rcpt, cid, type, obj);

            success = true;
        }

        return success;
    }

    public void enablePushEchoing(boolean enable) {
        _pushEchoing = enable;
    }

    public boolean isPushEchoingEbabled() {
        return _pushEchoing;
    }

    /**
     * The level is applied at once and also saved under "g.dbgLog", so it outlasts the process,
     * unlike overrideLoggingLevels().
     */
    public void overrideDebugLoggingLevel(int level) {
        if (level >= 1 && level <= 7) {
            Debug.overrideDebugLoggingLevel(level);

            GPrimitive cfg = _config.getContents();
            String key = Helpers.staticString("g.dbgLog");
            cfg.put(key, level);

            _config.save();
        }
    }

    public int getDebugLoggingLevel() {
        return Debug.getDebugLoggingLevel();
    }

    /**
     * Same as the debug override, but saved under "g.fileLog".
     */
    public void overrideFileLoggingLevel(int level) {
        if (level >= 1 && level <= 7) {
            Debug.overrideFileLoggingLevel(level);

            GPrimitive cfg = _config.getContents();
            String key = Helpers.staticString("g.fileLog");
            cfg.put(key, level);

            _config.save();
        }
    }

    public int getFileLoggingLevel() {
        return Debug.getFileLoggingLevel();
    }

    /**
     * Writes a static field, so the name applies to the whole process, not just this instance.
     */
    public void setBuildName(String buildName) {
        StaticConfig.BUILD_NAME = buildName;
    }

    public GPrimitive getAccountProfile() {
        return _accountProfile;
    }


    public GServerPost getServerPost() {
        return _serverPost;
    }

    /**
     * Null while stopped, and the queue is discarded on stop() in any case.
     */
    public GJobQueue getJobQueue() {
        return (_started) ? _jobQueue : null;
    }

    public GTicketProtocol getTicketProtocol() {
        if (null == _ticketProtocol) {
            _ticketProtocol = new TicketProtocol();
            if (_started) {
                _ticketProtocol.start(Helpers.wrapThis(this));
            }
        }

        return _ticketProtocol;
    }

    /**
     * Created on first request while running. It is not started and not stopped by stop().
     */
    public GContentResolver getContentResolver() {
        GContentResolver resolver = null;

        if (_started) {
            if (null == _contentResolver) {
                _contentResolver = new ContentResolver();
            }

            resolver = _contentResolver;
        }

        return resolver;
    }

    public GAvatarUploader getAvatarUploader() {
        GAvatarUploader avatarUploader = null;

        if (_started) {
            if (null == _avatarUploader) {
                _avatarUploader = new AvatarUploader();
                _avatarUploader.start(Helpers.wrapThis(this));
            }

            avatarUploader = _avatarUploader;
        }

        return avatarUploader;
    }

    public GNotificationCenter getNotificationCenter() {
        GNotificationCenter notifCenter = null;

        if (_started) {
            if (null == _notificationCenter) {
                _notificationCenter = new NotificationCenter(_contextHolder, _prefix);
                _notificationCenter.start(Helpers.wrapThis(this));
            }

            notifCenter = _notificationCenter;
        }

        return notifCenter;
    }

    public GMessageCenter getMessageCenter() {
        return (_started) ? _messageCenter : null;
    }

    public GCorrectedTime getCorrectedTime() {
        return _correctedTime;
    }

    public GHandlerManager getHandlerManager() {
        return _handlerManager;
    }


    public GConfigPrivate getConfigPrivate() {
        return _config;
    }

    public GNetworkManagerPrivate getNetworkManagerPrivate() {
        return (GNetworkManagerPrivate)getNetworkManager();
    }

    public GImageCachePrivate getImageCachePrivate() {
        return (GImageCachePrivate)getImageCache();
    }

    public GDirectionsManagerPrivate getDirectionsManagerPrivate() {
        return (GDirectionsManagerPrivate)getDirectionsManager();
    }

    public GLocationManagerPrivate getLocationManagerPrivate() {
        return (GLocationManagerPrivate)getLocationManager();
    }

    public GLinkedAccountsManagerPrivate getLinkedAccountsManagerPrivate() {
        return (GLinkedAccountsManagerPrivate)getLinkedAccountsManager();
    }

    public GUserManagerPrivate getUserManagerPrivate() {
        return (GUserManagerPrivate)getUserManager();
    }

    public GHistoryManagerPrivate getHistoryManagerPrivate() {
        return (GHistoryManagerPrivate)getHistoryManager();
    }

    public GBatteryManagerPrivate getBatteryManagerPrivate() {
        return (GBatteryManagerPrivate)getBatteryManager();
    }

    private GTriggersManagerPrivate getTriggersManagerPrivate() {
        return (GTriggersManagerPrivate)getTriggersManager();
    }

    public void onLowMemory() {
        if (_started) {
            getImageCachePrivate().onLowMemory();
        }
    }

    /**
     * Handles a new location fix. When inactive, history state is updated first; in background
     * mode 1 the battery is also refreshed and the fix is dropped if the battery is low. When
     * sharing, the fix is queued for posting. Otherwise location updates are stopped and any
     * queued locations are flushed.
     */
    public void addLocation(GLocation location) {
        long now = _correctedTime.getTime();

        if (!_active) {
            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)getHistoryManager();
            historyManager.updateState(now);

            if (1 == Concurrent.getBackgroundMode()) {
                GBatteryManagerPrivate battery = (GBatteryManagerPrivate)getBatteryManager();
                battery.updateStatus();

                if (!getBatteryManager().isBatteryOk()) {
                    return;
                }
            }
        }

        boolean sharing = isSharing();

        if (sharing) {
            _serverPost.addLocation(now, location);
        } else {
            GLocationManagerPrivate locationManager = (GLocationManagerPrivate)getLocationManager();
            locationManager.startStopLocation(false);

            // if there are any pending locations, post them
            if (_serverPost.haveLocationsToPost()) {
                _serverPost.doPost();
            }
        }

        // The self location is always updated, but observers are notified only when active and
        // sharing.
        GUserManagerPrivate userManager = (GUserManagerPrivate)getUserManager();
        boolean notifyObserver = _active && sharing;
        userManager.setSelfLocation(location, sharing, notifyObserver);
    }

    /**
     * A rejected fix only matters for stopping location updates once sharing has ended; the fix
     * itself is dropped.
     */
    public void declineLocation(GLocation location) {
        boolean sharing = isSharing();

        if (!sharing) {
            GLocationManagerPrivate locationManager = (GLocationManagerPrivate)getLocationManager();
            locationManager.startStopLocation(false);
        }
    }

    /**
     * Listener management goes to the shared sink, and stop() removes every listener from it.
     */
    public boolean addListener(GEventListener listener) {
        return _commonSink.addListener(listener);
    }

    public boolean removeListener(GEventListener listener) {
        return _commonSink.removeListener(listener);
    }

    public GArray<GEventListener> getListeners() {
        return _commonSink.getListeners();
    }

    /**
     * This instance is passed as the source sink, so listeners see the Briroto object as the
     * sender.
     */
    public void eventsOccurred(GBriroto briroto, int category, int events, Object related) {
        _commonSink.eventsOccurred((GEventSink) Helpers.wrapThis(this), briroto, category, events, related);
    }

    /**
     * The context methods below delegate to the shared sink's key-to-object store.
     */
    public boolean hasContext(long type) {
        return _commonSink.hasContext(type);
    }

    public void associateContext(long type, Object context) {
        _commonSink.associateContext(type, context);
    }

    public Object getContext(long type) {
        return _commonSink.getContext(type);
    }

    public void clearContext(long type) {
        _commonSink.clearContext(type);
    }

    public Enumeration<Long> getContextKeys() {
        return _commonSink.getContextKeys();
    }

    public void deriveContext(GEventSink sink) {
        _commonSink.deriveContext(sink);
    }

    /**
     * The parameter is not used; start() proceeds only when both the cleaned base URL and the API
     * key are non-empty.
     */
    private boolean processBaseUrl(GBrirotoPrivate briroto) {
        return (!Helpers.isEmpty(_baseUrl) && !Helpers.isEmpty(_apiKey));
    }

    /**
     * Does nothing unless the state really changes, and is reached only while running. Config is
     * saved before deactivating, so settings changed while active are written out. The flag then
     * goes to the job queue, services and managers; some are created here by their getters.
     */
    private void setActiveInternal(boolean active) {
        if (_active != active) {
            boolean post = false;

            if (!active) {
                _config.save();
            }

            _active = active;
            _jobQueue.setActive(active);
            _handlerManager.setActive(active);
            _service.setActive(_active);
            _serverPost.setActive(_active);
            _handoffManager.setActive(_active);

            GNotificationCenter notificationCenter = getNotificationCenter();
            notificationCenter.setActive(_active);

            GImageCachePrivate imgCache = getImageCachePrivate();
            imgCache.setActive(_active);

            GWifiManager wifiManager = getWifiManager();
            wifiManager.setActive(_active);

            GDirectionsManagerPrivate dirManagerPriv = getDirectionsManagerPrivate();
            dirManagerPriv.setActive(_active);

            GLocationManagerPrivate locManagerPriv = getLocationManagerPrivate();
            locManagerPriv.setActive(_active);

            GUserManagerPrivate userManagerPriv = getUserManagerPrivate();
            userManagerPriv.setActive(_active);

            GHistoryManagerPrivate historyManagerPriv = getHistoryManagerPrivate();
            historyManagerPriv.setActive(_active);

            // Checked only after every manager has the new state, because okToPost() uses
            // isWatching(), which reads _active.
            if (okToPost()) {
                post = true;
            }

            if (post) {
                _serverPost.doPost();
            }

            GBrirotoPrivate _this = Helpers.wrapThis(this);

            // Listeners hear about the change only after posting is settled and all managers are
            // updated.
            eventsOccurred(_this, 1, 67108864, null);

            _correctedTime.stateChanged();

            _diagnosticsManager.logEvent(Helpers.staticString("platform"), Helpers.staticString("state"), Helpers.staticString((_active) ? "active" : "inactive"));
            Debug.log(3, new StringBuilder(Helpers.staticString("[Briroto.setActive] active:")).append(_active ? "true" : "false").append(" post:").append(post ? "true" : "false").toString());
        }
    }

    /**
     * Runs the delayed deactivation. It clears the pending field first, so a later release can
     * schedule a fresh timer. If the instance was stopped meanwhile, it does nothing.
     */
    private static class DeactivateTimer implements Runnable {
        public DeactivateTimer(Briroto briroto) {
            _briroto = briroto;
        }

        public void run() {
            if (_briroto._started) {
                _briroto._deactivateTimer = null;
                _briroto.setActiveInternal(false);
            }
        }

        private Briroto _briroto;
    }

    /**
     * Current activity state, changed only through setActiveInternal().
     */
    private boolean _active;
    /**
     * Count of setActive(true) calls not yet released; clamped at 0 and reset on start and stop.
     */
    private int _activeReferences;
    private int _smsSendMode;
    private int _etaMode;
    private boolean _restoreHistory;
    /**
     * -1 is the default and the only negative value setHistoryLookback() accepts.
     */
    private long _historyLookback;
    private boolean _scrapIncomingSms;
    private boolean _accountSharing;
    private boolean _siblingTickets;
    private boolean _privateGroups;
    private boolean _pushEchoing;
    private boolean _applications;
    /**
     * True only between start() and stop(); most runtime operations check this.
     */
    private boolean _started;
    /**
     * Set by the first successful start() and never cleared. It blocks a second start and keeps
     * _wasStarted-gated getters working.
     */
    private boolean _wasStarted;
    /**
     * The last sharing state reported by isSharing(), used to raise events only on changes.
     */
    private boolean _sharing;
    private String _brand;
    private String _baseUrl;
    private String _apiKey;
    private String _prefix;
    private GPrimitive _accountProfile;
    /**
     * Non-null only while a delayed deactivation is waiting on the handler.
     */
    private Runnable _deactivateTimer;
    private GHandler _handler;
    private CommonSink _commonSink;
    private GHandlerManager _handlerManager;
    private GCorrectedTime _correctedTime;
    private GServiceWrapper _service;
    private GSmsProvider _smsProvider;
    private GContextHolder _contextHolder;
    private GConfigPrivate _config;
    private GServerPost _serverPost;
    private GNetworkManagerPrivate _networkManager;
    private GLinkedAccountsManagerPrivate _linkedAccountsManager;
    private GSocialManagerPrivate _socialManager;
    private GPairingManagerPrivate _pairingManager;
    private GApplicationsManagerPrivate _applicationsManager;
    private GDirectionsManagerPrivate _directionsManager;
    private GFavoritesManagerPrivate _favoritesManager;
    private GRecipientsManager _recipientsManager;
    private GMessagesManager _messagesManager;
    private GWifiManager _wifiManager;
    private GPlacesManager _placesManager;
    private GImageCachePrivate _imageCache;
    private GAvatarUploader _avatarUploader;
    private GLocationManagerPrivate _locationManager;
    private GUserManagerPrivate _userManager;
    private GHistoryManagerPrivate _historyManager;
    private GGroupManagerPrivate _groupManager;
    private GMessageCenter _messageCenter;
    private GBatteryManagerPrivate _batteryManager;
    private GDiagnosticsManager _diagnosticsManager;
    private GHandoffManagerPrivate _handoffManager;
    private GTriggersManagerPrivate _triggersManager;
    private GPlaceSearchEnginePrivate _placeSearchEngine;
    private GTicketProtocol _ticketProtocol;
    private GContentResolver _contentResolver;
    private GNotificationCenter _notificationCenter;
    private GJobQueue _jobQueue;
}
