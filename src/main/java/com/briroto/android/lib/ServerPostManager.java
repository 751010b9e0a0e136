/*
 * Queues API endpoint requests and recorded locations and sends them to the server in batches,
 * while also driving authentication. start reads stored credentials and starts an account manager.
 * Its callbacks (accountCreated, loggedIn, failedToLogin) move _authState from 1 to 2 and then to
 * 3 or 4. Posting only happens in state 3 with a non-empty access token. doPost gathers tracking
 * sync requests and up to 610 locations into _endpoints, and startBatch sends at most 16 endpoints
 * as one BatchRequest job. The response returns through addItem or removeItem, which put unsent
 * endpoints back at the front of the queue and then either post again or schedule the next delayed
 * post.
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
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.LinkedList;

public class ServerPostManager implements GServerPost, GAccountListener, ItemSink {
    /**
     * Construct our server posting manager.
     */
    public ServerPostManager() {}

    //
    // GServerPost Interface
    //

    @Override
    public void start(GBrirotoPrivate briroto, GPrimitive primitive){
        // Save briroto.
        _briroto = briroto;
        // These values are cached for the whole session; stop clears the network manager and
        // config but not the base URL or user agent.
        _networkManager = briroto.getNetworkManager();
        _config = (GConfigPrivate)_briroto.getConfig();
        _baseUrl = UrlParser.prepareBaseUrlServer(_briroto.getBaseUrl());
        _userAgent = DiagnosticsReport.buildAppQuery(_briroto.getContextHolder());

        // Create post task.
        TaskDispatcher dispatcher = new TaskDispatcher(12, getServerPost());
        // _postTask is the runnable that schedulePostIfActive posts with a delay and that
        // cancelPendingPost removes from the handler.
        _postTask = dispatcher;

        // Initialize members to defaults.
        _lastPostTime = Concurrent.getTime();

        // Attempt to grab username and password from UserStorage (if any).
        if (primitive != null){
            // Stored credentials are read under the keys "un" and "psw", and the API key they were
            // saved under is read from "key".
            _username = primitive.getString(Helpers.staticString("un"));
            _password = primitive.getString(Helpers.staticString("psw"));
            String key = primitive.getString(Helpers.staticString("key"));
            // If the stored API key differs from the current one, the credentials are saved again
            // and the cached token is forgotten. _accessToken then stays null, so authenticate
            // must log in again instead of reusing the old token.
            boolean keyChanged = !Helpers.safeEquals(key, _briroto.getApiKey());
            if (keyChanged)
            {
                _config.saveCurrentAccount(_username, _password);
                _config.forgetAccessToken();
            }
            else
            {
                // Same key: the saved token is reused, so authenticate can go straight to
                // onAuthenticated.
                _accessToken = _config.getAccessToken();
            }
        }

        // Create account manager instance.
        _accountManager = new AccountManagerImpl();
        // The listener is a wrapper around this object, so account creation and login results
        // arrive at accountCreated, loggedIn, failedToCreate and failedToLogin.
        _accountManager.setAccountListener(Helpers.wrapThis(this));
        _accountManager.start(_briroto);
    }

    @Override
    public void stop(){
        // The pending post is cancelled before _briroto is cleared, because the cancel needs its
        // handler.
        _accountManager.stop();
        _accountManager = null;

        // Cancel all pending tasks.
        cancelPendingPost();

        // Clear members.
        _briroto = null;
        _config = null;
        _networkManager = null;
        _accessToken = null;
        _httpJob = null;
        _postTask = null;

        // Clear scheduled posts.
        clearScheduledPost();
    }

    @Override
    public int getAuthState() {
        return _authState;
    }

    @Override
    public String getBaseUrl() {
        return _baseUrl;
    }

    @Override
    public String getUserAgent() {
        return _userAgent;
    }

    @Override
    public String getAccessToken() {
        return _accessToken;
    }

    @Override
    public boolean areEndpointsPartiallyInvoked() {
        return _endpointsPartiallyInvoked;
    }

    @Override
    public boolean areLocationsPartiallyUploaded() {
        return _locationsPartiallyUploaded;
    }

    @Override
    public void invokeEndpoint(GApiEndpoint endpoint, boolean append, boolean schedule) {
        // Queued endpoints are searched from newest to oldest, and the first one whose shouldAdd
        // returns non-zero decides. 0 or 1 appends the new endpoint, 2 replaces the queued one in
        // place, 3 moves it to the end as the new endpoint, and any other value drops the new
        // endpoint. Example: queue [A, B], B returns 0 and A returns 3, giving [B, new].
        if (!append) {
            // Let the queued endpoints decide whether the new one is added, replaces or moves an existing one.
            int index = _endpoints.size() - 1;
            int action = 0;
            for (; index >= 0; index--) {
                action = _endpoints.elementAt(index).shouldAdd(endpoint);
                if (action != 0) {
                    break;
                }
            }
            if (action == 0 || action == 1) {
                _endpoints.addElement(endpoint);
            }
            else if (action == 2) {
                _endpoints.setElementAt(endpoint, index);
            }
            else if (action == 3) {
                _endpoints.removeElementAt(index);
                _endpoints.addElement(endpoint);
            }
        }
        else {
            _endpoints.addElement(endpoint);
        }
        // schedulePost only queues an immediate post when authenticated and when no scheduled post
        // is already waiting.
        if (schedule) {
            schedulePost();
        }
    }

    @Override
    public void invokeEndpoint(GApiEndpoint endpoint, boolean high) {
        // This overload never appends unconditionally; its flag is passed through as the schedule
        // argument.
        invokeEndpoint(endpoint, false, high);
    }

    @Override
    public boolean removeEndpoint(GApiEndpoint endpoint) {
        boolean removed = _endpoints.removeElement(endpoint);
        // cancel is called only when the endpoint was actually in the queue.
        if (removed) {
            endpoint.cancel();
        }
        return removed;
    }

    @Override
    public boolean cancelEndpoint(GApiEndpoint endpoint, int delayMilliseconds) {
        // The work is deferred to the handler as a TaskRunnable carrying the endpoint, run after
        // delayMilliseconds. The method returns true without waiting for it.
        GHandlerManager handlerManager = _briroto.getHandlerManager();
        GServerPost serverPost = getServerPost();
        TaskRunnable task = new TaskRunnable(4);
        task._target = serverPost;
        task._parameters = endpoint;
        handlerManager.postDelayed(task, delayMilliseconds);
        return true;
    }

    @Override
    public int getPendingLocationsCount() {
        return _track.length();
    }

    @Override
    public boolean haveLocationsToPost() {
        return (_track.length() > 0);
    }

    @Override
    public boolean haveDataToPost() {
        // Require enough pending locations to fill one post interval.
        int timeout = getPostDelay(true);
        // The location rate falls back to 1000 ms when there is no data rate calculator.
        int locationRate;
        if (_briroto.getDataRateCalculatorPrivate() != null) {
            locationRate = _briroto.getDataRateCalculatorPrivate().getLocationRate(true);
        }
        else {
            locationRate = 1000;
        }
        boolean res;
        // Example: a post delay of 5000 ms and a rate of 1000 ms require 5 pending locations,
        // unless endpoints are queued or a partial location upload is still unfinished. When the
        // delay is not above the rate, one location is enough.
        if (timeout > locationRate)
            res = (0 < _endpoints.size()) || ((_track.length() >= (timeout / locationRate)) || _locationsPartiallyUploaded);
        else
            res = (0 < _endpoints.size()) || ((_track.length() >= 1) || _locationsPartiallyUploaded);
        return res;
    }

    @Override
    public boolean isPosting() {
        // _httpJob is set by submitJob and cleared by handleResponse. setOfflineMode also sets it,
        // so offline mode reports posting and ensureAccessToken returns false.
        return (null != _httpJob);
    }

    @Override
    public boolean isPaused() {
        return _paused;
    }

    @Override
    public long getLastPostTime() {
        return _lastPostTime;
    }

    @Override
    public void resetPostTimer() {
        resetTimer();
        schedulePostIfActive();
    }

    @Override
    public void retryAccountCreate(GPrimitive metadata) {
    }

    @Override
    public void setActive(boolean active) {
        // In background mode 2 the post task is left untouched. Otherwise activating creates a
        // fresh post task, and deactivating cancels and drops it, which turns schedulePostIfActive
        // into a no-op.
        if (2 != Concurrent.getBackgroundMode()) {
            if (active) {
                TaskDispatcher dispatcher = new TaskDispatcher(12, getServerPost());
                _postTask = dispatcher;
            }
            else {
                cancelPendingPost();
                _postTask = null;
            }
        }

        if (active) {
            // This may start authentication when state 3 has no stored token.
            ensureAccessToken();
        }
    }

    @Override
    public void setOfflineMode(boolean on) {
        // Offline mode is changed only while _briroto is null.
        if (null != _briroto)
            return;

        if (on) {
            // Offline means state 3 with a placeholder job, so isPosting is true and doPost's
            // ensureAccessToken check fails.
            _authState = 3;

            _httpJob = new HttpJob();
        }
        else {
            _authState = 1;
            _httpJob = null;
        }
    }

    @Override
    public void setPaused(boolean flag) {
        // Only do work if flag changed.
        if (flag == _paused) {
            return;
        }

        // Save flag.
        _paused = flag;

        // Do work.
        doPost();
    }

    @Override
    public void schedulePost() {
        // Only one scheduled post can be outstanding. doPost clears it through clearScheduledPost,
        // which lets the next schedulePost queue another. It is posted without delay.
        if ((null == _scheduledPostTask) && (_authState == 3) ) {
            TaskDispatcher dispatcher = new TaskDispatcher(12, getServerPost());
            _scheduledPostTask = dispatcher;
            _briroto.getHandler().post(_scheduledPostTask);
        }
    }

    @Override
    public void doPost(int minInterval) {
        // Example: last post at 10000, now 13000, minInterval 5000. Since 3000 < 5000, a delayed
        // post is scheduled instead. If the interval has passed but okToPost is false, nothing is
        // posted or scheduled.
        if (_briroto.getTime() - _lastPostTime >= minInterval) {
            if (_briroto.okToPost()) {
                doPost();
            }
            return;
        }
        resetTimer();
        schedulePostIfActive();
    }

    @Override
    public void addItem(BatchRequest item) {
        // A delivered item only updates response state; posting continues only from removeItem.
        handleResponse(item);
    }

    @Override
    public void removeItem(BatchRequest item) {
        handleResponse(item);
        // After stop no further posting or rescheduling happens, though handleResponse has already
        // cleared the job.
        if (_briroto == null) {
            return;
        }

        resetTimer();

        // Start another POST if there are locations to post.
        if (haveDataToPost()) {
            doPost();
        }
        else {
            schedulePostIfActive();
        }

        // Save last post time.
        _lastPostTime = _briroto.getTime();
    }

    @Override
    public void removeItemById(String id){
        // Applies only when authenticated and the given id matches the current token, or no token
        // is held. The token is dropped, event bit 16 is remembered, and login restarts from state
        // 1.
        if (3 == _authState) {
            if ((null == _accessToken) || _accessToken.equals(id)) {
                rememberEvents(16);
                _authState = 1;
                _accessToken = null;
                _config.forgetAccessToken();
                authenticate();
            }
        }
    }

    @Override
    public void addLocation(long time, GLocation location) {
        // The first location is always accepted and becomes the reference for the rate filter.
        if (null == _lastLocation) {
            _lastLocation = location;
        }
        else {
            // Skip locations that arrive faster than the location rate (with a 10 ms margin).
            int interval;
            if (_briroto.getDataRateCalculatorPrivate() != null) {
                interval = _briroto.getDataRateCalculatorPrivate().getLocationRate(true);
            }
            else {
                interval = 1000;
            }
            int margin = 10;
            // Example: a rate of 1000 ms accepts a location only if its time is at least 990 ms
            // after the last accepted location.
            long time_diff = (long)interval - margin;
            if (time - _lastLocation.getTime() < time_diff) {
                return;
            }
            else {
                _lastLocation = location;
            }

        }
        _track.addCore(location);

        // Trim track to 48 hours.
        final long limit = 172800000L;
        int before = _track.length();
        // trim removes locations older than 48 hours relative to the given time; the number
        // dropped is the length difference.
        boolean trimmed = _track.trim(time, false, limit);
        if (trimmed) {
            int removed = before - _track.length();
            Debug.log(4, Helpers.staticString("[ServerPost.addLocation] Locations were lost: ") + Helpers.toString(removed));
        }

        // While inactive, ensure a POST happens here when the post delay has elapsed.
        if (!_briroto.isActive()) {
            Debug.log(3, Helpers.staticString("[ServerPost.addLocation] last posted:") + Helpers.toString(time - _lastPostTime));

            // Only in background mode 1 is a post triggered from here, once more than the
            // corrected post delay has passed since the last post.
            if (1 == Concurrent.getBackgroundMode()) {
                if (time - _lastPostTime > getPostDelay(true)) {
                    doPost();
                }
            }
        }
    }

    //
    // GAccountListener Interface
    //

    @Override
    public void accountCreated(String un, String psw) {
        // Save username/password for future logins.
        _username = un;
        _password = psw;
        GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
        // The new account's username becomes the self user's id.
        userManager.setSelfUserId(_username, true);

        // Save username/password for future logins if not already saved.
        if (_config.getCurrentAccount() == null) {
            _config.saveCurrentAccount(_username, _password);
        }
        // Update debugging info.
        Debug.setUserInfo(_username, null, null, null);

        // Report account creation success.
        _briroto.eventsOccurred(_briroto, 1, 1, null);

        // Attempt to login.
        login();
    }

    @Override
    public void failedToCreate(boolean conflict, int error, GServerError serverError) {
        // An account creation failure is handled as a login failure: state 4, an event is
        // reported, and briroto is stopped.
        failedToLogin(error, serverError);
    }

    @Override
    public void loggedIn(String token, long timeout) {
        // The token is persisted with its timeout, so ensureAccessToken and a later start can
        // reload it from config.
        _config.saveAccessToken(token, timeout);
        _accessToken = token;
        onAuthenticated();
    }

    @Override
    public void failedToLogin(int error, GServerError serverError) {
        // authenticate only acts from state 1, so after this no further login is attempted unless
        // the state is reset elsewhere.
        _authState = 4;

        // Report login failure.
        _briroto.eventsOccurred(_briroto, 1, error, serverError);

        // Stop Briroto.
        _briroto.stop();
    }

    //
    // Internal methods.
    //
    public final GServerPost getServerPost() {
        // Callbacks and tasks receive a wrapper around this object rather than the object itself.
        return Helpers.wrapThis(this);
    }
    
    public final ItemSink getResponseHandler() {
        return Helpers.wrapThis(this);
    }

    @Override
    public void authenticate(){
        // Only allow a login from the initial state.
        if (1 != _authState){
            return;
        }
        // A cached token skips the network login entirely.
        if (null != _accessToken) {
            onAuthenticated();
            return;
        }

        // If having a stored username/password attempt to login.
        if ((null != _username) && (null != _password)){
            login();
            return;
        }

        // If consent has not been given yet, prompt for it.
        if (!_briroto.getConsentManager().hasConsent()) {
            // The state stays 1, so authenticate can run again once consent has been given.
            _briroto.getConsentManager().eventsOccurred(_briroto, 28, 1, null);
            return;
        }

        // Otherwise create an account.
        createAccount();
    }

    public final void login() {
        // Make sure we're in an 'online-able' state.
        _authState = 2;
        // The state is 2 while the request is outstanding. If the account manager refuses to start
        // the login, failure is reported at once with error 8.
        if (!_accountManager.login(_briroto.getApiKey(), _username, _password)) {
            failedToLogin(8, null);
        }
    }

    public final void createAccount() {
        // Make sure we're in an 'online-able' state.
        _authState = 2;
        // If the create request cannot be started, it fails with error 2 through failedToCreate.
        if (!_accountManager.create(_briroto.getApiKey())) {
            failedToCreate(true, 2, null);
        }
    }

    public final void onAuthenticated() {
        // State 3 is set before doPost below, so its ensureAccessToken check can pass.
        _authState = 3;

        // Reconcile user-facing config versions.
        if (_config.hasConfigVersionChanged()) {
            // The config request is queued without scheduling; the doPost call below sends it.
            invokeEndpoint(new ConfigRequest(_briroto), false);
        }

        // Synchronize any out of sync user properties.
        GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
        GUserPrivate self = (GUserPrivate)userManager.getSelf();
        if (!self.isNicknameSynced()) {
            userManager.modifyUser(self, null, Helpers.staticString("launch"));
        }

        // Sync fresh invites every session launch.
        GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
        historyManager.syncFresh();

        // Sync any pending consent actions with the server.
        GConsentManagerPrivate consentManager = (GConsentManagerPrivate)_briroto.getConsentManager();
        consentManager.syncWithServer();

        // Cause a POST.
        doPost();

        // Report status.
        _briroto.eventsOccurred(_briroto, 1, 4, null);
    }

    @Override
    public void rememberEvents(int events) {
        // Event bits accumulate until sendEvents delivers them together in one eventsOccurred call
        // and resets them to 0.
        _pendingEvents |= events;
    }

    @Override
    public void sendEvents() {
        if (0 != _pendingEvents) {
            _briroto.eventsOccurred(_briroto, 1, _pendingEvents, null);
            _pendingEvents = 0;
        }
    }

    public final boolean ensureAccessToken() {
        // The token is re-read from config on every call. Returns true only when no job is in
        // flight, the state is 3 and the token is non-empty. An empty token resets to state 1 and
        // starts authentication.
        boolean ready = !isPosting() && (3 == _authState);
        if (ready && Helpers.isEmpty(_accessToken = _config.getAccessToken())) {
            // Got 'online' but couldn't find an access token,
            // so authenticate.
            _authState = 1;
            authenticate();
            ready = false;
        }
        return ready;
    }

    public final void schedulePostIfActive(){
        // The pending post is cancelled before reposting, so at most one delayed post task sits on
        // the handler.
        boolean shouldSchedulePost = _briroto != null && _postTask != null;
        if (shouldSchedulePost) {
            cancelPendingPost();
            // The delayed post is scheduled only when active or in background mode 2, and only
            // when okToPost allows it.
            if ((_briroto.isActive() || (2 == Concurrent.getBackgroundMode())) && _briroto.okToPost()) {
                _briroto.getHandler().postDelayed(_postTask, getPostDelay(true));
                // The network manager is told about the uncorrected post delay, while the handler
                // uses the corrected one.
                _networkManager.eventsOccurred(_briroto, 5, 16, (long)getPostDelay(false));
            }
        }
    }

    public final void cancelPendingPost(){
        // Only cancel if we have a briroto instance as reference.
        if ((null != _briroto) && (null != _postTask)) {
            _briroto.getHandler().cancel(_postTask);
        }
    }

    public final void clearScheduledPost() {
        _scheduledPostTask = null;
    }

    public final void submitJob(BatchRequest request) {
        // _httpJob marks the request as in flight until handleResponse clears it.
        _httpJob = new BatchRequestJob(_briroto, request);
        _briroto.getJobQueue().addJob(_httpJob);
    }

    public final int getPostDelay(boolean correction) {
        // The post delay falls back to 5000 ms without a data rate calculator.
        if (_briroto.getDataRateCalculatorPrivate() != null) {
            return _briroto.getDataRateCalculatorPrivate().getPostRate(correction);
        }
        return 5000;
    }

    public final int getPollInterval() {
        // The configured get rate is returned as soon as a tracked non-self user has an active
        // ticket with state bits 0x12 set, or a member of a group in state 4 with an id has such a
        // ticket.
        int result = (int)_config.getGetRate();
        // Poll at the configured rate while another user has an active or en-route ticket.
        Enumeration<GUser> users = _briroto.getUserManager().getTracking();
        while (users.hasMoreElements()) {
            GUserPrivate user = (GUserPrivate)users.nextElement();
            GTicketPrivate activeTicket = (GTicketPrivate)user.getActiveStandalone();
            if (!user.isSelf() && (activeTicket != null) && ((activeTicket.getState() & 0x12) != 0)) {
                return result;
            }
        }
        // Same for members of enabled groups; otherwise use the group or idle interval.
        int groupRate = -1;
        Enumeration<GGroup> groups = _briroto.getGroupManager().getTracking();
        while (groups.hasMoreElements()) {
            GGroup group = groups.nextElement();
            if ((4 == group.getState()) && (group.getId() != null))
            {
                GArray<GGroupMember> members = group.getMembers(false);
                for (int i = 0, n = members.length(); i < n; i++) {
                    GTicket ticket = members.at(i).getTicket();
                    if ((ticket != null) && ((ticket.getState() & 0x12) != 0)) {
                        return result;
                    }
                }
                // Any tracked group in state 4 with an id lowers the interval to 60000 ms (one
                // minute) from the default of 3600000 ms (one hour).
                groupRate = 60000;
            }
        }
        if (-1 != groupRate) {
            return groupRate;
        }
        return 3600000;
    }

    public final void resetTimer() {
    }

    public final void handleResponse(BatchRequest request){
        // If we're not completely shut down yet.
        if (_briroto != null){
            // Send out pending task events.
            sendEvents();
        }
        // Nullify the HTTP job as it is no longer needed.
        _httpJob = null;

        // If we actually got an item...
        GVector<GApiEndpoint> endpoints = null;
        // Endpoints the request hands back go ahead of those queued since it was sent. Example:
        // returned [A, B] and queued [C] give [A, B, C]. The partial flag then keeps doPost from
        // adding new sync or location requests until these are sent.
        if (request != null) {
            endpoints = request.getEndpoints();
        }
        if (null != endpoints) {
            if (endpoints.size() > 0) {
                _endpointsPartiallyInvoked = true;
                Enumeration<GApiEndpoint> e = _endpoints.elements();
                while (e.hasMoreElements()) {
                    endpoints.addElement(e.nextElement());
                }
                _endpoints = endpoints;
            }
        }
    }
    
    @Override
    public void doPost() {
        // Clearing the scheduled task lets schedulePost queue another post later.
        clearScheduledPost();
        // Nothing is posted after stop, while paused, or without a usable token; in those cases no
        // next post is scheduled either.
        if ((null != _briroto) && (!_paused) && ensureAccessToken()){
            try {
                // Wipe out existing post task if we've been called from somewhere other than that task.
                cancelPendingPost();
                // Do not allow sending data if last connection attempt was with partial data.
                if (!_endpointsPartiallyInvoked) {
                    // Only send out tracking related requests if we are already active.
                    if (_briroto.isActive()) {
                        // While a location upload is only partly done, sync requests are skipped
                        // so the remaining locations go out first.
                        if (!_locationsPartiallyUploaded) {
                            GUserManager userManager = _briroto.getUserManager();
                            Enumeration<GUser> users = _briroto.getUserManager().getTracking();
                            // Enumerate all tracked users other than self.
                            while (users.hasMoreElements()) {
                                GUserPrivate tracked_user = (GUserPrivate)users.nextElement();
                                if (tracked_user.isSelf()) {
                                    continue;
                                }
                                GTicketPrivate active_ticket = (GTicketPrivate)tracked_user.getActiveStandalone();
                                // In tracking mode 1 only the active, uncompleted ticket of each
                                // user is synced.
                                if (1 == userManager.getUserTrackingMode()) {
                                    // Sync only the active ticket.
                                    if ((active_ticket != null) && !active_ticket.isCompleted()) {
                                        _endpoints.addElement(new TrackedTicketSyncJob(_briroto, tracked_user, active_ticket, true));
                                    }
                                    continue;
                                }
                                // Sync all standalone tickets that are not completed.
                                GArray<GTicket> tickets = tracked_user.getTickets();
                                for (int j = 0, n2 = tickets.length(); j < n2; j++) {
                                    GTicketPrivate ticket = (GTicketPrivate)tickets.at(j);
                                    if (ticket.isStandalone() && !ticket.isCompleted()) {
                                        // Each sync job is told whether its ticket is the user's
                                        // active one.
                                        boolean isActive = (active_ticket == ticket);
                                        _endpoints.addElement(new TrackedTicketSyncJob(_briroto, tracked_user, ticket, isActive));
                                    }
                                }
                            }
                            // Update group tracking.
                            Enumeration<GGroup> groups = _briroto.getGroupManager().getTracking();
                            // Enumerate all tracked groups.
                            while (groups.hasMoreElements()) {
                                GGroupPrivate tracked_group = (GGroupPrivate)groups.nextElement();
                                // Only groups in state 4 are synced.
                                if (!(4 == tracked_group.getState())) {
                                    continue;
                                }
                                // Added group events request to be sent in the same batch with other requests.
                                if (null != tracked_group.getId()) {
                                    // Each synced group gets one events request, plus one task for
                                    // every non-self member whose ticket has state bits 0x12 set.
                                    _endpoints.addElement(new GroupEventsRequest(_briroto, tracked_group));
                                    GArray<GGroupMember> members = tracked_group.getMembers(false);
                                    int el_num = members.length();
                                    for (int i = 0; i < el_num; i++) {
                                        GGroupMemberPrivate member = (GGroupMemberPrivate)members.at(i);
                                        GUserPrivate user = (GUserPrivate)member.getUser();
                                        GTicketPrivate ticket = (GTicketPrivate)member.getTicket();
                                        if (!user.isSelf() && ticket != null) {
                                            if ((ticket.getState() & 0x12) != 0) {
                                                _endpoints.addElement(new RemoveGroupMemberTask(_briroto, tracked_group, member, user, ticket));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Attach locations if we have any.
                    if (0 != _track.length()) {
                        // If ticket filter in use, build ticket list.
                        GVector<String> visible = null;
                        // The visible-ticket list stops at the first ticket that is not active, so
                        // tickets after it are never included.
                        if (_config.shouldAppendToVisibleTicketsOnly()) {
                            visible = new GVector<String>();
                            GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
                            for (int j = 0, n2 = tickets.length(); j < n2; j++) {
                                GTicketPrivate ticket = (GTicketPrivate)tickets.at(j);
                                if (!ticket.isActive()) {
                                    break;
                                }
                                if (ticket.isVisible()) {
                                    visible.addElement(ticket.getId());
                                }
                            }
                        }
                        // Add locations.
                        int locations_count = _track.length();
                        // Example: with 1000 locations, the first 610 are moved out of the track
                        // into the job and 390 remain. The partial flag set here makes the next
                        // doPost skip sync requests and send the rest.
                        if (locations_count > 610) {
                            Debug.log(3, "[ServerPost.doPost] First chunk of location points is prepared");
                            _locationsPartiallyUploaded = true;
                            LinkedList locations = _track.getLocationsRaw();
                            GLinkedList<GLocation> locations_list = new GLinkedList<GLocation>();
                            for (int j = 0; j < 610; ++j) {
                                // Removing from the raw list shrinks _track itself, which is why
                                // the remaining locations are kept for the next post.
                                GLocation item_move = (GLocation)locations.getFirst();
                                locations.removeFirst();
                                locations_list.addLast(item_move);
                            }
                            _endpoints.addElement(new AppendLocationJob(_briroto, visible, locations_list));
                        }
                        else {
                            _locationsPartiallyUploaded = false;
                            // Hand the current locations to the request and start a new track
                            // for any locations added after the POST is sent.
                            _endpoints.addElement(new AppendLocationJob(_briroto, visible, _track.getLocationsRaw()));
                            // The handed-over list belongs to the job from now on, so pending
                            // history entries are completed only once all locations have been
                            // queued.
                            _track = new LocationTrack();
                            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
                            historyManager.completePending();
                        }
                    }
                    else if (_briroto.isSharingSiblings()) {
                        boolean pushEnabled = _briroto.getNotificationCenter().isPushEnabled();
                        if (!pushEnabled || (_briroto.getConfigPrivate().isInvitePollPushEnabled())) {
                            // Checks ticket service for new invites.
                            GTicketProtocol protocol = _briroto.getTicketProtocol();
                            protocol.refreshInvites();
                        }
                    }
                }

                _networkManager.eventsOccurred(_briroto, 5, 32, null);
                // The batch starts only when the haveDataToPost threshold is met. Otherwise the
                // queued endpoints wait for the next post.
                if (haveDataToPost()) {
                    startBatch();
                }
            } catch (Exception e) {
                // Exceptions are logged, and the next post is still scheduled below.
                Debug.ex(e, true);
            }
            // Schedule the next post.
            schedulePostIfActive();
        }
    }
 
    public final void startBatch() {
        _networkManager.eventsOccurred(_briroto, 5, 64, null);
        // Batch up to 16 endpoints.
        GVector<GApiEndpoint> attached = _endpoints;

        _endpointsPartiallyInvoked = false;

        // Example: with 20 endpoints, the first 16 are sent and 4 stay in _endpoints. The partial
        // flag is set so the next doPost sends them before adding new requests.
        if (16 < attached.size()) {
            Debug.log(3, "[ServerPost.startBatch] First chunk of api endpoints is prepared");
            _endpointsPartiallyInvoked = true;
            GVector<GApiEndpoint> batched = new GVector<GApiEndpoint>(16);
            for (int j = 0; j < 16; ++j) {
                batched.addElement(attached.elementAt(j));
            }
            // The sent range is removed from the same vector, so _endpoints keeps only the unsent
            // endpoints.
            attached.removeRange(0, 16);
            // Kick off the attached jobs.
            BatchRequest request = new BatchRequest(_briroto, getResponseHandler(), batched);
            submitJob(request);
        }
        else if (0 != attached.size()) {
            // Start a new list in _endpoints so attached and _endpoints are separate.
            _endpoints = new GVector<GApiEndpoint>();

            // Kick off the attached jobs.
            BatchRequest request = new BatchRequest(_briroto, getResponseHandler(), attached);
            // The whole queue goes into the request and _endpoints is a fresh vector. Endpoints
            // handed back in the response are put in front of it by handleResponse.
            submitJob(request);
        }
    }

    //
    // Members.
    //
    public GBrirotoPrivate         _briroto;
    public GNetworkManager         _networkManager;
    public GConfigPrivate          _config;
    public GLocation               _lastLocation;
    public String                  _baseUrl;
    public String                  _userAgent;
    public GAccountManager         _accountManager;
    public String                  _username;
    public String                  _password;
    public String                  _accessToken;
    /**
     * Set by start and setActive; null disables schedulePostIfActive and cancelPendingPost.
     */
    public Runnable                _postTask;
    /**
     * Non-null while an immediate post from schedulePost is waiting to run.
     */
    public Runnable                _scheduledPostTask;
    /**
     * Non-null while a batch request is in flight, or while in offline mode.
     */
    public HttpJob                 _httpJob;
    /**
     * Requests waiting to be batched; startBatch takes at most 16 of them at a time.
     */
    public GVector<GApiEndpoint>   _endpoints                      = new GVector<GApiEndpoint>(16);
    // Set while only the first chunk of endpoints has been sent.
    public boolean                 _endpointsPartiallyInvoked      = false;
    // Set while only the first chunk of locations has been sent.
    public boolean                 _locationsPartiallyUploaded     = false;
    /**
     * Locations waiting to be uploaded; replaced with a new track each time all of them are handed
     * to a job.
     */
    public GTrackPrivate           _track                          = new LocationTrack();
    /**
     * 1 means not authenticated, 2 means a login or creation is in progress, 3 means authenticated
     * and 4 means login failed.
     */
    public int                     _authState                      = 1;
    public long                    _lastPostTime                   = 0;
    public int                     _pollRate                       = 3600000;
    public int                     _idleRate                       = 3600000;
    /**
     * Bit set of events waiting for sendEvents.
     */
    public int                     _pendingEvents                  = 0;
    public boolean                 _paused                         = false;
}
