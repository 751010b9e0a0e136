/*
 * Runs account creation and login, allowing only one operation at a time. The guard is the pair of
 * fields _importer and _authJob: create() and login() refuse while either is set, and every result
 * callback clears them. create() first tries an importer, chosen as follows: an explicit profile,
 * platform account sharing, or a disabled importer. If the importer cannot start, it falls back to
 * a direct AccountCreate. Requests are wrapped in a BatchQueue inside an AuthJob aimed at the auth
 * URL. The endpoints call back into this manager, which forwards results to the listener set by
 * setAccountListener. start() must supply the briroto before create() or login() is used.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GC;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

class AccountManager implements GAccountManager, GAccountListener, GAccountImportListener, GBatchListener {
    ////////////////////////////////////////////////////////////////////////////////
    // GAccountManager Impl

    @Override
    public void start(GBrirotoPrivate briroto) {
        _briroto = briroto;
    }

    @Override
    public void stop() {
        // Cancelling first stops any running importer, so it cannot call back after the manager is
        // detached.
        cancel();

        // Once _briroto is null, every callback guarded by the null check returns early.
        _listener = null;
        _briroto = null;
    }

    @Override
    public void setAccountListener(GAccountListener listener) {
        _listener = listener;
    }

    @Override
    public boolean create(String fqdn) {
        // Either field being set means an import or auth request is still in flight, so a second
        // request is refused and false is returned.
        if ((_importer != null) || (_authJob != null)) {
            return false;
        }

        // If a profile was explicitly provided, use it, otherwise see if there
        // is account sharing installed.  If neither one is available, then
        // create the account directly.
        GPrimitive profile = _briroto.getAccountProfile();
        // Chooses the importer. ProfileImporter reports the profile asynchronously; the sharing
        // importer comes from HalFactory; DisabledImporter always refuses, which forces the direct
        // create below.
        if (profile != null) {
            _importer = new ProfileImporter(_briroto.getHandler(), profile);
        } else if (_briroto.isAccountSharingEnabled()) {
            _importer = HalFactory.createAccountImporter(_briroto.getContextHolder().getContext(),
                    _briroto.getHandler(), _briroto.getBaseUrl());
        } else {
            _importer = new DisabledImporter();
        }

        // The listener is set before create(), because ProfileImporter.create returns false when
        // no listener has been set.
        _importer.setAccountListener(wrapAccountImportListener());

        if (!_importer.create(fqdn)) {
            // If the import fails for any reason, fall back on the
            // standard account create mechinism.
            _importer = null;
            createInternal();
        }

        return true;
    }

    @Override
    public boolean login(String fqdn, String username, String password) {
        if ((_importer != null) || (_authJob != null)) {
            return false;
        }

        loginInternal(username, password);
        return true;
    }

    @Override
    public void cancel() {
        if (_importer != null) {
            _importer.cancel();

            _importer = null;
        }

        // Dropping the reference does not remove the job from the job queue. It only clears the
        // guard that create() and login() check.
        _authJob = null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GAccountListener Impl

    @Override
    public void accountCreated(String username, String password) {
        if (null == _briroto) {
            return;
        }

        // Both guards are cleared before the app listener is called, so that listener can start a
        // new create or login right away.
        _importer = null;
        _authJob = null;

        if (null != _listener) {
            _listener.accountCreated(username, password);
        }
    }

    @Override
    public void retryAccountCreate(GPrimitive profile) {
        createInternal(profile);
    }

    @Override
    public void failedToCreate(boolean logout, int errorCode, GServerError details) {
        if (null == _briroto) {
            return;
        }

        // A non-null importer means the failure came from the import stage. If it does not demand
        // logout, the manager retries with a direct account create instead of reporting the
        // failure. AccountCreate always passes logout as true, so its failures are forwarded.
        boolean importFailure = (null != _importer);
        _importer = null;
        _authJob = null;

        if (importFailure && !logout) {
            createInternal();
        } else if (null != _listener) {
            _listener.failedToCreate(logout, errorCode, details);
        }
    }

    @Override
    public void loggedIn(String accessToken, long validThrough) {
        if (null == _briroto) {
            return;
        }

        // The importer is not touched here, because login() cannot start while an importer is
        // active.
        _authJob = null;

        if (null != _listener) {
            _listener.loggedIn(accessToken, validThrough);
        }
    }

    @Override
    public void failedToLogin(int errorCode, GServerError details) {
        if (null == _briroto) {
            return;
        }

        _authJob = null;

        if (null != _listener) {
            _listener.failedToLogin(errorCode, details);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GAccountImportListener Impl

    @Override
    public void accountImported(String username, String password) {
        // Imported credentials are treated exactly like a freshly created account.
        accountCreated(username, password);
    }

    @Override
    public void accountImported(GPrimitive profile) {
        if (null == _briroto) {
            return;
        }

        // The importer has finished, so its guard is cleared before the profile is turned into
        // create or login requests.
        _importer = null;
        _authJob = null;

        createInternal(profile);
    }

    @Override
    public void accountImported(String keyId, String data, String secret) {
        if (null == _briroto) {
            return;
        }

        _importer = null;
        _authJob = null;

        createInternal(keyId, data, secret);
    }

    @Override
    public void failedToImport(boolean logout, int errorCode) {
        // A failure with no server details. With logout false it falls back to a direct create, as
        // handled in failedToCreate.
        failedToCreate(logout, errorCode, null);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GBatchListener Impl

    @Override
    public void batchCompleted(BatchQueue batch) {
        // Don't need to do anything here
    }

    @Override
    public void batchFailed(BatchQueue batch) {
        // Don't need to do anything here
    }

    @Override
    public void sessionFailed(String emsg) {
        // Not interested in this batch session event
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Internal

    private void createInternal() {
        // With no profile or key material, the server creates a new account from the API key
        // alone.
        GApiEndpoint endpoint = new AccountCreate(_briroto, wrapAccountListener());
        invokeEndpoint(endpoint);
    }

    private void createInternal(GPrimitive profile) {
        String type = profile.getString(Helpers.staticString("type"));
        // A profile with no "type" is reported as a create failure with logout set to true, so it
        // is never retried.
        if (Helpers.isEmpty(type)) {
            failedToCreate(true, 4, null);
            return;
        }

        // An "account" profile carries existing credentials: store them as the
        // current account and log in with them.
        if (type.equals("account")) {
            String id = profile.getString(Helpers.staticString("id"));
            String password = profile.getString(Helpers.staticString("password"));
            String deviceId = profile.getString(Helpers.staticString("device_id"));
            // Both id and password are required. device_id may be missing and is saved as whatever
            // getString returned.
            if (Helpers.isEmpty(id) || Helpers.isEmpty(password)) {
                failedToCreate(true, 4, null);
                return;
            }

            GConfigPrivate config = _briroto.getConfigPrivate();
            config.saveCurrentAccount(id, password);
            config.saveCurrentDeviceId(deviceId);

            loginInternal(id, password);
            return;
        }

        // Add potentially two endpoints to our job queue...
        GVector<GApiEndpoint> endpoints = new GVector<>();

        // We need to get a pairing code if this is a pairing AND there isn't a code in the provided profile.
        if (GC.LINKED_ACCOUNT_TYPE_PAIRING().equals(type) && !profile.hasKey(Helpers.staticString("code"))) {
            // GetPairingCode is queued ahead of AccountCreate in the same batch, so the create
            // runs after the pairing request.
            GApiEndpoint pairing = new GetPairingCode(_briroto, wrapAccountListener(), profile);
            endpoints.addElement(pairing);
        }

        // Add the second endpoint (create)..
        GApiEndpoint endpoint = new AccountCreate(_briroto, wrapAccountListener(), profile);
        endpoints.addElement(endpoint);

        // Both endpoints share one BatchQueue and one AuthJob.
        invokeEndpoints(endpoints);
    }

    private void createInternal(String keyId, String data, String secret) {
        GApiEndpoint endpoint = new AccountCreate(_briroto, wrapAccountListener(), keyId, data, secret);
        invokeEndpoint(endpoint);
    }

    private void loginInternal(String username, String password) {
        GApiEndpoint endpoint = new AccountLogin(_briroto, username, password, wrapAccountListener());
        invokeEndpoint(endpoint);
    }

    /**
     * Every single request goes through a one-element batch, so the guard and retry handling are
     * the same as for multi-endpoint batches.
     */
    private void invokeEndpoint(GApiEndpoint endpoint) {
        GVector<GApiEndpoint> endpoints = new GVector<>();
        endpoints.addElement(endpoint);
        invokeEndpoints(endpoints);
    }

    private void invokeEndpoints(GVector<GApiEndpoint> endpoints) {
        BatchQueue batch = new BatchQueue(_briroto, wrapBatchListener(), endpoints);

        // _authJob is set before the job is queued, so the guard in create() and login() holds
        // from this point on.
        _authJob = new AuthJob(_briroto, batch);
        _briroto.getJobQueue().addJob(_authJob);
    }

    private GAccountImportListener wrapAccountImportListener() {
        // All three wrap methods pass this manager to Helpers.wrapThis. They differ only in the
        // listener interface the result is typed as.
        return Helpers.wrapThis(this);
    }

    private GAccountListener wrapAccountListener() {
        return Helpers.wrapThis(this);
    }

    private GBatchListener wrapBatchListener() {
        return Helpers.wrapThis(this);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // No-op batch listener

    private static class BatchListener implements GBatchListener
    {
        @Override
        public void batchCompleted(BatchQueue batch) {
            // Don't need to do anything here
        }

        @Override
        public void batchFailed(BatchQueue batch) {
            // Don't need to do anything here
        }

        @Override
        public void sessionFailed(String emsg) {
            // Not interested in this batch session event
        }
    };

    ////////////////////////////////////////////////////////////////////////////////
    // AuthJob

    private static class AuthJob extends SerialJob {
        /**
         * Passed to the back-off policy in the constructor.
         */
        public static double DEFAULT_MULTIPLIER() { return 2.5; }

        public AuthJob(GBrirotoPrivate briroto, BatchQueue batch) {
            super(briroto, batch);
            // Auth requests go to the server's auth URL, not to the base URL used by SerialJob by
            // default.
            _baseUrl = briroto.getServerPost().getAuthUrl();
            _backOffPolicy.setMultiplier(DEFAULT_MULTIPLIER());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Inline listener for Confirm to cleanup

    private static class ConfirmListener implements GEventListener {

        public ConfirmListener(GBrirotoPrivate briroto, String type, GPrimitive profile) {
            _briroto = briroto;
            _type = type;
            _profile = profile;
        }

        /**
         * Sends an AccountConfirm on a private one-worker job queue aimed at the auth server, and
         * returns the sink on which its result event will appear. The caller may add its own
         * listeners to that sink.
         */
        public GEventSink initiate() {
            // Create our event source
            _sink = new EventSink(Helpers.staticString("ConfirmationCode"));
            _sink.addListener(Helpers.wrapThis(this));

            // Dedicated single-worker queue for the confirm request
            _jobQueue = new JobQueue(_briroto.getHandler());
            _jobQueue.start(1);
            _jobQueue.setActive(true);

            boolean useHttps = _briroto.getServerPost().isSslEnabled();
            String baseUrl = UrlParser.prepareAuthUrlServer(_briroto.getBaseUrl());
            GApiEndpoint endpoint = new AccountConfirm(_briroto, _sink, _type, _profile);
            EndpointJob job = new EndpointJob(useHttps, baseUrl, endpoint);

            _jobQueue.addJob(job);

            return _sink;
        }

        ////////////////////////////////////////////////////////////////////////////////
        // GEventListener Impl

        @Override
        public void eventsOccurred(GBriroto briroto, int eventFilter, int eventCode, Object extra) {
            // AccountConfirm reports on filter 19, with code 1 for success and code 2 for failure.
            // Either one tears down the queue and the sink.
            if (19 != eventFilter) {
                return;
            }

            if ((eventCode & 1) != 0) {
                cleanup();
            }

            if ((eventCode & 2) != 0) {
                cleanup();
            }
        }

        ////////////////////////////////////////////////////////////////////////////////
        // Internal functions

        private void cleanup() {
            // Queue cleanup
            _jobQueue.stop(false);
            // Sets the queue to null after stopping it, so the queue and sink are released once
            // the confirm request has reported.
            _jobQueue = null;

            // Listener cleanup
            CommonSink.removeAllListeners(_sink);

            _sink = null;
        }

        ////////////////////////////////////////////////////////////////////////////////
        // Member Variables

        private GBrirotoPrivate _briroto;

        private GEventSink _sink;
        private GJobQueue _jobQueue;

        private String _type;
        private GPrimitive _profile;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Account Import Providers

    private static class DisabledImporter implements GAccountProvider {
        @Override
        public void setAccountListener(GAccountImportListener listener) { }

        /**
         * Returning false makes AccountManager.create fall back to a direct AccountCreate.
         */
        @Override
        public boolean create(String fqdn) {
            // Import never happens, signal failure to create an account importer
            return false;
        }

        @Override
        public void cancel() { }
    }

    private static class ProfileImporter implements GAccountProvider {
        public ProfileImporter(GHandler handler, GPrimitive profile) {
            _handler = handler;
            _profile = profile;
        }

        @Override
        public void setAccountListener(GAccountImportListener listener) {
            _listener = listener;
        }

        @Override
        public boolean create(String fqdn) {
            // Returning false without a listener lets the caller fall back to a direct create,
            // because the profile could not be delivered.
            if (null == _listener) {
                return false;
            }

            // Notify the listener asynchronously on the handler.
            _notifier = new ListenerNotifier(_listener, _profile);
            // Posting defers the callback, so create() returns and AccountManager's create()
            // returns true before accountImported(profile) runs.
            _handler.post(_notifier);
            return true;
        }

        @Override
        public void cancel() {
            // Detach the pending notifier so it does nothing when it runs.
            if (null != _notifier) {
                _notifier._listener = null;
            }
        }

        private GAccountImportListener _listener;
        private GHandler _handler;
        private ListenerNotifier _notifier;
        private GPrimitive _profile;
    }

    private static class ListenerNotifier implements Runnable {
        public ListenerNotifier(GAccountImportListener listener, GPrimitive profile) {
            _listener = listener;
            _profile = profile;
        }

        @Override
        public void run() {
            // Set to null by ProfileImporter.cancel, which turns a run after cancellation into a
            // no-op.
            if (null == _listener) {
                return;
            }
            _listener.accountImported(_profile);
        }

        private GAccountImportListener _listener;
        private GPrimitive _profile;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Member Vars

    private GBrirotoPrivate _briroto;
    private GAccountListener _listener;
    /**
     * Set only while an import is running; it is one half of the one-operation guard.
     */
    private GAccountProvider _importer;
    /**
     * Set while an AuthJob is queued; it is the other half of the one-operation guard.
     */
    private HttpJob _authJob;
}
