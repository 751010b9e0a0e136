/*
 * Acts as the central object of the library: it holds settings, owns or lazily creates every
 * manager, and routes events to listeners through one shared sink. The constructor stores the key
 * and prefix, builds the always-present components, and loads configuration when the base URL
 * cleans up. Setters called before start() fix behaviour flags. start() checks the URL and key,
 * sets m_started and m_managersAllowed, then starts components in a fixed order, while getters
 * create managers on first use and start them at once if already started. setActive counts
 * references and drives applyActiveState, and stop() tears everything down on the main thread.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GApplicationsManager;
import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GChatManager;
import com.briroto.android.api.GConfig;
import com.briroto.android.api.GConsentManager;
import com.briroto.android.api.GCoreHealthCheck;
import com.briroto.android.api.GCustomerPickupManager;
import com.briroto.android.api.GDataRateCalculator;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GHandoffManager;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GLogReceiver;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.api.GPairingManager;
import com.briroto.android.api.GPlaceSearchEngine;
import com.briroto.android.api.GPoiManager;
import com.briroto.android.api.GPremiumInvitesManager;
import com.briroto.android.api.GRoutingRateCalculator;
import com.briroto.android.api.GSiteConfigurationManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTriggersManager;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.debug.TaskDispatcher;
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

public class BrirotoImpl implements GBrirotoPrivate
{
    /**
     * Only stores values and builds components, and nothing is started here, so gated managers
     * stay unavailable until start(). If the base URL cannot be cleaned up, the constructor
     * returns before loading config. That leaves m_baseUrl null, which makes isConfigured fail, so
     * start() then does nothing.
     */
    public BrirotoImpl(GContextHolder context,
                       String baseUrl,
                       String apiKey,
                       String prefix)
    {
        Debug.log(1, "[Briroto.Briroto]");

        // Save everything
        m_apiKey = apiKey;
        m_prefix = prefix;

        // Initialize variables
        m_active = false;
        // The defaults below are what the getters report until a setter changes them. Several of
        // those setters refuse changes once start() has run.
        m_activeReferences = 0;
        m_context = context;
        m_smsSendMode = 1;
        // ETA mode 1 keeps ETA off in the directions manager, since setEtaMode enables it only for
        // mode 2.
        m_etaMode = 1;
        m_restoreHistory = false;
        // -1 is the one negative value setHistoryLookback also accepts; any other negative input
        // is ignored there.
        m_historyLookback = -1L;
        // 24 * 60 * 60 * 1000 = 86,400,000 milliseconds. setCardActivityLookback only replaces it
        // with a value of zero or more.
        m_cardActivityLookback = 24 * 60 * 60 * 1000L;  // 1 day
        m_cardActivityLookbackEnabled = true;
        m_smsScrapingEnabled = false;
        m_siblingTicketsAllowed = false;
        m_inviteViewersTracking = false;
        m_pushEchoing = true;
        m_applicationsManagerEnabled = false;
        m_started = false;
        m_managersAllowed = false;
        // Starts false, so the first isSharing() call that finds sharing active fires the sharing
        // event, while a first false result fires nothing.
        m_sharingNow = false;

        // These static fields take the raw baseUrl argument, not the cleaned form computed below,
        // and are written even when that cleanup fails.
        DiagnosticsReport.baseUrl = baseUrl;
        DiagnosticsReport.appKey = apiKey;

        // Set up debugging next
        Debug.init(context);
        // The crash reporter is installed here. The diagnostics manager is attached to it only in
        // start() and detached again in stop().
        CrashReporter.install();

        // Create handler
        m_handler = HalFactory.createHandler();

        // The corrected clock exists from construction, so getTime() and the timestamp in
        // addLocation work even before start().
        m_correctedTime = new CorrectedTimeImpl();

        // The sink holds listeners and context entries. addListener, removeListener, the context
        // methods and eventsOccurred all delegate to it.
        m_sink = new CommonSink(Helpers.staticString("Briroto"));
        m_serviceWrapper = HalFactory.createServiceWrapper();
        // Config is created here but filled only by the load call at the end, which is skipped
        // when the base URL is rejected.
        m_config = new ConfigImpl();

        // The components built from here on exist for the object's whole life. stop() stops them
        // without null checks, unlike the lazily created managers, which are only stopped when
        // present.
        m_serverPost = new ServerPostManager();
        m_dataRate = new DataRateCalculator();
        m_ticketViewerEventManager = new ViewerEventNotifier();
        m_routingRate = new RoutingRateCalculator();
        m_messageCenter = new MessageCenterImpl();
        m_batteryManager = new BatteryManager();
        m_diagnosticsManager = new DiagnosticsLogger();
        m_handoffManager = new HandoffManager();
        m_triggersManager = new TriggersManager();
        m_consentManager = new ConsentManager();
        m_premiumInvitesManager = new PremiumInvitesManager();
        m_consumerStatsCollector = new ConsumerStatsCollector();

        // Self-sanity check
        m_baseUrl = UrlParser.cleanupBaseUrl(baseUrl);
        // A null result marks the URL as unusable. Returning here skips the config load and leaves
        // start() unable to pass isConfigured.
        if (m_baseUrl == null)
        {
            return;
        }

        // Init config
        m_config.load(m_context, m_prefix, m_baseUrl, m_apiKey);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return m_sink.addListener(listener);
    }

    /**
     * Feeds one location fix into the sharing pipeline, stamped with corrected time. While
     * inactive, it first updates history state, and in background mode 1 it drops the fix when the
     * battery is not ok. When sharing, the fix is queued for posting. Otherwise location updates
     * are stopped and any queued locations are flushed. The user manager gets every fix that is
     * not dropped, along with the sharing flag.
     */
    @Override
    public void addLocation(GLocation location)
    {
        long time = m_correctedTime.getTime();
        if (!m_active)
        {
            getHistoryManagerPrivate().updateState(time);

            // In background mode skip the location while the battery is not ok
            if (1 == Concurrent.getBackgroundMode())
            {
                getBatteryManagerPrivate().updateStatus();
                if (!getBatteryManager().isBatteryOk())
                {
                    return;
                }
            }
        }

        // isSharing() may fire a sharing-state event as a side effect. It is therefore read once
        // and reused for the branch below and for the user-manager call.
        boolean sharing = isSharing();
        if (sharing)
        {
            m_serverPost.addLocation(time, location);
        }
        else
        {
            // With nothing shared, location is turned off, but fixes queued while sharing was on
            // are still posted.
            getLocationManagerPrivate().startStopLocation(false);
            if (m_serverPost.haveLocationsToPost())
            {
                m_serverPost.doPost();
            }
        }

        // The third flag is true only when the object is both active and sharing. For example,
        // sharing while inactive passes true, false.
        getUserManagerPrivate().setSelfLocation(location, sharing, m_active && sharing);
        m_serviceWrapper.updatePushAvailability();
    }

    /**
     * Like the other enable and allow setters guarded by m_started, a call after start() is
     * ignored without notice, so these must be set before start().
     */
    @Override
    public void allowSiblingTickets(boolean enable)
    {
        if (!m_started)
        {
            m_siblingTicketsAllowed = enable;
        }
    }

    @Override
    public boolean areSiblingTicketsAllowed()
    {
        return m_siblingTicketsAllowed;
    }

    @Override
    public void associateContext(long key, Object context)
    {
        m_sink.associateContext(key, context);
    }

    @Override
    public int canDeviceSendSms()
    {
        return getSmsProvider().canDeviceSendSms();
    }

    @Override
    public void cancelAuthRequestNotification()
    {
        // Raised as a platform event through the sink, so every attached listener receives it.
        eventsOccurred(Helpers.wrapThis(this), GEP.LISTENER_PLATFORM, GEP.PLATFORM_CANCEL_AUTH_REQUEST, null);
    }

    @Override
    public String cleanupInviteCode(String code)
    {
        return TicketCode.cleanupInviteCode(code);
    }

    @Override
    public void clearContext(long key)
    {
        m_sink.clearContext(key);
    }

    /**
     * Both codes go through the same cleanup before comparing, so codes that differ only in what
     * cleanup removes compare equal. The non-null check means two codes that both fail cleanup are
     * never reported as equal.
     */
    @Override
    public boolean compareInviteCodes(String firstCode, String secondCode)
    {
        String full1 = TicketCode.cleanupInviteCode(firstCode);
        String full2 = TicketCode.cleanupInviteCode(secondCode);
        return Helpers.safeEquals(full1, full2) && full1 != null;
    }

    /**
     * The labelled block works as a forward jump: each refusal breaks out to the null return.
     * Confirmation is refused once start() has run or when config already holds an account.
     */
    @Override
    public GEventSink confirmAccount(String cookie, GPrimitive user)
    {
        invoke_configuration_failure:
        {
            // Confirmation is only possible before start
            if (m_managersAllowed)
            {
                break invoke_configuration_failure;
            }

            // Too late already logged in
            if (hasUserAccount())
            {
                break invoke_configuration_failure;
            }

            // Perform confirmation
            return AccountManagerImpl.startConfirmation(Helpers.wrapThis(this), cookie, user);
        }

        return null;
    }

    /**
     * Returns an empty CachedImage at once. The InviteSnapshotJob on the image cache's queue fills
     * it later, so callers must not expect content on return. Returns null for an empty ticket id,
     * a null user, before start, or while the server-post auth state is other than 3.
     */
    @Override
    public GImage createInviteSnapshot(String ticketId,
                                       GPrimitive user,
                                       GPrimitive override)
    {
        // Check parameters
        if (Helpers.isEmpty(ticketId) || user == null || !m_started)
        {
            return null;
        }

        // Make sure the user is logged in
        if (3 != m_serverPost.getAuthState())
        {
            return null;
        }

        // Prepare image
        CachedImage snapshot = new CachedImage();

        // Fire a job to generate and fetch snapshot
        InviteSnapshotJob job = new InviteSnapshotJob(Helpers.wrapThis(this), snapshot, ticketId, user, override);
        // The image cache getter is gated only on m_started, which was checked above, so the
        // private getter is non-null here.
        getImageCachePrivate().getJobQueue().addJob(job);

        return snapshot;
    }

    /**
     * Only acts when nothing is shared. While sharing, location must keep running, so the call
     * then does nothing.
     */
    @Override
    public void declineLocation(GLocation location)
    {
        // Make sure we're not sharing anything
        if (!isSharing())
        {
            getLocationManagerPrivate().startStopLocation(false);
        }
    }

    @Override
    public GEventSink decodeInvite(String code, int options)
    {
        return decodeInvite(code, options, null);
    }

    /**
     * Cleans the code, classifies it with getInviteAspect, and returns a fresh EventSinkWrapper
     * that receives the result events. Aspects 1 and 2 go to the server as an InviteJob. Aspect 3
     * goes to the card manager when cards are enabled. Every other non-zero aspect gets the same
     * event pair on the wrapper that a disabled card invite gets. Returns null before start, for
     * an uncleanable code, or for aspect 0.
     */
    @Override
    public GEventSink decodeInvite(String code, int options, GInvite recipient)
    {
        // Check parameters first
        code = TicketCode.cleanupInviteCode(code);
        if (!m_started || code == null)
        {
            return null;
        }

        Debug.log(1, "[Briroto.decodeInvite] Code: " + code);

        // Forward to appropriate manager or handle ourselves
        int type = TicketCode.getInviteAspect(code);
        if (0 == type)
        {
            return null;
        }

        // Create a listener to aggregate all events and use it as our sink
        EventSinkWrapper listener = new EventSinkWrapper();
        // The cleaned code is stored in the wrapper's context under this fixed key before any job
        // or manager can report through it.
        listener.associateContext(281474976710657L, code);

        GBrirotoPrivate briroto = Helpers.wrapThis(this);
        if (type == 1 || type == 2)
        {
            InviteJob job = new InviteJob(briroto, code, listener, options, recipient);

            m_serverPost.invokeEndpoint(job, true);
        }
        else if (type == 3)
        {
            if (m_config.areCardsEnabled())
            {
                // Reached only with cards enabled in config, so getCardManagerPrivate is non-null
                // here.
                getCardManagerPrivate().decodeInvite(listener, code, options, recipient);
            }
            else
            {
                // Reported on the returned wrapper, not through this object's eventsOccurred.
                listener.eventsOccurred(briroto, 2, 2, code);
            }
        }
        else
        {
            listener.eventsOccurred(briroto, 2, 2, code);
        }

        // The caller gets the wrapper even when a result event has already been sent on it by the
        // branches above.
        return listener;
    }

    @Override
    public void deriveContext(GEventSink destination)
    {
        m_sink.deriveContext(destination);
    }

    @Override
    public void enableApplicationsManager(boolean enabled)
    {
        if (!m_started)
        {
            m_applicationsManagerEnabled = enabled;
        }
    }

    @Override
    public void enableInviteViewersTracking(boolean enabled)
    {
        if (!m_started)
        {
            m_inviteViewersTracking = enabled;
        }
    }

    /**
     * Unlike the neighbouring flags, push echoing can still change after start().
     */
    @Override
    public void enablePushEchoing(boolean enabled)
    {
        m_pushEchoing = enabled;
    }

    @Override
    public void enableSmsScraping(boolean enabled)
    {
        if (!m_started)
        {
            m_smsScrapingEnabled = enabled;
        }
    }

    @Override
    public void enableXoANotifications(boolean enabled)
    {
        m_serviceWrapper.enableXoANotifications(enabled);
    }

    /**
     * Every event raised by this class passes through here. The sink receives this object as the
     * sending sink together with the briroto argument.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object object)
    {
        m_sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, object);
    }

    /**
     * Returns null for empty text. Otherwise it returns the invite codes that UrlParser collects
     * from URLs whose server or scheme config lists as supported.
     */
    @Override
    public GArray<String> extractInviteCodes(String message)
    {
        if (Helpers.isEmpty(message))
        {
            return null;
        }

        UrlParser match = new UrlParser();
        match.parseUrls(message, m_config.getSupportedServersAndSchemes(), false);
        return match.getInviteCodes();
    }

    /**
     * A null listener yields null rather than an empty collection.
     */
    @Override
    public GArray<GEventSink> findSinks(GEventListener listener)
    {
        if (listener == null)
        {
            return null;
        }

        return SinkCollector.collectSinks(Helpers.wrapThis(this), listener);
    }

    /**
     * Available only after start. When config holds no token, the value the server-post manager
     * reports as its access token is removed from it by id, and null is returned.
     */
    @Override
    public String getAccessToken()
    {
        // See if we've started
        if (!m_started)
        {
            return null;
        }

        String token = m_config.getAccessToken();
        if (null == token)
        {
            String invalid = m_serverPost.getAccessToken();
            if (null != invalid)
            {
                ((ServerPostManager)m_serverPost).removeItemById(invalid);
            }
        }
        return token;
    }

    @Override
    public GPrimitive getAccountProfile()
    {
        return m_user;
    }

    @Override
    public String getApiKey()
    {
        return m_apiKey;
    }

    /**
     * The version is a fixed literal, and getApiVersionFull returns the same text.
     */
    @Override
    public String getApiVersion()
    {
        StringBuilder sb = new StringBuilder(10);
        sb.append("2.111.309");
        return sb.toString();
    }

    @Override
    public String getApiVersionFull()
    {
        StringBuilder sb = new StringBuilder(20);
        sb.append(getApiVersion());
        return sb.toString();
    }

    /**
     * Lazy manager getter pattern used throughout: refuse while m_managersAllowed is false, create
     * on first call, and start the new manager only if m_started is set. Because stop() clears
     * m_started but leaves m_managersAllowed set, a first call after stop() returns a manager that
     * was never started.
     */
    @Override
    public GApplicationsManager getApplicationsManager()
    {
        // See if the manager is alive and ok
        if (!m_managersAllowed)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_applicationsManager == null)
        {
            m_applicationsManager = new ApplicationsManager();
            if (m_started)
            {
                m_applicationsManager.start(Helpers.wrapThis(this));
            }
        }

        return m_applicationsManager;
    }

    /**
     * Getters gated on m_started return null before start, so for them creation and start always
     * happen together.
     */
    @Override
    public GAvatarUploader getAvatarUploader()
    {
        // See if we're ready to go
        if (!m_started)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_avatarUploader == null)
        {
            m_avatarUploader = new AvatarUploaderImpl();
            m_avatarUploader.start(Helpers.wrapThis(this));
        }

        return m_avatarUploader;
    }

    @Override
    public String getBaseUrl()
    {
        return m_baseUrl;
    }

    /**
     * The battery manager exists from construction but is hidden until start() allows managers.
     */
    @Override
    public GBatteryManager getBatteryManager()
    {
        if (m_managersAllowed)
        {
            return m_batteryManager;
        }
        return null;
    }

    /**
     * Private getters cast the public result, so they return null exactly when the public getter
     * does.
     */
    @Override
    public GBatteryManagerPrivate getBatteryManagerPrivate()
    {
        return (GBatteryManagerPrivate) getBatteryManager();
    }

    /**
     * This core has no account-sharing switch, so sharing is off.
     */
    @Override
    public boolean isAccountSharingEnabled()
    {
        return false;
    }

    @Override
    public String getBrand()
    {
        return m_brand;
    }

    @Override
    public long getCardActivityLookback()
    {
        return m_cardActivityLookback;
    }

    @Override
    public boolean getCardActivityLookbackEnabled()
    {
        return m_cardActivityLookbackEnabled;
    }

    /**
     * Null while managers are not allowed or cards are disabled in config, even after start.
     * getCardManagerPrivate and decodeInvite depend on this.
     */
    @Override
    public GCardManager getCardManager()
    {
        if (!m_managersAllowed || !m_config.areCardsEnabled())
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_cardManager == null)
        {
            m_cardManager = new CardManager();
            if (m_started)
            {
                m_cardManager.start(Helpers.wrapThis(this));
            }
        }

        return m_cardManager;
    }

    @Override
    public GCardManagerPrivate getCardManagerPrivate()
    {
        return (GCardManagerPrivate) getCardManager();
    }

    @Override
    public GChatManager getChatManager()
    {
        // Finish initialization if started for first time
        if (m_chatManager == null)
        {
            // This getter has no start gate, so it can create the manager before start(). A
            // manager created before start is started in start().
            m_chatManager = new ChatManager();
            if (m_started)
            {
                m_chatManager.start(Helpers.wrapThis(this));
            }
        }

        return m_chatManager;
    }

    public GChatManagerPrivate getChatManagerPrivate()
    {
        return (GChatManagerPrivate) getChatManager();
    }

    @Override
    public GConfig getConfig()
    {
        return m_config;
    }

    @Override
    public GConfigPrivate getConfigPrivate()
    {
        return m_config;
    }

    /**
     * The consent manager is built in the constructor and started in start(). The null branch here
     * therefore only runs if the public field has been cleared from outside.
     */
    @Override
    public GConsentManager getConsentManager()
    {
        // Finish initialization if started for first time
        if (m_consentManager == null)
        {
            m_consentManager = new ConsentManager();
            if (m_started)
            {
                m_consentManager.start(Helpers.wrapThis(this));
            }
        }

        return m_consentManager;
    }

    /**
     * The registry is created on first use after start. It is never started or stopped by this
     * class.
     */
    @Override
    public GContentResolver getContentResolver()
    {
        if (!m_started)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_contentResolver == null)
        {
            m_contentResolver = new ContentProviderRegistry();
        }

        return m_contentResolver;
    }

    @Override
    public Object getContext(long key)
    {
        return m_sink.getContext(key);
    }

    @Override
    public GContextHolder getContextHolder()
    {
        return m_context;
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return m_sink.getContextKeys();
    }

    @Override
    public GCoreHealthCheck getCoreHealthCheck()
    {
        // Finish initialization if started for first time
        if (m_coreHealthCheck == null)
        {
            m_coreHealthCheck = new CoreHealthReporter();
            if (m_started)
            {
                m_coreHealthCheck.start(Helpers.wrapThis(this));
            }
        }

        return m_coreHealthCheck;
    }

    @Override
    public GCorrectedTime getCorrectedTime()
    {
        return m_correctedTime;
    }

    @Override
    public GCustomerPickupManager getCustomerPickupManager()
    {
        // Finish initialization if started for first time
        if (m_customerPickupManager == null)
        {
            m_customerPickupManager = new CustomerPickupManager();
            if (m_started)
            {
                m_customerPickupManager.start(Helpers.wrapThis(this));
            }
        }

        return m_customerPickupManager;
    }

    @Override
    public GCustomerPickupManagerPrivate getCustomerPickupManagerPrivate()
    {
        return (GCustomerPickupManagerPrivate) getCustomerPickupManager();
    }

    /**
     * The calculator exists from construction; the gate only hides it before start and after stop.
     */
    @Override
    public GDataRateCalculator getDataRateCalculator()
    {
        if (!m_started)
        {
            return null;
        }
        return m_dataRate;
    }

    @Override
    public GDataRateCalculatorPrivate getDataRateCalculatorPrivate()
    {
        return (GDataRateCalculatorPrivate) getDataRateCalculator();
    }

    @Override
    public int getDebugLoggingLevel()
    {
        return Debug.getDebugLoggingLevel();
    }

    /**
     * Stored data is loaded at creation whether or not start() has run. Start follows here only
     * when already started, and otherwise happens later in start().
     */
    @Override
    public GDefaultMessagesManager getDefaultMessagesManager()
    {
        // Finish initialization if started for first time
        if (m_defaultMessagesManager == null)
        {
            m_defaultMessagesManager = new DefaultMessagesManager();
            m_defaultMessagesManager.load(m_context, m_prefix);
            if (m_started)
            {
                m_defaultMessagesManager.start(Helpers.wrapThis(this));
            }
        }

        return m_defaultMessagesManager;
    }

    @Override
    public GDiagnosticsManager getDiagnosticsManager()
    {
        return m_diagnosticsManager;
    }

    @Override
    public GDirectionsManager getDirectionsManager()
    {
        // See if we're ready to go
        if (!m_started)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_directionsManager == null)
        {
            m_directionsManager = new DirectionsManager();
            m_directionsManager.start(Helpers.wrapThis(this));
        }

        return m_directionsManager;
    }

    @Override
    public GDirectionsManagerPrivate getDirectionsManagerPrivate()
    {
        return (GDirectionsManagerPrivate) getDirectionsManager();
    }

    @Override
    public int getEtaMode()
    {
        return m_etaMode;
    }

    /**
     * Returns -1 before start. The value itself lives in config, and setExpireOnArrival only
     * writes it before start.
     */
    public int getExpireOnArrival()
    {
        if (!m_started)
        {
            return -1;
        }
        return m_config.getExpireOnArrival();
    }

    /**
     * As with the default messages manager, load runs at creation, and a manager created before
     * start is started later by start().
     */
    @Override
    public GFavoritesManager getFavoritesManager()
    {
        // Finish initialization if started for first time
        if (m_favoritesManager == null)
        {
            m_favoritesManager = new FavoritesManagerImpl();
            m_favoritesManager.load(m_context, m_prefix);
            if (m_started)
            {
                m_favoritesManager.start(Helpers.wrapThis(this));
            }
        }

        return m_favoritesManager;
    }

    @Override
    public GGroupManager getGroupManager()
    {
        // See if the manager is alive and ok
        if (!m_managersAllowed)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_groupManager == null)
        {
            m_groupManager = new GroupManagerImpl();
            if (m_started)
            {
                m_groupManager.start(Helpers.wrapThis(this));
            }
        }

        return m_groupManager;
    }

    @Override
    public GHandler getHandler()
    {
        return m_handler;
    }

    @Override
    public GHandlerManager getHandlerManager()
    {
        return m_handlerManager;
    }

    @Override
    public GHandoffManager getHandoffManager()
    {
        return m_handoffManager;
    }

    @Override
    public long getHistoryLookback()
    {
        return m_historyLookback;
    }

    /**
     * Creation is limited to the main thread. On any other thread the first call returns null
     * until the main thread has created the manager; after that, every thread gets the instance.
     */
    @Override
    public GHistoryManager getHistoryManager()
    {
        // See if the manager is alive and ok
        if (!m_managersAllowed)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_historyManager == null)
        {
            // Only create it on the main thread
            if (!m_handler.isMainThread())
            {
                return null;
            }

            m_historyManager = new HistoryManager();
            if (m_started)
            {
                m_historyManager.start(Helpers.wrapThis(this));
            }
        }

        return m_historyManager;
    }

    @Override
    public GHistoryManagerPrivate getHistoryManagerPrivate()
    {
        return (GHistoryManagerPrivate) getHistoryManager();
    }

    @Override
    public GImageCache getImageCache()
    {
        // See if we're ready to go
        if (!m_started)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_imageCache == null)
        {
            m_imageCache = new ImageCache();
            m_imageCache.start(Helpers.wrapThis(this));
        }

        return m_imageCache;
    }

    @Override
    public GImageCachePrivate getImageCachePrivate()
    {
        return (GImageCachePrivate) getImageCache();
    }

    /**
     * Returns 0 for empty or uncleanable codes, the same value decodeInvite treats as unusable.
     */
    @Override
    public int getInviteAspect(String code)
    {
        // Validate parameters
        if (Helpers.isEmpty(code))
        {
            return 0;
        }

        code = TicketCode.cleanupInviteCode(code);
        if (null == code)
        {
            return 0;
        }

        return TicketCode.getInviteAspect(code);
    }

    /**
     * The queue is created in start() and set to null in stop(). The started check keeps the field
     * from being exposed outside that period.
     */
    @Override
    public GJobQueue getJobQueue()
    {
        return m_started ? m_jobQueue : null;
    }

    @Override
    public GLinkedAccountsManager getLinkedAccountsManager()
    {
        // See if the manager is alive and ok
        if (!m_managersAllowed)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_linkedAccountsManager == null)
        {
            m_linkedAccountsManager = new LinkedAccountsManager();
            if (m_started)
            {
                m_linkedAccountsManager.start(Helpers.wrapThis(this));
            }
        }

        return m_linkedAccountsManager;
    }

    @Override
    public GLinkedAccountsManagerPrivate getLinkedAccountsManagerPrivate()
    {
        return (GLinkedAccountsManagerPrivate) getLinkedAccountsManager();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return m_sink.getListeners();
    }

    @Override
    public GLocationManager getLocationManager()
    {
        // See if the manager is alive and ok
        if (!m_managersAllowed)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_locationManager == null)
        {
            m_locationManager = new LocationManagerImpl();
            if (m_started)
            {
                m_locationManager.start(Helpers.wrapThis(this));
            }
        }

        return m_locationManager;
    }

    @Override
    public GLocationManagerPrivate getLocationManagerPrivate()
    {
        return (GLocationManagerPrivate) getLocationManager();
    }

    /**
     * The message center is created eagerly but is hidden outside the started period.
     */
    @Override
    public GMessageCenter getMessageCenter()
    {
        return m_started ? m_messageCenter : null;
    }

    @Override
    public GMessagesManager getMessagesManager()
    {
        // Finish initialization if started for first time
        if (m_messagesManager == null)
        {
            m_messagesManager = new MessageHistory();
            m_messagesManager.load(m_context, m_prefix);
            if (m_started)
            {
                m_messagesManager.start(Helpers.wrapThis(this));
            }
        }

        return m_messagesManager;
    }

    @Override
    public GNetworkManager getNetworkManager()
    {
        // See if the manager is alive and ok
        if (!m_managersAllowed)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_networkManager == null)
        {
            m_networkManager = new NetworkManagerImpl();
            if (m_started)
            {
                m_networkManager.start(Helpers.wrapThis(this));
            }
        }

        return m_networkManager;
    }

    @Override
    public GNetworkManagerPrivate getNetworkManagerPrivate()
    {
        return (GNetworkManagerPrivate) getNetworkManager();
    }

    /**
     * Created with the context and prefix, and started at once, since creation can only happen
     * after start.
     */
    @Override
    public GNotificationCenter getNotificationCenter()
    {
        // See if we're ready to go
        if (!m_started)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_notificationCenter == null)
        {
            m_notificationCenter = new PushNotificationCenter(m_context, m_prefix);
            m_notificationCenter.start(Helpers.wrapThis(this));
        }

        return m_notificationCenter;
    }

    @Override
    public GPairingManager getPairingManager()
    {
        // See if the manager is alive and ok
        if (!m_managersAllowed)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_pairingManager == null)
        {
            m_pairingManager = new PairingManager();
            if (m_started)
            {
                m_pairingManager.start(Helpers.wrapThis(this));
            }
        }

        return m_pairingManager;
    }

    @Override
    public GPlaceSearchEngine getPlaceSearchEngine()
    {
        // See if we're ready to go
        if (!m_started)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_placeSearchEngine == null)
        {
            m_placeSearchEngine = new PlaceSearchEngine();
            m_placeSearchEngine.start(Helpers.wrapThis(this));
        }

        return m_placeSearchEngine;
    }

    @Override
    public GPlacesManager getPlacesManager()
    {
        // Finish initialization if started for first time
        if (m_placesManager == null)
        {
            m_placesManager = new PlacesManagerImpl();
            m_placesManager.load(m_context, m_prefix);
            if (m_started)
            {
                m_placesManager.start(Helpers.wrapThis(this));
            }
        }

        return m_placesManager;
    }

    @Override
    public GPoiManager getPoiManager()
    {
        // Only if POIs are enabled
        if (!m_managersAllowed || !m_config.arePoisEnabled())
        {
            return null;
        }

        // Finish initialization if started for first time
        if (null == m_poiManager)
        {
            m_poiManager = new PoiManager();
            if (m_started)
            {
                m_poiManager.start(Helpers.wrapThis(this));
            }
        }

        return m_poiManager;
    }

    @Override
    public GPoiManagerPrivate getPoiManagerPrivate()
    {
        return (GPoiManagerPrivate) getPoiManager();
    }

    @Override
    public String getPrefix()
    {
        return m_prefix;
    }

    /**
     * The instance is created eagerly. This getter only filters it by manager state and the config
     * flag.
     */
    @Override
    public GPremiumInvitesManager getPremiumInvitesManager()
    {
        // Only if appropriate invite type is enabled
        if (!m_managersAllowed || !m_config.isPremiumInvitesEnabled())
        {
            return null;
        }

        return m_premiumInvitesManager;
    }

    @Override
    public GRecipientsManager getRecipientsManager()
    {
        // Finish initialization if started for first time
        if (m_recipientsManager == null)
        {
            m_recipientsManager = new RecipientsManagerImpl();
            if (m_started)
            {
                m_recipientsManager.start(Helpers.wrapThis(this));
            }
        }

        return m_recipientsManager;
    }

    @Override
    public GRoutingRateCalculator getRoutingRateCalculator()
    {
        if (!m_started)
        {
            return null;
        }
        return m_routingRate;
    }

    @Override
    public GServerPost getServerPost()
    {
        return m_serverPost;
    }

    /**
     * Gated on the config flag only, so the manager may be created before start. In that case
     * start() starts it.
     */
    @Override
    public GSiteConfigurationManager getSiteConfigurationManager()
    {
        if (!m_config.isSiteConfigurationEnabled())
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_siteConfigurationManager == null)
        {
            m_siteConfigurationManager = new SiteConfigurationManager();
            if (m_started)
            {
                m_siteConfigurationManager.start(Helpers.wrapThis(this));
            }
        }

        return m_siteConfigurationManager;
    }

    /**
     * Created on first use from the platform context, with no start gate. canDeviceSendSms and
     * setSmsSendMode therefore work before start too.
     */
    @Override
    public GSmsProvider getSmsProvider()
    {
        if (m_smsProvider == null)
        {
            m_smsProvider = HalFactory.createSmsProvider(m_context.getContext());
        }

        return m_smsProvider;
    }

    @Override
    public int getSmsSendMode()
    {
        return m_smsSendMode;
    }

    @Override
    public GTicketProtocol getTicketProtocol()
    {
        // Verify if we're already initialized
        if (m_ticketProtocol == null)
        {
            m_ticketProtocol = new TicketProtocolImpl();
            if (m_started)
            {
                m_ticketProtocol.start(Helpers.wrapThis(this));
            }
        }

        return m_ticketProtocol;
    }

    @Override
    public GTicketViewerEventManager getTicketViewerEventManager()
    {
        if (!m_started)
        {
            return null;
        }
        return m_ticketViewerEventManager;
    }

    @Override
    public long getTime()
    {
        return m_correctedTime.getTime();
    }

    /**
     * The triggers manager is built in the constructor, so the null branch only runs if the public
     * field was cleared. Either way, the gate hides it outside the started period.
     */
    @Override
    public GTriggersManager getTriggersManager()
    {
        if (!m_started)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_triggersManager == null)
        {
            m_triggersManager = new TriggersManager();
            m_triggersManager.start(Helpers.wrapThis(this));
        }

        return m_triggersManager;
    }

    @Override
    public GTriggersManagerPrivate getTriggersManagerPrivate()
    {
        return (GTriggersManagerPrivate) getTriggersManager();
    }

    /**
     * A manager created here after start is started with the current config account, which is null
     * when no account is stored.
     */
    @Override
    public GUserManager getUserManager()
    {
        // See if the manager is alive and ok
        if (!m_managersAllowed)
        {
            return null;
        }

        // Finish initialization if started for first time
        if (m_userManager == null)
        {
            m_userManager = new UserManagerImpl();
            if (m_started)
            {
                m_userManager.start(Helpers.wrapThis(this), m_config.getCurrentAccount());
            }
        }

        return m_userManager;
    }

    @Override
    public GUserManagerPrivate getUserManagerPrivate()
    {
        return (GUserManagerPrivate) getUserManager();
    }

    @Override
    public GWifiManager getWifiManager()
    {
        // Verify if we're already initialized
        if (m_wifiManager == null)
        {
            m_wifiManager = new WifiManagerImpl();
            if (m_started)
            {
                m_wifiManager.start(Helpers.wrapThis(this));
            }
        }

        return m_wifiManager;
    }

    @Override
    public void handleRemoteNotification(String packet)
    {
        handleRemoteNotification(packet, null);
    }

    /**
     * Ignored unless started. The notification center getter is gated only on m_started, so after
     * the check it returns a non-null, started instance.
     */
    @Override
    public void handleRemoteNotification(String packet, String remoteNotificationType)
    {
        // Make sure we're still alive
        if (!m_started)
        {
            return;
        }

        // Post some debug info now
        Debug.log(2, "[Briroto.handleRemoteNotification] PUSH notification was received");
        Debug.dumpPackets(packet);

        // Pass in body/packet and address
        GNotificationCenter notificationCenter = getNotificationCenter();
        notificationCenter.handle(packet, remoteNotificationType);
    }

    @Override
    public boolean hasContext(long key)
    {
        return m_sink.hasContext(key);
    }

    @Override
    public boolean hasUserAccount()
    {
        return m_config.getCurrentAccount() != null;
    }

    @Override
    public boolean hasValidDeviceToken()
    {
        return hasValidDeviceToken(Platform.getPushType());
    }

    /**
     * A type with no stored registration token, or an empty one, counts as invalid.
     */
    @Override
    public boolean hasValidDeviceToken(String remoteNotificationType)
    {
        return !Helpers.isEmpty(m_config.getRegistrationToken(remoteNotificationType));
    }

    @Override
    public boolean isActive()
    {
        return m_active;
    }

    @Override
    public boolean isApplicationsManagerEnabled()
    {
        return m_applicationsManagerEnabled;
    }

    @Override
    public boolean isFirstLaunch()
    {
        return m_config.isFirstLaunch();
    }

    @Override
    public boolean isHistoryRestored()
    {
        return m_restoreHistory;
    }

    @Override
    public boolean isInviteViewersTrackingEnabled()
    {
        return m_inviteViewersTracking;
    }

    @Override
    public boolean isPushEchoingEbabled()
    {
        return m_pushEchoing;
    }

    /**
     * True only when config says location is shared and the history manager reports an active
     * item. The result is compared with m_sharingNow so that a platform event fires only on a
     * change. For example, false then true fires the sharing event once, and repeated true results
     * fire nothing more.
     */
    @Override
    public boolean isSharing()
    {
        boolean isSharing = m_config.isSharingLocation() && getHistoryManager().anyActive(false);
        if (isSharing != m_sharingNow)
        {
            m_sharingNow = isSharing;

            // Report the change in sharing state
            int operation = m_sharingNow ? GEP.PLATFORM_SHARING : GEP.PLATFORM_NOT_SHARING;
            eventsOccurred(Helpers.wrapThis(this), GEP.LISTENER_PLATFORM, operation, null);
        }

        return isSharing;
    }

    /**
     * Sibling sharing counts only while active. When inactive, this returns false without asking
     * the history manager.
     */
    @Override
    public boolean isSharingSiblings()
    {
        return m_active && getHistoryManager().anyActive(true);
    }

    @Override
    public boolean isSmsScrapingEnabled()
    {
        return m_smsScrapingEnabled;
    }

    @Override
    public boolean isStarted()
    {
        return m_started;
    }

    /**
     * Uses the same refusal rules as confirmAccount. Success only stores the profile in m_user;
     * nothing is sent or persisted here.
     */
    @Override
    public boolean login(GPrimitive user)
    {
        invoke_configuration_failure:
        {
            // Login is only possible before start
            if (m_managersAllowed)
            {
                break invoke_configuration_failure;
            }

            // Too late already logged in
            if (hasUserAccount())
            {
                break invoke_configuration_failure;
            }

            // Remember the profile
            m_user = user;
            return true;
        }

        return false;
    }

    /**
     * Allowed only while stopped; returns false when started. Accounts are wiped, then each store
     * under this prefix is deleted if the directory opens. Config is then reloaded from the
     * now-cleared state. A failed directory open skips the deletions but still reloads.
     */
    @Override
    public boolean logout()
    {
        if (m_started)
        {
            return false;
        }

        // Wipe all accounts
        m_config.wipeAccounts();

        // Kill all files
        GDirectory directory = HalFactory.openDirectory(m_context.getContext(), null, true);
        if (null != directory)
        {
            ConfigImpl.deleteConfigFile(directory, m_prefix);
            UserManagerImpl.deleteStorage(directory, m_prefix);
            GroupManagerImpl.deleteStoredGroups(directory, m_prefix);
            ExpiredTicketStore.deleteHistory(directory, m_prefix);
            FavoritesManagerImpl.deleteLegacyFile(directory, m_prefix);
            ConsentManager.deleteStore(directory, m_prefix);
            CardManager.deleteCardTypesFile(directory, m_prefix);
        }

        // Reload configuration
        m_config.load(m_context, m_prefix, m_baseUrl, m_apiKey);

        return true;
    }

    @Override
    public void notifyAuthRequested()
    {
        eventsOccurred(Helpers.wrapThis(this), GEP.LISTENER_PLATFORM, GEP.PLATFORM_REQUEST_AUTH, null);
    }

    @Override
    public void notifyTaskAgent(String inviteCode, String taskId)
    {
        // Configure request and schedule it
        NotifyAgentEndpoint request = new NotifyAgentEndpoint(inviteCode, taskId);
        getServerPost().invokeEndpoint(request, true);
    }

    /**
     * Besides answering, it starts or stops location to match sharing and refreshes keep-awake.
     * Since && binds tighter than ||, the result reads: battery ok AND (sharing OR (active AND
     * (users, groups, or enabled cards tracked)) OR sibling sharing OR server data pending). For
     * example, inactive and not sharing but with queued data and an ok battery gives true. A
     * battery that is not ok always gives false.
     */
    @Override
    public boolean okToPost()
    {
        boolean state = isSharing();
        getLocationManagerPrivate().startStopLocation(state);

        // Update the keep-awake state
        getBatteryManagerPrivate().setKeepAwake();

        // Only ok to post if the battery state is ok and there is something to post
        return getBatteryManager().isBatteryOk()
            && (state
                || m_active
                    && (getUserManager().anyActiveTracked()
                     || getGroupManager().anyActiveTracked()
                     || m_config.areCardsEnabled() && getCardManager().anyActiveTracked())
                || isSharingSiblings()
                || m_serverPost.haveDataToPost());
    }

    /**
     * Ignored before start. The image cache getter is gated only on m_started, so the cache is
     * created here if needed before being told about low memory.
     */
    @Override
    public void onLowMemory()
    {
        if (!m_started)
        {
            return;
        }

        // Pass the message on
        getImageCachePrivate().onLowMemory();
    }

    /**
     * Parses every URL in the message once and acts on each kind of content found. Invites and
     * public groups are handled only when the parsed server is supported. Viewer token, ticket,
     * screen and log level are handled either way. Returns true whenever started and given a
     * non-empty message, whatever was found.
     */
    @Override
    public boolean openUrl(String message, int options, GInvite recipient)
    {
        // Make sure we're started
        if (!m_started || Helpers.isEmpty(message))
        {
            return false;
        }

        Debug.log(1, "[Briroto.openUrl] Message: " + message);

        // Prepare event that we'll eventually use
        GBriroto briroto = Helpers.wrapThis(this);

        // Parse urls
        UrlParser matcher = new UrlParser();
        matcher.parseUrls(message, m_config.getSupportedServersAndSchemes(), false);

        // The initial profile is applied before any invite is decoded. applyInitialProfile itself
        // skips when both values are empty.
        applyInitialProfile(matcher.getInitialNickname(), matcher.getInitialAvatar());

        // Handle server checks
        String server = matcher.getServer();
        if (m_config.isServerSupported(server))
        {
            // Multiple invites?
            GArray<String> codes = matcher.getInviteCodes();
            if (null != codes)
            {
                int length = codes.length();
                if (length > 0)
                {
                    GVector<GEventSink> sinks = new GVector<GEventSink>(length);
                    for (int i = 0; i < length; ++i)
                    {
                        // Start decoding a message
                        GEventSink sink = decodeInvite(codes.at(i), options, recipient);
                        // Codes that decodeInvite rejects yield null and are left out, so the
                        // event's vector can be shorter than the code list, or empty.
                        if (null != sink)
                        {
                            sinks.addElement(sink);
                        }
                    }
                    eventsOccurred(briroto, GEP.LISTENER_PLATFORM, GEP.PLATFORM_URL_INVITES, sinks);
                }
            }

            // Public groups?
            GArray<String> groupIds = matcher.getPublicGroups();
            if (null != groupIds)
            {
                int length = groupIds.length();
                if (length > 0)
                {
                    GVector<Object> groups = new GVector<Object>(length);
                    for (int i = 0; i < length; ++i)
                    {
                        String groupId = groupIds.at(i);
                        // With option bit 1 set, each group is handed to the group manager as an
                        // event instead of being viewed. That leaves the groups vector empty, but
                        // the URL groups event is still sent with it.
                        if ((options & 1) != 0)
                        {
                            GroupInviteData data = new GroupInviteData(groupId, recipient);
                            getGroupManager().eventsOccurred(briroto, 9, 1, data);
                        }
                        else
                        {
                            // Report public group
                            groups.addElement(getGroupManager().viewGroup(groupId));
                        }
                    }
                    eventsOccurred(briroto, GEP.LISTENER_PLATFORM, GEP.PLATFORM_URL_GROUPS, groups);
                }
            }
        }
        else
        {
            // An unsupported server gets one event carrying the server value; the steps below
            // still run.
            eventsOccurred(briroto, GEP.LISTENER_PLATFORM, GEP.PLATFORM_WRONG_SERVER, server);
        }

        // Store the viewer token if one was given
        String viewerToken = matcher.getViewer();
        if (!Helpers.isEmpty(viewerToken))
        {
            m_config.setViewerToken(viewerToken);
        }
        
        // Give app access to ticket contents
        GTicket ticket = matcher.getTicket();
        if (ticket != null)
        {
            eventsOccurred(briroto, GEP.LISTENER_PLATFORM, GEP.PLATFORM_URL_TICKET, ticket);
        }
        
        // Notify activity management that we want to display a particular screen
        String screen = matcher.getScreen();
        if (screen != null)
        {
            eventsOccurred(briroto, GEP.LISTENER_PLATFORM, GEP.PLATFORM_URL_SCREEN, screen);
        }

        // Update debug options
        String logLevel = matcher.getLogLevel();
        // The same level string is stored as both the file level and the debug level, and saved
        // before Debug rereads config. The broadcast reports logging enabled when the stored file
        // level is below 5 (for example 3), and disabled at 5 or above.
        if (!Helpers.isEmpty(logLevel))
        {
            // Update logging level values
            m_config.setFileLevel(logLevel);
            m_config.setDebugLevel(logLevel);
            m_config.save();
    
            // Update debug manager
            Debug.updateLevels(m_config);
    
            // Broadcast it
            int suffix = 5L > m_config.getFileLevel() ? GEP.PLATFORM_LOGGING_ENABLED : GEP.PLATFORM_LOGGING_DISABLED;
            eventsOccurred(briroto, GEP.LISTENER_PLATFORM, suffix, null);
        }

        return true;
    }

    /**
     * Levels outside 1 to 7 are ignored. An accepted level takes effect at once and is persisted
     * in config contents, unlike overrideLoggingLevels, which only changes Debug.
     */
    @Override
    public void overrideDebugLoggingLevel(int level)
    {
        if (level >= 1 && level <= 7)
        {
            Debug.overrideDebugLoggingLevel(level);

            GPrimitive contents = m_config.getContents();
            contents.put(Helpers.staticString("g.dbgLog"), level);
            m_config.save();
        }
    }

    @Override
    public void overrideLoggingLevels(int fileLevel, int debugLevel)
    {
        if (fileLevel >= 1
            && fileLevel <= 7
            && debugLevel >= 1
            && debugLevel <= 7)
        {
            Debug.overrideLoggingLevels(fileLevel, debugLevel);
        }
    }

    @Override
    public void registerDeviceToken(String token)
    {
        registerDeviceToken(Platform.getPushType(), token);
    }

    /**
     * Needs start plus a non-empty type and token. Push availability is refreshed first. A
     * registration request is then queued only when the token differs from the one stored for that
     * type, so repeating the stored token sends nothing.
     */
    @Override
    public void registerDeviceToken(String remoteNotificationType, String token)
    {
        if (m_started)
        {
            if (!Helpers.isEmpty(remoteNotificationType) && !Helpers.isEmpty(token))
            {
                Debug.log(2, "[Briroto.registerDeviceToken]");

                // Try to utilize device token immediately
                m_serviceWrapper.updatePushAvailability();

                // See if we really need to do anything, token may be unchanged
                String previous = m_config.getRegistrationToken(remoteNotificationType);
                if (!Helpers.safeEquals(previous, token))
                {
                    // Configure request and schedule it
                    DeviceRegistrationRequest request = new DeviceRegistrationRequest(Helpers.wrapThis(this), remoteNotificationType, token);
                    m_serverPost.invokeEndpoint(request, true);
                }
            }
        }
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return m_sink.removeListener(listener);
    }

    /**
     * Acts only after start, and only for a ticket in state 1 holding exactly one invite; anything
     * else is ignored silently. The invite gets this object's brand and is recorded with the
     * recipients manager before CreateRequest is queued.
     */
    @Override
    public void requestTicket(GTicket ticket)
    {
        // Make sure we're tracking this ticket
        if (m_started)
        {
            // Verify invite mode
            GInvite recipient = null;
            GArray<GInvite> recipients = ticket.getInvites();
            if (recipients != null && recipients.length() == 1)
            {
                recipient = recipients.at(0);
            }

            // Only a single invite on a ticket in its initial state
            if (recipient == null || 1 != ticket.getState())
            {
                return;
            }

            // Apply our brand to the invite
            recipient.applyBrand(m_brand);

            // Record the recipient
            getRecipientsManager().addRecipient(recipient);

            // Schedule a request and report everything when/if we get a response
            CreateRequest create = new CreateRequest(Helpers.wrapThis(this), (GTicketPrivate)ticket, (GInvitePrivate)recipient);
            m_serverPost.invokeEndpoint(create, true);
        }
    }

    /**
     * Refused before start and when the consent manager reports no consent. Otherwise the history
     * manager's answer is returned.
     */
    @Override
    public boolean sendTicket(GTicket ticket)
    {
        if (!m_started)
        {
            return false;
        }

        // Check if user has consent to operate
        if (!m_consentManager.hasConsent())
        {
            return false;
        }

        return getHistoryManagerPrivate().sendTicket(ticket);
    }

    /**
     * Reference counting for activity: each true adds one, each false removes one, and the count
     * is clamped at zero, so extra false calls cannot push it negative. For example, true, true,
     * false gives 1 and stays active; one more false gives 0 and starts deactivation. Returns -1
     * before start, otherwise the new count.
     */
    @Override
    public int setActive(boolean active)
    {
        // Validate
        if (!m_started)
        {
            return -1;
        }

        // Process change in references
        m_activeReferences += active ? 1 : -1;
        if (m_activeReferences <= 0)
        {
            m_activeReferences = 0;
            // Deactivation is scheduled only once. While a task is pending, further drops to zero
            // do nothing.
            if (m_active && m_deactivationTask == null)
            {
                // In background mode 2, the switch to inactive is delayed by 2000 ms through a
                // dispatcher task aimed at this object. In any other mode it happens at once.
                if (2 == Concurrent.getBackgroundMode())
                {
                    // Wait a bit before applying deactivation state
                    TaskDispatcher task = new TaskDispatcher(6);
                    task.target = Helpers.wrapThis(this);
                    m_deactivationTask = task;

                    m_handler.postDelayed(task, 2000L);
                }
                else
                {
                    // No waiting
                    applyActiveState(false);
                }
            }
        }
        else
        {
            // Eliminate deactivation behavior if we got a reference before it fired
            if (m_deactivationTask != null)
            {
                // A new reference before the delay ends cancels the pending task, so a quick
                // false-then-true never deactivates.
                m_handler.cancel(m_deactivationTask);
                m_deactivationTask = null;
            }

            // Activate if we happen to be inactive
            if (!m_active)
            {
                applyActiveState(true);
            }
        }

        Debug.log(1, "[Briroto.setActive] Active references: " + Helpers.toString(m_activeReferences));

        return m_activeReferences;
    }

    @Override
    public void setBrand(String brand)
    {
        // Null and empty values are kept as given; anything else is lowercased, so MyBrand becomes
        // mybrand before requestTicket applies it to invites.
        m_brand = Helpers.isEmpty(brand) ? brand : brand.toLowerCase();
    }

    @Override
    public void setBuildName(String type)
    {
        // Writes a static field, so the name applies to every instance in the process.
        StaticConfig.BUILD_NAME = type;
    }

    @Override
    public void setCardActivityLookback(long cardActivityLookback)
    {
        if (cardActivityLookback >= 0)
        {
            m_cardActivityLookback = cardActivityLookback;
        }
    }

    @Override
    public void setCardActivityLookbackEnabled(boolean enabled)
    {
        m_cardActivityLookbackEnabled = enabled;
    }

    @Override
    public void setEtaMode(int etaMode)
    {
        // The mode is always stored, but the directions manager is told only when started, with
        // ETA on for mode 2 and off for any other value. A mode set before start is not pushed to
        // the manager here.
        m_etaMode = etaMode;

        // Update directions manager state now
        if (m_started)
        {
            if (2 == m_etaMode)
            {
                getDirectionsManagerPrivate().setEtaEnabled(true);
            }
            else
            {
                getDirectionsManagerPrivate().setEtaEnabled(false);
            }
        }
    }

    /**
     * Writes through to config, but only before start.
     */
    public void setExpireOnArrival(int minutes)
    {
        if (!m_started)
        {
            m_config.setExpireOnArrival(minutes);
        }
    }

    @Override
    public void setHandler(GHandler handler)
    {
        // The handler can be swapped only before start and never to null. start() builds the
        // handler manager and job queue on whichever handler is set at that moment.
        if (!m_started && handler != null)
        {
            m_handler = handler;
        }
    }

    @Override
    public void setHistoryLookback(long historyLookback)
    {
        // Accepts zero or more, or exactly -1. For example, -5 is ignored and the previous value
        // is kept.
        if (historyLookback >= 0 || -1L == historyLookback)
        {
            m_historyLookback = historyLookback;
        }
    }

    @Override
    public void setLogReceiver(GLogReceiver logReceiver)
    {
        Debug.setLogReceiver(logReceiver);
    }

    /**
     * Stored in config and pushed to Debug at once; config is not saved here.
     */
    @Override
    public void setRemoteLoggingEnabled(boolean enabled)
    {
        // Update configuration
        m_config.setRemoteLoggingEnabled(enabled);

        // Alert Debug class
        Debug.setRemoteLoggingEnabled(enabled);
    }

    @Override
    public void setRestoreHistory(boolean restore)
    {
        if (!m_started)
        {
            m_restoreHistory = restore;
        }
    }

    /**
     * Modes 1 and 3 are always accepted. Mode 2 is accepted only when canDeviceSendSms() returns
     * something other than 3. Any other value, or a refused 2, leaves the previous mode in place.
     */
    @Override
    public void setSmsSendMode(int smsSendMode)
    {
        // First some quick sanity checks
        if (1 == smsSendMode)
        {
            m_smsSendMode = smsSendMode;
        }
        else if (3 == smsSendMode)
        {
            m_smsSendMode = smsSendMode;
        }
        else if (2 == smsSendMode)
        {
            // Depends on the device's SMS capability
            if (3 != canDeviceSendSms())
            {
                m_smsSendMode = smsSendMode;
            }
        }
    }

    @Override
    public void showDebugView()
    {
        DebugBase.showDebugView(Helpers.wrapThis(this));
    }

    /**
     * Runs at most once per object, because m_managersAllowed blocks repeat calls and stop()
     * leaves it set. Nothing changes when isConfigured fails. The flags are set before any
     * component starts, so getters gated on m_started or m_managersAllowed work when called from
     * inside those components' start code.
     */
    @Override
    public void start()
    {
        // See if we've already started and bail
        if (m_managersAllowed)
        {
            return;
        }

        GBrirotoPrivate briroto = Helpers.wrapThis(this);

        // Validate the configuration
        if (!isConfigured(briroto))
        {
            return;
        }

        // Alright initialize now
        m_started = true;
        m_managersAllowed = true;

        // Reset active references
        m_activeReferences = 0;

        // Debug manager
        Debug.start(briroto);
        Debug.log(1, "[Briroto.start]");

        // Set user info for the debug manager
        GPrimitive account = m_config.getCurrentAccount();
        // Debug receives the account's un value only when an account exists.
        if (account != null)
        {
            Debug.setUserInfo(account.getString(Helpers.staticString("un")), null, null, null);
        }

        // Handler manager
        m_handlerManager = new DelayedRunnableManager(m_handler);

        // Job queue
        m_jobQueue = new ThreadPoolJobQueue(m_handler);
        // The handler manager and job queue are built on the handler set at this point, which is
        // why setHandler refuses changes after start.
        m_jobQueue.start(2);

        // Platform specific entities
        m_serviceWrapper.start(briroto);

        // Config manager
        m_config.start(briroto);

        // Data rate
        m_dataRate.start(briroto);
        m_ticketViewerEventManager.start(briroto);

        // Routing rate
        m_routingRate.start(briroto);

        // Post
        m_serverPost.start(briroto, account);

        // Message center
        m_messageCenter.start(briroto);

        // Battery manager
        m_batteryManager.start(briroto);

        // Diagnostics manager
        m_diagnosticsManager.start(briroto);

        // Handoff manager
        m_handoffManager.start(briroto);
        m_triggersManager.start(briroto);

        // Consent manager
        m_consentManager.start(briroto);

        // Premium invites manager
        m_premiumInvitesManager.start(briroto);

        // Located after config manager
        if (m_recipientsManager != null)
        {
            m_recipientsManager.start(briroto);
        }

        // Located after recipients manager
        if (m_favoritesManager != null)
        {
            m_favoritesManager.start(briroto);
        }

        // Located after recipients manager
        if (m_messagesManager != null)
        {
            m_messagesManager.start(briroto);
        }

        // Located after message manager
        if (m_defaultMessagesManager != null)
        {
            m_defaultMessagesManager.start(briroto);
        }

        // Wifi manager
        if (m_wifiManager != null)
        {
            m_wifiManager.start(briroto);
        }

        // Places manager
        if (m_placesManager != null)
        {
            m_placesManager.start(briroto);
        }

        // Ticket protocol
        if (m_ticketProtocol != null)
        {
            m_ticketProtocol.start(briroto);
        }

        // Pairing manager
        if (m_pairingManager != null)
        {
            m_pairingManager.start(briroto);
        }

        // Card manager
        if (m_cardManager != null)
        {
            m_cardManager.start(briroto);
        }

        // Poi manager
        if (m_poiManager != null)
        {
            m_poiManager.start(briroto);
        }

        // Chat manager, before the customer pickup manager, whose start reaches it
        if (m_chatManager != null)
        {
            m_chatManager.start(briroto);
        }

        // Customer pickup manager
        if (m_customerPickupManager != null)
        {
            m_customerPickupManager.start(briroto);
        }

        // Core health manager
        if (m_coreHealthCheck != null)
        {
            m_coreHealthCheck.start(briroto);
        }

        // Site configuration manager
        if (m_siteConfigurationManager != null)
        {
            m_siteConfigurationManager.start(briroto);
        }

        // Make sure managers are available if requested
        getCardManager();
        // These two calls create the card and POI managers when config enables them. Created now,
        // they start at once because m_started is already set.
        getPoiManager();

        // Consumer stats collector
        m_consumerStatsCollector.start(briroto);

        // Pending avatar uploader task?
        AvatarUploaderImpl.postToHandler(briroto);

        // Should we restore linked accounts manager
        if (m_config.areAccountsLinked())
        {
            // The linked accounts manager is restored only when config records linked accounts.
            // Otherwise it stays uncreated until asked for.
            getLinkedAccountsManager();
        }

        // Register diagnostics manager with the crash reporter
        CrashReporter.setDiagnostics(m_diagnosticsManager);

        // Do this as late as possible, i.e. once everything
        // else has been initialized
        m_serverPost.authenticate();

        // Deliver the started event
        eventsOccurred(briroto, 1, m_config.isFirstLaunch() ? 4194368 : 64, null);
    }

    @Override
    public void startStopLocation()
    {
        getLocationManagerPrivate().startStopLocation(isSharing());
    }

    /**
     * Always does its work on the main thread. From another thread, it posts a dispatcher task
     * aimed at this object and returns at once, so teardown happens later. Does nothing when not
     * started.
     */
    @Override
    public void stop()
    {
        // Stop on the main thread
        if (m_handler != null && !m_handler.isMainThread())
        {
            TaskDispatcher task = new TaskDispatcher(7);
            task.target = Helpers.wrapThis(this);
            m_handler.post(task);
            return;
        }

        // Immediately bail if we're not initialized
        if (!m_started)
        {
            return;
        }

        Debug.log(1, "[Briroto.stop]");
        m_diagnosticsManager.logEvent(Helpers.staticString("platform"),
                                      Helpers.staticString("state"),
                                      Helpers.staticString("stopped"));

        // Update state
        m_started = false;
        // m_started was cleared just before, so getters gated on m_started return null from here
        // on. The reference count restarts at zero.
        m_activeReferences = 0;

        // Cancel any pending deactivation
        if (m_deactivationTask != null)
        {
            m_handler.cancel(m_deactivationTask);
            m_deactivationTask = null;
        }

        // Deliver the stopped event while all listeners are still attached
        GBrirotoPrivate briroto = Helpers.wrapThis(this);
        eventsOccurred(briroto, 1, 128, null);

        // Go
        boolean okToAbort = StaticConfig.canAbortNetworkRequest();
        // The queue is stopped with the static abort setting and then dropped, so getJobQueue has
        // nothing to return.
        m_jobQueue.stop(okToAbort);
        m_jobQueue = null;

        // Unregister diagnostics manager from the crash reporter
        CrashReporter.clearDiagnostics(m_diagnosticsManager);

        // Components created in the constructor or in start() are stopped without null checks.
        // Lazily created managers further down are stopped only if they exist.
        m_consumerStatsCollector.stop();

        // Stop flow
        m_handlerManager.stop();

        m_serviceWrapper.stop();

        m_config.stop();

        m_serverPost.stop();

        m_dataRate.stop();
        m_ticketViewerEventManager.stop();

        m_routingRate.stop();

        m_messageCenter.stop();

        m_batteryManager.stop();

        m_diagnosticsManager.stop();

        m_handoffManager.stop();
        m_triggersManager.stop();

        m_consentManager.stop();

        m_premiumInvitesManager.stop();

        if (m_notificationCenter != null)
        {
            m_notificationCenter.stop();
        }

        if (m_placeSearchEngine != null)
        {
            m_placeSearchEngine.stop();
        }

        if (m_imageCache != null)
        {
            m_imageCache.stop();
        }

        if (m_avatarUploader != null)
        {
            m_avatarUploader.stop();
        }

        if (m_ticketProtocol != null)
        {
            m_ticketProtocol.stop();
        }

        if (m_wifiManager != null)
        {
            m_wifiManager.stop();
        }

        if (m_linkedAccountsManager != null)
        {
            m_linkedAccountsManager.stop();
        }

        if (m_applicationsManager != null)
        {
            m_applicationsManager.stop();
        }

        if (m_directionsManager != null)
        {
            m_directionsManager.stop();
        }

        // Stop any managers that were created
        if (m_favoritesManager != null)
        {
            m_favoritesManager.stop();
        }

        if (m_recipientsManager != null)
        {
            m_recipientsManager.stop();
        }

        if (m_messagesManager != null)
        {
            m_messagesManager.stop();
        }

        if (m_defaultMessagesManager != null)
        {
            m_defaultMessagesManager.stop();
        }

        if (m_placesManager != null)
        {
            m_placesManager.stop();
        }

        if (m_networkManager != null)
        {
            m_networkManager.stop();
        }

        if (m_locationManager != null)
        {
            m_locationManager.stop();
        }

        if (m_userManager != null)
        {
            m_userManager.stop();
        }

        if (m_historyManager != null)
        {
            m_historyManager.stop();
        }

        if (m_groupManager != null)
        {
            m_groupManager.stop();
        }

        if (m_pairingManager != null)
        {
            m_pairingManager.stop();
        }

        if (m_cardManager != null)
        {
            m_cardManager.stop();
        }

        if (m_poiManager != null)
        {
            m_poiManager.stop();
        }

        if (m_customerPickupManager != null)
        {
            m_customerPickupManager.stop();
        }

        if (m_chatManager != null)
        {
            m_chatManager.stop();
        }

        if (m_coreHealthCheck != null)
        {
            m_coreHealthCheck.stop();
        }

        if (m_siteConfigurationManager != null)
        {
            m_siteConfigurationManager.stop();
        }

        // One last thing: we're stopped, so remove all listeners
        m_sink.removeAllListeners();
        Debug.stop(briroto);
    }

    @Override
    public void unregisterDeviceToken()
    {
        unregisterDeviceToken(Platform.getPushType());
    }

    /**
     * Unlike registration, an unregister request is queued on every call after start. It carries a
     * null token and is sent without comparing against stored state.
     */
    @Override
    public void unregisterDeviceToken(String remoteNotificationType)
    {
        if (m_started && !Helpers.isEmpty(remoteNotificationType))
        {
            Debug.log(2, "[Briroto.unregisterDeviceToken]");

            // Try to utilize device token immediately
            m_serviceWrapper.updatePushAvailability();

            // Configure request and schedule it
            DeviceRegistrationRequest request = new DeviceRegistrationRequest(Helpers.wrapThis(this), remoteNotificationType, null);
            m_serverPost.invokeEndpoint(request, true);
        }
    }

    @Override
    public void verify()
    {
        // Forward to platform-specific context holder
        m_context.verifyFullConfiguration(Helpers.wrapThis(this));
    }

    /**
     * Null before start; otherwise the user manager builds the ticket view.
     */
    @Override
    public GTicket viewTicket(GUserTicket ticket)
    {
        if (!m_started)
        {
            return null;
        }

        return getUserManagerPrivate().viewTicket(ticket);
    }

    //-------------------------------------------------------------------------
    // Data Members
    //-------------------------------------------------------------------------

    // Configuration
    public GConfigPrivate m_config;

    // Basic info
    public boolean m_started;
    /**
     * Changed only through applyActiveState; true between applyActiveState(true) and
     * applyActiveState(false).
     */
    public boolean m_active;
    /**
     * Settable only before start through setRestoreHistory, and read back by isHistoryRestored.
     */
    public boolean m_restoreHistory;
    public boolean m_pushEchoing;
    public boolean m_applicationsManagerEnabled;

    /**
     * Switches active state and cascades it to every component; a call with the current state does
     * nothing. It needs start() to have run, since it uses the job queue and handler manager
     * created there. setActive's start check ensures this on that path, while the static
     * setActiveState calls it directly.
     */
    public final void applyActiveState(boolean active)
    {
        if (m_active != active)
        {
            // Config is saved while still active, before any component is told to go inactive.
            if (!active)
            {
                // Save one last time
                m_config.save();
            }

            // Set as appropriate
            m_active = active;

            // Cascade through everything
            m_jobQueue.setActive(active);
            // The remaining components receive m_active, already updated above, so any that read
            // isActive back during the cascade get the new value.
            m_handlerManager.setActive(active);
            m_serviceWrapper.setActive(m_active);
            m_serverPost.setActive(m_active);
            m_handoffManager.setActive(m_active);
            getNotificationCenter().setActive(m_active);
            getImageCachePrivate().setActive(m_active);
            getWifiManager().setActive(m_active);
            getDirectionsManagerPrivate().setActive(m_active);
            getLocationManagerPrivate().setActive(m_active);
            getUserManagerPrivate().setActive(m_active);
            getHistoryManagerPrivate().setActive(m_active);
            getCustomerPickupManagerPrivate().setActive(m_active);
            getChatManagerPrivate().setActive(m_active);
            GCardManagerPrivate cardManager = getCardManagerPrivate();
            // The card manager is null while cards are disabled in config, so it is null-checked
            // here.
            if (cardManager != null)
            {
                cardManager.setActive(m_active);
            }

            // Update post
            boolean okToPost = okToPost();
            // After the change, a pending post is sent when okToPost allows it. That call has also
            // already re-synced location with sharing.
            if (okToPost)
            {
                m_serverPost.doPost();
            }

            // Update push availability
            m_serviceWrapper.updatePushAvailability();

            // Broadcast
            eventsOccurred((GBrirotoPrivate)Helpers.wrapThis(this), 1, 16777216, null);

            // Inform corrected time of the state change
            m_correctedTime.stateChanged();

            // Log it
            m_diagnosticsManager.logEvent(Helpers.staticString("platform"),
                                          Helpers.staticString("state"),
                                          Helpers.staticString(m_active ? "active" : "inactive"));

            Debug.log(3, Helpers.staticString("[Briroto.setActive] active:") + (m_active ? "true post:" : "false post:") + (okToPost ? "true" : "false"));
        }
    }

    /**
     * Runs only after start, and only when at least one of nickname and avatar URL is non-empty.
     * Each call creates a new ProfileSetupListener to apply them.
     */
    @Override
    public void applyInitialProfile(String nickname, String avatarUrl)
    {
        if (m_started && !(Helpers.isEmpty(nickname) && Helpers.isEmpty(avatarUrl)))
        {
            // No avatar object available so creating a temporary one here
            ProfileSetupListener avatar = new ProfileSetupListener();
            avatar.setProfile(Helpers.wrapThis(this), nickname, avatarUrl);
        }
    }

    /**
     * Both the cleaned base URL and the API key must be non-empty; either one empty or null fails
     * the check and start() returns early.
     */
    public final boolean isConfigured(GBrirotoPrivate briroto)
    {
        // Make sure the base url is valid
        if (Helpers.isEmpty(m_baseUrl))
        {
            return false;
        }

        // Make sure the api key is set
        return !Helpers.isEmpty(m_apiKey);
    }

    //-------------------------------------------------------------------------
    // Global Static Methods
    //-------------------------------------------------------------------------

    public static void setActiveState(BrirotoImpl briroto, boolean state)
    {
        // Applies the state directly, without setActive's reference count or start check.
        briroto.applyActiveState(state);
    }

    public static Runnable setDeactivationTask(BrirotoImpl briroto, Runnable deactivationTask)
    {
        // Replaces the pending deactivation task that setActive and stop cancel, and returns the
        // same task.
        briroto.m_deactivationTask = deactivationTask;
        return deactivationTask;
    }

    public static boolean checkStarted(BrirotoImpl briroto)
    {
        return briroto.m_started;
    }

    //-------------------------------------------------------------------------
    // Data Members
    //-------------------------------------------------------------------------

    // Define members
    public GHandler m_handler;
    /**
     * Created in start() on the handler and stopped in stop(). applyActiveState passes the active
     * state to it.
     */
    public GHandlerManager m_handlerManager;
    /**
     * Non-null only between start() and stop().
     */
    public GJobQueue m_jobQueue;
    public GServiceWrapper m_serviceWrapper;
    public GDiagnosticsManager m_diagnosticsManager;
    public GCorrectedTime m_correctedTime;
    public GBatteryManagerPrivate m_batteryManager;
    public GLocationManagerPrivate m_locationManager;
    public GServerPost m_serverPost;
    public GNetworkManagerPrivate m_networkManager;
    public GDataRateCalculatorPrivate m_dataRate;
    public GTicketViewerEventManager m_ticketViewerEventManager;
    public GRoutingRateCalculatorPrivate m_routingRate;
    public GMessageCenter m_messageCenter;
    public GHandoffManagerPrivate m_handoffManager;
    public GTriggersManagerPrivate m_triggersManager;
    public GConsentManagerPrivate m_consentManager;
    public GPremiumInvitesManagerPrivate m_premiumInvitesManager;
    public GTicketProtocol m_ticketProtocol;
    public GRecipientsManager m_recipientsManager;
    public GUserManagerPrivate m_userManager;
    public GGroupManagerPrivate m_groupManager;
    public GPairingManagerPrivate m_pairingManager;
    public GNotificationCenter m_notificationCenter;
    public GMessagesManager m_messagesManager;
    public GDefaultMessagesManager m_defaultMessagesManager;
    public GSmsProvider m_smsProvider;
    /**
     * The cleaned base URL, or null when the constructor's cleanup failed. isConfigured requires
     * it to be non-empty.
     */
    public String m_baseUrl;
    /**
     * Shared event sink: every listener call and eventsOccurred go through it, and stop() empties
     * its listeners.
     */
    public CommonSink m_sink;
    public GSiteConfigurationManagerPrivate m_siteConfigurationManager;

    // Local data members
    public String m_apiKey;
    public String m_prefix;
    /**
     * Count of outstanding setActive(true) calls, never below zero.
     */
    public int m_activeReferences;
    public GContextHolder m_context;
    /**
     * Always 1, 2 or 3, because the constructor sets 1 and setSmsSendMode accepts no other value.
     */
    public int m_smsSendMode;
    /**
     * Any int can be stored here; only 2 turns ETA on in the directions manager.
     */
    public int m_etaMode;
    public long m_historyLookback;
    public long m_cardActivityLookback;
    public boolean m_cardActivityLookbackEnabled;
    /**
     * Set by start() together with m_started but not cleared by stop(). It gates the manager
     * getters, repeat start() calls, login and confirmAccount.
     */
    public boolean m_managersAllowed;
    public boolean m_smsScrapingEnabled;
    public boolean m_siblingTicketsAllowed;
    public boolean m_inviteViewersTracking;
    /**
     * Last sharing state reported by isSharing; an event fires only when a new result differs from
     * it.
     */
    public boolean m_sharingNow;
    public String m_brand;
    /**
     * Non-null while a delayed deactivation is pending. setActive and stop cancel and clear it.
     */
    public Runnable m_deactivationTask;

    // Managers that are lazy-loaded
    public GHistoryManagerPrivate m_historyManager;
    public GPlaceSearchEnginePrivate m_placeSearchEngine;
    public GLinkedAccountsManagerPrivate m_linkedAccountsManager;
    public GPlacesManager m_placesManager;
    public GImageCachePrivate m_imageCache;
    public GAvatarUploader m_avatarUploader;
    public GDirectionsManagerPrivate m_directionsManager;
    public GFavoritesManagerPrivate m_favoritesManager;
    public GWifiManager m_wifiManager;
    /**
     * Created on first use after start, and never started or stopped by this class.
     */
    public GContentResolver m_contentResolver;
    public GApplicationsManagerPrivate m_applicationsManager;
    public GCardManagerPrivate m_cardManager;
    public GPoiManagerPrivate m_poiManager;
    public GCustomerPickupManagerPrivate m_customerPickupManager;
    public GChatManagerPrivate m_chatManager;
    public GCoreHealthCheckPrivate m_coreHealthCheck;
    /**
     * Profile stored by login() and returned by getAccountProfile().
     */
    public GPrimitive m_user;
    /**
     * Built in the constructor, started near the end of start(), and stopped early in stop().
     */
    public GConsumerStatsCollector m_consumerStatsCollector;
}
