/*
 * Queues API endpoints and buffered location points, signs the account in, and uploads the queue
 * in HTTP batches on a timer. start() wires up config, URLs and an AccountManager. That manager's
 * callbacks (accountCreated, loggedIn, failedToCreate, failedToLogin) move _authState from 1
 * through 2 to either 3 or 4, and schedulePost and doPost act only in state 3. doPost stops the
 * timer, adds invite, group and location endpoints, then startBatch hands up to 16 endpoints to a
 * BatchQueue run as an HttpBatchJob. While that job is set, isPosting is true. When a batch ends,
 * unprocessed endpoints go back to the front of the queue, and batchCompleted either posts again
 * or re-arms the timer.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/* package */ class ServerPost implements GServerPost, GAccountListener, GBatchListener
{
    /**
     * Pending endpoints in send order. startBatch takes from the front, and invokeEndpoint appends
     * or replaces according to shouldAdd.
     */
    private GVector<GApiEndpoint>   _apiQueue;
    private GBrirotoPrivate         _briroto;
    private GConfigPrivate          _config;
    private GNetworkManager         _networkManager;
    private GAccountManager         _accountManager;
    private String                  _authUrl;
    private String                  _baseUrl;
    private String                  _userAgent;
    /**
     * True when endpoints from a previous batch are still queued. While it is set, doPost adds no
     * new invites or locations and only sends what is already queued.
     */
    private boolean                 _partialPost;
    /**
     * True after only the first 610 buffered points were queued. It keeps haveDataToPost true and
     * stops invite generation until the rest are sent.
     */
    private boolean                 _partialLocations;
    private GTrackPrivate           _locations;
    private boolean                 _ssl;
    /**
     * In this class, 1 lets authenticate start, 2 is set while a create or login call is pending,
     * 3 marks an active session, and 4 is set on failure.
     */
    private int                     _authState;
    /**
     * Set when a post is scheduled from start() and after each completed batch. addLocation and
     * doPost(int) measure elapsed time against it.
     */
    private long                    _lastPostTime;
    /**
     * Rate in ms supplied through setServerPostRate. computePostRate never lets _postRate exceed
     * it.
     */
    private int                     _serverPostRate;
    private int                     _postRate;
    private String                  _accessToken;
    private String                  _username;
    private String                  _password;
    /**
     * Non-null means a batch is in flight, or offline mode is on. isPosting reads only this field.
     */
    private HttpJob                 _batchJob;
    private Runnable                _postTimer;
    /**
     * One-shot runnable posted to run at once. While it is non-null, schedulePost adds no other;
     * doPost clears it.
     */
    private Runnable                _postScheduler;
    /**
     * Bitmask of events collected by rememberEvents and reported in one call by sendEvents.
     */
    private int                     _globalEvents;

    public ServerPost()
    {
        _apiQueue = new GVector<GApiEndpoint>(16);
        _partialPost = false;
        _partialLocations = false;
        _locations = new Track();
        _ssl = true;
        // Starting in state 1 means the first authenticate call is able to act.
        _authState = 1;
        _lastPostTime = 0;
        _serverPostRate = 30000;
        _postRate = 30000;
        _globalEvents = 0;
    }

    @Override
    public void start(GBrirotoPrivate briroto, GPrimitive account)
    {
        _briroto = briroto;
        _networkManager = _briroto.getNetworkManager();
        _config = (GConfigPrivate)_briroto.getConfig();
        _authUrl = UrlParser.prepareAuthUrlServer(_briroto.getBaseUrl());
        _baseUrl = UrlParser.prepareBaseUrlServer(_briroto.getBaseUrl());
        _userAgent = SystemInfo.getUserAgent(_briroto.getContextHolder());
        _postTimer = new PostTimer(wrapServerPost());
        // Stamping the current time here makes a background post from addLocation wait a full
        // _postRate after start.
        _lastPostTime = Concurrent.getTime();

        if (account != null)
        {
            _username = account.getString(Helpers.staticString("un"));
            _password = account.getString(Helpers.staticString("psw"));

            String key = account.getString(Helpers.staticString("key"));

            // When the stored key differs from the current API key, the credentials are saved
            // again and the stored token is dropped. _accessToken then stays unset, so
            // authenticate logs in or creates an account instead of reusing a session.
            if (!Helpers.safeEquals(key, _briroto.getApiKey()))
            {
                _config.saveCurrentAccount(_username, _password);
                _config.forgetAccessToken();
            }
            else
            {
                // With a matching key, the stored token is reused, and authenticate goes straight
                // to startSession if one exists.
                _accessToken = _config.getAccessToken();
            }
        }

        _accountManager = new AccountManager();
        _accountManager.setAccountListener(wrapAccountListener());
        _accountManager.start(_briroto);
    }

    /**
     * stopPostTimer() needs _briroto to reach the handler, so it has to run before the references
     * are cleared.
     */
    @Override
    public void stop()
    {
        _accountManager.stop();
        _accountManager = null;

        stopPostTimer();
        _postTimer = null;

        // A scheduler already handed to the handler can still run later; doPost then returns at
        // its _briroto null check.
        cancelScheduledPost();

        // Clearing the job makes isPosting false again.
        _batchJob = null;

        _briroto = null;
        _config = null;
        _networkManager = null;
        _accessToken = null;
    }

    @Override
    public void setActive(boolean active)
    {
        // In background mode 2 the existing timer is kept. Otherwise activation creates a new
        // PostTimer, which is not armed until startPostTimer runs. Deactivation cancels the timer
        // and drops it, so startPostTimer does nothing until it is recreated.
        if (2 != Concurrent.getBackgroundMode())
        {
            if (active)
                _postTimer = new PostTimer(wrapServerPost());
            else
            {
                stopPostTimer();
                _postTimer = null;
            }
        }

        // On activation with an idle session, the token is re-read from config. If config no
        // longer holds one, the state is reset to 1 so authenticate can sign in again.
        if (active && !isPosting() && 3 == _authState)
        {
            _accessToken = _config.getAccessToken();
            if (_accessToken == null)
            {
                _authState = 1;
                authenticate();
            }
        }
    }

    @Override
    public void enableSsl(boolean enable)
    {
        _ssl = enable;
    }

    @Override
    public boolean isSslEnabled()
    {
        return _ssl;
    }

    @Override
    public void setOfflineMode(boolean enter)
    {
        // only takes effect while not started
        if (_briroto == null)
        {
            if (enter)
            {
                // State 3 plus a placeholder job makes isPosting true. doPost therefore returns
                // early and nothing is uploaded.
                _authState = 3;
                _batchJob = new HttpJob();
            }
            else
            {
                _authState = 1;
                _batchJob = null;
            }
        }
    }

    @Override
    public void addLocation(long curTime, GLocation location)
    {
        _locations.addCore(location);

        // trim points older than two days
        int len = _locations.length();
        if (_locations.trim(curTime, false, 172800000L))
        {
            // The length difference is the number of dropped points; for example, 700 before and
            // 690 after logs 10.
            len -= _locations.length();
            Debug.log(4, Helpers.staticString("[ServerPost.addLocation] Locations were lost: ") + Helpers.toString(len));
        }

        if ( !(_briroto.isActive()) )
        {
            Debug.log(3, Helpers.staticString("[ServerPost.addLocation] last posted:") + Helpers.toString(curTime - _lastPostTime));

            // Only while inactive and in background mode 1 does a new point trigger a post. With
            // _postRate 30000, a last post 31000 ms ago qualifies but one 29000 ms ago does not.
            // Queued jobs are retried first.
            if (1 == Concurrent.getBackgroundMode())
            {
                if ((curTime - _lastPostTime) > _postRate)
                {
                    _briroto.getJobQueue().retryAll(false);
                    doPost();
                }
            }
        }
    }

    @Override
    public String getAuthUrl()
    {
        return _authUrl;
    }

    @Override
    public String getBaseUrl()
    {
        return _baseUrl;
    }

    @Override
    public String getUserAgent()
    {
        return _userAgent;
    }

    @Override
    public void setServerPostRate(int postRate)
    {
        _serverPostRate = postRate;
    }

    @Override
    public int getPostRate()
    {
        return _postRate;
    }

    @Override
    public void authenticate()
    {
        // Acts only in state 1 and picks, in order, a stored token, then saved credentials, then a
        // new account. Each path moves the state out of 1, so repeated calls do nothing until
        // something resets it.
        if (1 == _authState)
        {
            if (_accessToken != null)
                startSession();
            else if ((_username != null) && (_password != null))
                login();
            else
                createAccount();
        }
    }

    private void createAccount()
    {
        // The state moves to 2 before the call, so authenticate will not start a second attempt.
        // If the manager returns false at once, this is treated as a failed create with error 4,
        // which ends in state 4 and stops briroto.
        _authState = 2;
        if (false == _accountManager.create(_briroto.getApiKey()))
            failedToCreate(true, 4, null);
    }

    private void login()
    {
        _authState = 2;
        if (false == _accountManager.login(_briroto.getApiKey(), _username, _password))
            failedToLogin(32, null);
    }

    private void startSession()
    {
        // State 3 must be set first because doPost, called below, returns early in any other
        // state.
        _authState = 3;

        // Ensure that nickname is synced with server
        GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
        GUserPrivate user = (GUserPrivate)userManager.getSelf();
        if (false == user.isNicknameSynced())
        {
            userManager.modifyUser(user, null, Helpers.staticString("launch"));
        }

        // start sync history from the beginning of times
        GHistoryManagerPrivate history = (GHistoryManagerPrivate)_briroto.getHistoryManager();
        history.syncFresh();

        doPost();

        _briroto.eventsOccurred(_briroto, 1, 8, null);
    }

    @Override
    public int getAuthState()
    {
        return _authState;
    }

    @Override
    public String getAccessToken()
    {
        return _accessToken;
    }

    @Override
    public void accountCreated(String username, String password)
    {
        _username = username;
        _password = password;

        // Store user ID in UserManager
        GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
        userManager.setSelfUserId(_username, true);

        // Is this a new account?
        GPrimitive currentAccount = _config.getCurrentAccount();
        // Credentials are saved only when no account is stored yet. Either way, login() follows
        // with the new credentials and leads to loggedIn, then startSession.
        if (currentAccount == null)
        {
            // Yes, the user just created an account. Save it for future use
            _config.saveCurrentAccount(_username, _password);
        }

        _briroto.eventsOccurred(_briroto, 1, 2, null);

        login();
    }

    @Override
    public void retryAccountCreate(GPrimitive account)
    {
        // not implemented
    }

    @Override
    public void loggedIn(String accessToken, long validUntil)
    {
        // Store the token and attempt to start a session
        _config.saveAccessToken(accessToken, validUntil);
        _accessToken = accessToken;
        startSession();
    }

    @Override
    public void failedToCreate(boolean badArgument, int error, GServerError serverError)
    {
        failedToLogin(error, serverError);
    }

    @Override
    public void failedToLogin(int error, GServerError serverError)
    {
        // The error code is forwarded unchanged as the event value together with the server error,
        // and briroto is stopped.
        _authState = 4;
        _briroto.eventsOccurred(_briroto, 1, error, serverError);
        _briroto.stop();
    }

    @Override
    public void invokeEndpoint(GApiEndpoint endpoint, boolean schedule)
    {
        invokeEndpoint(endpoint, false, schedule);
    }

    @Override
    public void invokeEndpoint(GApiEndpoint endpoint, boolean forced, boolean schedule)
    {
        // Without force, the queue is searched from newest to oldest, and the first endpoint whose
        // shouldAdd returns nonzero decides. Rules 0 (no match) and 1 append the new endpoint.
        // Rule 2 replaces the old one in place at i. Rule 3 removes the old one and appends the
        // new one at the end. Any other nonzero rule drops the new endpoint. With no match, i ends
        // at -1 but is only used by rules 2 and 3.
        int curRule = 0;
        if (!forced)
        {
            // Look for a previous endpoint against which to compare
            GApiEndpoint curEndpoint;
            int count = _apiQueue.size();
            int i;
            for (i = count - 1; i >= 0; --i)
            {
                curEndpoint = _apiQueue.elementAt(i);
                curRule = curEndpoint.shouldAdd(endpoint);
                if (0 != curRule)
                    break;
            }

            // Did we find some endpoint with similar API?
            switch(curRule)
            {
                case 0:
                case 1:
                    _apiQueue.addElement(endpoint);
                    break;

                case 2:
                    _apiQueue.setElementAt(endpoint, i);
                    break;

                case 3:
                    _apiQueue.removeElementAt(i);
                    _apiQueue.addElement(endpoint);
                    break;

                default:
                    break;
            }
        }
        else
        {
            _apiQueue.addElement(endpoint);
        }

        // Make sure things get posted on time.
        if (schedule)
        {
            schedulePost();
        }
    }

    @Override
    public boolean cancelEndpoint(GApiEndpoint endpoint, int delay)
    {
        // Removal is deferred by delay ms through the handler and happens only if the endpoint is
        // still in _apiQueue then. One already taken into a batch is not affected. The return
        // value is always true.
        GHandlerManager handlerManager = _briroto.getHandlerManager();
        Runnable timer = new CancellationTimer(wrapServerPost(), endpoint);
        handlerManager.postDelayed(timer, delay);
        return true;
    }

    @Override
    public boolean removeEndpoint(GApiEndpoint endpoint)
    {
        // cancel() is called only on an endpoint that was actually removed from the queue.
        boolean removed = _apiQueue.removeElement(endpoint);
        if (removed)
        {
            endpoint.cancel();
        }
        return removed;
    }

    @Override
    public void schedulePost()
    {
        // At most one immediate post is pending at a time, and only with an active session.
        if (_postScheduler == null && 3 == _authState)
        {
            _postScheduler = new PostTimer(wrapServerPost());
            _briroto.getHandler().post(_postScheduler);
        }
    }

    private void cancelScheduledPost()
    {
        _postScheduler = null;
    }

    @Override
    public boolean haveDataToPost()
    {
        // Buffered points count only once there are at least _postRate/1000 of them. At 30000 ms,
        // 30 points make this true but 29 alone do not, unless endpoints are queued or a partial
        // location upload is in progress.
        if ((_apiQueue.size() > 0) || (_locations.length() >= (_postRate/1000)) || _partialLocations)
            return true;

        return false;
    }

    @Override
    public boolean haveLocationsToPost()
    {
        return (_locations.length() > 0);
    }

    @Override
    public boolean areLocationsPartiallyUploaded()
    {
        return _partialLocations;
    }

    @Override
    public long getLastPostTime()
    {
        return _lastPostTime;
    }

    @Override
    public int getPendingLocationsCount()
    {
        return _locations.length();
    }

    /**
     * Arms the repeating timer for _postRate ms. Nothing is armed when inactive outside background
     * mode 2, or when okToPost refuses.
     */
    private void startPostTimer()
    {
        // Don't explode if we're exiting
        if (_briroto != null && _postTimer != null)
        {
            // Try to avoid posting too frequently
            stopPostTimer();

            // Is someone sitting around waiting for us?
            if (_briroto.isActive() || 2 == Concurrent.getBackgroundMode())
            {
                if (_briroto.okToPost())
                {
                    // Schedule a timer for next time
                    _briroto.getHandler().postDelayed(_postTimer, _postRate);

                    // Report the next wakeup time to network manager
                    _networkManager.eventsOccurred(_briroto, 5, 16, (long)_postRate);
                }
            }
        }
    }

    private void stopPostTimer()
    {
        if (_briroto != null && _postTimer != null)
        {
            _briroto.getHandler().cancel(_postTimer);
        }
    }

    /**
     * Returns the configured rate as soon as any checked ticket has a bit of 0x12 set. For users,
     * only a non-self user's active standalone ticket is checked; for groups, every member ticket
     * of a tracked group in state 4 with an id is checked. Otherwise it returns 60000 if such a
     * group exists and 30000 if none does.
     */
    private int computeGetRate()
    {
        // start with briroto active defaults
        int getRate = (int)_config.getGetRate();

        // Check user tracking
        Enumeration<GUser> iter = _briroto.getUserManager().getTracking();
        while (iter.hasMoreElements())
        {
            GUserPrivate user = (GUserPrivate)iter.nextElement();
            GTicketPrivate ticket = (GTicketPrivate)user.getActiveStandalone();
            if (user.isSelf() || null == ticket)
                continue;
            int ticketState = ticket.getState();
            if ((ticketState & 0x12) != 0)
                return getRate;
        }

        // Check group tracking
        int groupRate = -1;
        Enumeration<GGroup> groupIter = _briroto.getGroupManager().getTracking();
        while (groupIter.hasMoreElements())
        {
            GGroup group = groupIter.nextElement();
            if (4 != group.getState() || null == group.getId())
                continue;
            groupRate = 60000;
            GArray<GGroupMember> members = group.getMembers(false);
            int memberCount = members.length();
            for (int memberIter = 0; memberIter < memberCount; ++memberIter)
            {
                GGroupMember member = members.at(memberIter);
                GTicket ticket = member.getTicket();
                if (null == ticket)
                    continue;
                int ticketState = ticket.getState();
                if ((ticketState & 0x12) != 0)
                    return getRate;
            }
        }
        if (-1 != groupRate)
            return groupRate;

        // fall back to the default rate
        return 30000;
    }

    private void computePostRate()
    {
        int rate = _serverPostRate;

        // start/stop requests for location data if necessary
        _briroto.startStopLocation();

        // compute viable post rate
        if (_briroto.isActive())
        {
            int computer = computeGetRate();
            // While active, the smaller of the two rates is used. For example, a server rate of
            // 30000 and a computed 60000 give 30000. While inactive, the server rate is used as
            // is.
            _postRate = (computer < rate) ? computer : rate;
        }
        else
        {
            _postRate = rate;
        }
    }

    @Override
    public void doPost(int minTimeSinceLast)
    {
        // is it ok to post right now?
        if ((_briroto.getTime() - _lastPostTime) >= minTimeSinceLast)
        {
            if (_briroto.okToPost())
            {
                doPost();
            }
        }
        else
        {
            // restart timer with correct update interval
            computePostRate();
            startPostTimer();
        }
    }

    @Override
    public void doPost()
    {
        // Cleared before the guard so a later schedulePost can queue a fresh run even when this
        // call returns early.
        cancelScheduledPost();
        
        if (null == _briroto || isPosting() || 3 != _authState)
            return;

        try
        {
            // disable timer, to avoid trying to connect twice
            stopPostTimer();

            // While a previous batch's remainder is queued, no new endpoints are generated, so
            // that remainder is sent before anything else.
            if (false == _partialPost)
            {
                if (_briroto.isActive() && (false == _partialLocations))
                {
                    GUserPrivate user;
                    GTicketPrivate activeTicket;

                    // invite users as normally
                    GUserManager userManager = _briroto.getUserManager();
                    Enumeration<GUser> iter = _briroto.getUserManager().getTracking();
                    while (iter.hasMoreElements())
                    {
                        user = (GUserPrivate)iter.nextElement();
                        if (user.isSelf())
                            continue;

                        // find active ticket
                        activeTicket = (GTicketPrivate)user.getActiveStandalone();

                        // handle each ticket
                        int trackingMode = userManager.getUserTrackingMode();
                        // Tracking mode 1 invites only the active ticket if it is not completed.
                        // Other modes invite every standalone, non-completed ticket and flag which
                        // one is active.
                        if (1 != trackingMode)
                        {
                            // invite tickets for given user, so far so good
                            GArray<GTicket> tickets = user.getTickets();
                            int ticketsLen = tickets.length();
                            for (int ticketIter = 0; ticketIter < ticketsLen; ++ticketIter)
                            {
                                // get the ticket
                                GTicketPrivate ticket = (GTicketPrivate)tickets.at(ticketIter);

                                // skip it if it's not standalone or completed
                                if ((false == ticket.isStandalone()) || ticket.isCompleted())
                                    continue;

                                // init ticket endpoint
                                boolean active = (activeTicket == ticket);
                                _apiQueue.addElement(new InviteTicketView(_briroto, user, ticket, active));
                            }
                        }
                        else
                        {
                            if ((activeTicket != null) && (false == activeTicket.isCompleted()))
                                _apiQueue.addElement(new InviteTicketView(_briroto, user, activeTicket, true));
                        }
                    }

                    // invite groups
                    Enumeration<GGroup> iter2 = _briroto.getGroupManager().getTracking();
                    while (iter2.hasMoreElements())
                    {
                        GGroupPrivate group = (GGroupPrivate)iter2.nextElement();
                        // Only groups in state 4 with an id get a GroupEvents endpoint and member
                        // invites.
                        if (4 != group.getState() || null == group.getId())
                            continue;

                        _apiQueue.addElement(new GroupEvents(_briroto, group));

                        // invite group members
                        GArray<GGroupMember> members = group.getMembers(false);
                        int membersCount = members.length();
                        for (int member_iter = 0; member_iter < membersCount; ++member_iter)
                        {
                            GGroupMemberPrivate member = (GGroupMemberPrivate)members.at(member_iter);
                            GUserPrivate objUser = (GUserPrivate)member.getUser();
                            GTicketPrivate objTicket = (GTicketPrivate)member.getTicket();

                            if ((objUser.isSelf()) || (null == objTicket))
                                continue;

                            int state = objTicket.getState();
                            // A member ticket is invited only if it has a bit of 0x12 set, the
                            // same test used in computeGetRate.
                            if ((state & 0x12) == 0)
                                continue;

                            _apiQueue.addElement(new InviteGroupTicketView(_briroto, group, member, objUser, objTicket));
                        }
                    }
                }

                // add position update
                int len = _locations.length();
                if (0 != len)
                {
                    // At most 610 points go in one post. For example, with 1000 buffered, the
                    // first 610 move from the front into dst and 390 stay. _partialLocations keeps
                    // haveDataToPost true, so the rest follow in the next post.
                    if (len > 610)
                    {
                        Debug.log(3, "[ServerPost.doPost] First chunk of location points is prepared");

                        _partialLocations = true;

                        GLinkedList<GLocation> src = _locations.getLocationsRaw();
                        GLinkedList<GLocation> dst = new GLinkedList<GLocation>();
                        for (int i = 0; i < 610; ++i)
                        {
                            GLocation loc = src.getFirst();

                            src.removeFirst();
                            dst.addLast(loc);
                        }

                        _apiQueue.addElement(new LocationAppend(_briroto, null, dst));
                    }
                    else
                    {
                        _partialLocations = false;

                        // The whole point list is handed to the endpoint and the track is
                        // replaced, so points added later go into a new list. completePending runs
                        // only after this final chunk.
                        _apiQueue.addElement(new LocationAppend(_briroto, null, _locations.getLocationsRaw()));
                        _locations = new Track();

                        GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
                        historyManager.completePending();
                    }
                } else if (_briroto.isSharingSiblings())
                {
                    // With no points to send, invites are refreshed instead when siblings are
                    // shared.
                    _briroto.getTicketProtocol().refreshInvites();
                }
            }

            if (haveDataToPost())
            {
                startBatch();
            }
        }
        catch (Exception e)
        {
            // Exceptions are logged and not rethrown, so the timer below is still re-armed.
            Debug.ex(e, true);
        }

        startPostTimer();
    }

    @Override
    public boolean isPosting()
    {
        return (null != _batchJob);
    }

    private void startBatch()
    {
        _networkManager.eventsOccurred(_briroto, 5, 32, null);

        // Grab any pending endpoints
        GVector<GApiEndpoint> endpoints = null;
        _partialPost = false;
        int count = _apiQueue.size();
        // More than 16 endpoints are split. For example, with 20 queued, 16 are sent, 4 remain,
        // and _partialPost is set. With 1 to 16, the whole vector is handed over and replaced.
        // With none, no job is created and isPosting stays false.
        if (16 < count)
        {
            Debug.log(3, "[ServerPost.startBatch] First chunk of api endpoints is prepared");

            _partialPost = true;
            endpoints = new GVector<GApiEndpoint>(16);

            // Split endpoints.
            for (int i = 0; i < 16; i++)
            {
                GApiEndpoint endpoint = _apiQueue.elementAt(i);
                endpoints.addElement(endpoint);
            }
            
            // Just strip what's been saved.
            _apiQueue.removeRange(0, 16);
            
        }
        else if (0 != count)
        {
            // Grab all the endpoints
            endpoints = _apiQueue;
            _apiQueue = new GVector<GApiEndpoint>();
        }

        // Create new batch queue
        if (endpoints != null)
        {
            BatchQueue queue = new BatchQueue(_briroto, wrapBatchListener(), endpoints);

            // dispatch request
            dispatchBatch(queue);
        }
    }

    private void dispatchBatch(BatchQueue batchQueue)
    {
        // Setting the job makes isPosting true until cleanupBatch clears it.
        _batchJob = new HttpBatchJob(_briroto, batchQueue);
        _briroto.getJobQueue().addJob(_batchJob);
    }

    private void cleanupBatch(BatchQueue queue)
    {
        // Remembered events are flushed only while briroto is still set, because sendEvents calls
        // into it.
        if (_briroto != null)
        {
            // flush remembered events
            sendEvents();
        }

        _batchJob = null;
        GVector<GApiEndpoint> endpoints = null;
        if (queue != null)
        {
            // grab any unprocessed endpoints
            endpoints = queue.getEndpoints();
        }
        // Unprocessed endpoints go ahead of any queued since the batch started. For example, 3
        // returned and 2 new give 5, with the returned 3 first. _partialPost makes the next doPost
        // send them without adding new ones.
        if (endpoints != null && endpoints.size() > 0)
        {
            _partialPost = true;

            // copy previous endpoints
            Enumeration<GApiEndpoint> iter = _apiQueue.elements();
            while (iter.hasMoreElements())
            {
                GApiEndpoint pointer = iter.nextElement();
                endpoints.addElement(pointer);
            }

            // store all endpoints for retransmission
            _apiQueue = endpoints;
        }
    }

    @Override
    public void batchCompleted(BatchQueue queue)
    {
        cleanupBatch(queue);

        if (_briroto != null)
        {
            // update post timer and restart
            computePostRate();

            // Do we have more to do? Only check if briroto is still alive though.
            if (haveDataToPost())
            {
                // shut down the current timer and set up a new one for the next post
                doPost();
            }
            else
            {
                startPostTimer();
            }
            
            // The post time is stamped after the next step has been chosen.
            _lastPostTime = _briroto.getTime();
        }
    }

    @Override
    public void batchFailed(BatchQueue queue)
    {
        // Unlike batchCompleted, this neither recomputes the rate nor touches the timer or
        // _lastPostTime. Returned endpoints wait for the next doPost.
        cleanupBatch(queue);
    }

    @Override
    public void sessionFailed(String accessToken)
    {
        // reset users authentication
        if ((3 == _authState) && (null == _accessToken || _accessToken.equals(accessToken)))
        {
            rememberEvents(64);

            _authState = 1;
            _accessToken = null;
            _config.forgetAccessToken();

            // re-authenticate
            authenticate();
        }
    }

    @Override
    public void rememberEvents(int events)
    {
        // Events are OR-ed together, so the same event remembered twice is reported once.
        _globalEvents |= events;
    }

    @Override
    public void sendEvents()
    {
        if (0 != _globalEvents)
        {
            // All remembered events go out in one call with the combined mask, and the mask is
            // then cleared.
            _briroto.eventsOccurred(_briroto, 1, _globalEvents, null);
            _globalEvents = 0;
        }
    }

    private GServerPost wrapServerPost()
    {
        return Helpers.wrapThis(this);
    }

    private GAccountListener wrapAccountListener()
    {
        return Helpers.wrapThis(this);
    }

    private GBatchListener wrapBatchListener()
    {
        return Helpers.wrapThis(this);
    }

    /**
     * Used both as the repeating delayed timer and as the immediate scheduler; either way it runs
     * the argument-free doPost.
     */
    private static class PostTimer implements Runnable
    {
        private GServerPost _serverPost;

        public PostTimer(GServerPost serverPost)
        {
            _serverPost = serverPost;
        }

        @Override
        public void run()
        {
            _serverPost.doPost();
        }
    }

    /**
     * Removes one endpoint from the queue when the handler runs it after the delay given to
     * cancelEndpoint.
     */
    private static class CancellationTimer implements Runnable
    {
        private GServerPost _serverPost;
        private GApiEndpoint _endpoint;

        public CancellationTimer(GServerPost serverPost, GApiEndpoint endpoint)
        {
            _serverPost = serverPost;
            _endpoint = endpoint;
        }

        @Override
        public void run()
        {
            _serverPost.removeEndpoint(_endpoint);
        }
    }
}
