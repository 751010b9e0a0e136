/*
 * Tracks the user's consent state and persists it through a FileStorageUnit named
 * "consent_manager". It also sends the state to the server and reports changes to listeners as
 * events of type 28 with varying detail codes. start opens storage, loads the saved record and
 * registers a TicketSyncListener. grantConsent and revokeConsent write the record locally and then
 * post a ConsentRequest, with busy set until a notify method clears it. syncWithServer fetches the
 * server record, and saveFields merges it unless a request is in flight. The static forward
 * methods let callback objects reach these instance methods. Listener and context handling is
 * delegated to a CommonSink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

public class ConsentManager implements GConsentManagerPrivate {
    /**
     * Every listener and context method of this class delegates to this sink.
     */
    public CommonSink sink = new CommonSink(Helpers.staticString("ConsentManager"));
    /**
     * Holds the consent record. It stays null until start or storeConsent loads or creates it.
     */
    public GPrimitive properties;
    public GBrirotoPrivate briroto;
    public FileStorageUnit store = new FileStorageUnit();
    public boolean exempt = false;
    public GEventListener listener;
    /**
     * Set when grantConsent or a sent revokeConsent request begins, and cleared by notifyStopped,
     * notifyReset, notifyDenied and notifyCancelled. While it is true, saveFields drops incoming
     * data. notifyError leaves it unchanged.
     */
    public boolean busy;

    private static final String CONSENT_STATUS = "consent";
    private static final String CONSENT_TIME = "created_time";
    private static final String CONSENT_TYPE = "type";
    private static final String CONSENT_USER_ID = "partner_id";
    private static final String CONSENT_APPLICATION = "application";
    private static final String CONSENT_APP_VERSION = "app_version";
    private static final String CONSENT_PRIVACY_VERSION = "privacy_policy_version";
    private static final String CONSENT_TERMS_VERSION = "terms_conditions_version";

    /**
     * Each static forwarder calls the matching instance method on owner, so a holder of the
     * manager can deliver callback results.
     */
    public static void forwardDenied(ConsentManager owner, String id) {
        owner.notifyDenied(id);
    }

    public static void forwardCancelled(ConsentManager owner, String id) {
        owner.notifyCancelled(id);
    }

    public static void forwardStop(ConsentManager owner) {
        owner.notifyStopped();
    }

    public static void forwardReset(ConsentManager owner) {
        owner.notifyReset();
    }

    public static void forwardSaveFields(ConsentManager owner, GPrimitive source) {
        owner.saveFields(source);
    }

    public static void forwardError(ConsentManager owner, String message) {
        owner.notifyError(message);
    }

    /**
     * Deletes the persisted file for an instance id through the given directory, without needing a
     * started manager.
     */
    public static void deleteStore(GDirectory dir, String instanceId) {
        final String filename = FileStorageUnit.buildFileName(instanceId, Helpers.staticString("consent_manager"));
        dir.deleteFile(filename);
    }

    public final void storeConsent(boolean authorized, String type, long userId) {
        // Loads the record lazily so storing works even when properties is still null. briroto
        // must still be set, because it supplies the time and the application details below.
        if (null == this.properties) {
            // check for persisted consent
            this.properties = store.load();
            // load default
            if (null == this.properties) {
                this.properties = CoreFactory.createPrimitive(2);
            }
        }
        if (authorized) {
            this.properties.put(Helpers.staticString(CONSENT_STATUS), BrirotoConstants.USER_CONSENT_YES());
        } else {
            this.properties.put(Helpers.staticString(CONSENT_STATUS), BrirotoConstants.USER_CONSENT_NO());
        }
        this.properties.put(Helpers.staticString(CONSENT_TIME), briroto.getTime());
        this.properties.put(Helpers.staticString(CONSENT_TYPE), type);
        this.properties.put(Helpers.staticString(CONSENT_USER_ID), userId);
        this.properties.put(Helpers.staticString(CONSENT_APPLICATION), Platform.getAppName(briroto.getContextHolder().getContext()));
        this.properties.put(Helpers.staticString(CONSENT_APP_VERSION), Platform.getAppVersion(briroto.getContextHolder().getContext()));
        // The privacy policy and terms versions are always recorded as 1.
        this.properties.put(Helpers.staticString(CONSENT_PRIVACY_VERSION), 1L);
        this.properties.put(Helpers.staticString(CONSENT_TERMS_VERSION), 1L);
        // The whole record is saved on each call, before any server request is made.
        this.store.save(this.properties);
    }

    /**
     * Copies only values whose type code is 8 (as a long) or 32 (as a string). A missing key or
     * any other type keeps the existing value.
     */
    public final void copyField(GPrimitive check, String key) {
        if (check.hasKey(key)) {
            GPrimitive value = check.get(key);
            if (value.type() == 8) {
                this.properties.put(key, value.getLong());
            } else if (value.type() == 32) {
                this.properties.put(key, check.getString(key));
            }
        }
    }

    public final void saveFields(GPrimitive source) {
        // ignore changes while request is occurring
        if (this.busy) {
            return;
        }
        // source is merged only when it has an "id" entry whose type code is not 64. The detail-32
        // event below still fires when nothing was copied, but not when busy returns early.
        GPrimitive test = source.get(Helpers.staticString("id"));
        if (null != test && 64 != test.type()) {
            // copy the individual items that change not the whole.
            copyField(source, Helpers.staticString(CONSENT_STATUS));
            copyField(source, Helpers.staticString(CONSENT_TIME));
            copyField(source, Helpers.staticString(CONSENT_TYPE));
            copyField(source, Helpers.staticString(CONSENT_USER_ID));
            copyField(source, Helpers.staticString(CONSENT_APPLICATION));
            copyField(source, Helpers.staticString(CONSENT_APP_VERSION));
            copyField(source, Helpers.staticString(CONSENT_PRIVACY_VERSION));
            copyField(source, Helpers.staticString(CONSENT_TERMS_VERSION));

            this.store.save(this.properties);
        }
        eventsOccurred(this.briroto, 28, 32, null);
    }

    /**
     * Stop and reset both end the request, save the record and report detail 8 and detail 2
     * respectively.
     */
    public final void notifyStopped() {
        this.busy = false;
        this.store.save(this.properties);
        eventsOccurred(this.briroto, 28, 8, null);
    }

    public final void notifyReset() {
        this.busy = false;
        this.store.save(this.properties);
        eventsOccurred(this.briroto, 28, 2, null);
    }

    /**
     * Denied and cancelled end the request without saving, so the local record written by
     * storeConsent stays as it is.
     */
    public final void notifyDenied(String message) {
        this.busy = false;
        eventsOccurred(this.briroto, 28, 16, message);
    }

    public final void notifyCancelled(String message) {
        this.busy = false;
        eventsOccurred(this.briroto, 28, 4, message);
    }

    public final void notifyError(String message) {
        eventsOccurred(this.briroto, 28, 64, message);
    }

    @Override
    public void associateContext(long id, Object context) {
        this.sink.associateContext(id, context);
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return this.sink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int detail, Object extra) {
        // wrapThis passes this manager as the event source to the sink.
        this.sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, detail, extra);
    }

    @Override
    public void deriveContext(GEventSink sink) {
        this.sink.deriveContext(sink);
    }

    @Override
    public boolean addListener(GEventListener listener) {
        return this.sink.addListener(listener);
    }

    @Override
    public void clearContext(long id) {
        this.sink.clearContext(id);
    }

    @Override
    public Object getContext(long id) {
        return this.sink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return this.sink.getContextKeys();
    }

    @Override
    public boolean hasContext(long id) {
        return this.sink.hasContext(id);
    }

    @Override
    public void exemptFromConsent(boolean enable) {
        // While exempt is set, getConsentState reports EXEMPT, syncWithServer does nothing, and
        // start skips its event and listener registration.
        this.exempt = enable;
    }

    @Override
    public String getConsentState() {
        // Exemption is checked first. A missing record or a missing status key both report NONE.
        if (this.exempt) {
            return BrirotoConstants.USER_CONSENT_EXEMPT();
        }
        if (null == this.properties) {
            return BrirotoConstants.USER_CONSENT_NONE();
        }
        if (this.properties.hasKey(Helpers.staticString(CONSENT_STATUS))) {
            return this.properties.getString(Helpers.staticString(CONSENT_STATUS));
        }
        return BrirotoConstants.USER_CONSENT_NONE();
    }

    @Override
    public boolean hasConsent() {
        // True for YES or EXEMPT. getConsentState is evaluated once per comparison.
        return (Helpers.safeEquals(this.getConsentState(), BrirotoConstants.USER_CONSENT_YES())
                || Helpers.safeEquals(this.getConsentState(), BrirotoConstants.USER_CONSENT_EXEMPT()));
    }

    @Override
    public GPrimitive getProperties() {
        return this.properties;
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return this.sink.removeListener(listener);
    }

    @Override
    public void grantConsent(String type, long userId) {
        // need app and session in order to proceed.
        if (null == this.briroto || userId < 0) {
            return;
        }

        // log only valid application owner and guardian types; anything else ignored.
        if (!Helpers.safeEquals(type, BrirotoConstants.CONSENT_TYPE_SUBJECT())
                && !Helpers.safeEquals(type, BrirotoConstants.CONSENT_TYPE_GUARDIAN())) {
            return;
        }

        // store all the information locally.
        storeConsent(true, type, userId);
        // Logging consent is updated before the server call, so it does not depend on the request
        // succeeding.
        Debug.updateLoggingConsent(BrirotoConstants.USER_CONSENT_YES());
        // busy is set before the request, so server data that arrives meanwhile is not merged over
        // the new record.
        this.busy = true;

        // create the request to store the consent on the server.
        GServerPost server = this.briroto.getServerPost();
        if (1 == server.getAuthState()) {
            // authenticate first; a new listener replaces the one registered at start.
            TicketSyncListener syncListener = new TicketSyncListener(Helpers.wrapThis(this), true);
            this.briroto.addListener(syncListener);
            if (null != this.listener) {
                this.briroto.removeListener(this.listener);
                this.listener = null;
            }
            server.authenticate();
        } else {
            // The request carries the record that storeConsent has just saved.
            server.invokeEndpoint(new ConsentRequest(new CallbackRouter(
                    Helpers.wrapThis(this)), this.properties), true);
        }
    }

    @Override
    public void revokeConsent(long userId) {
        // store all the information locally.
        storeConsent(false, null, userId);
        Debug.updateLoggingConsent(BrirotoConstants.USER_CONSENT_NO());
        // When the auth state is 1, the revocation is only stored locally. busy stays false, so a
        // later saveFields can still merge server data.
        if (1 == this.briroto.getServerPost().getAuthState()) {
            return;
        }
        this.busy = true;
        GServerPost server = this.briroto.getServerPost();
        CallbackRouter router = new CallbackRouter(1);
        router.manager = Helpers.wrapThis(this);
        server.invokeEndpoint(new ConsentRequest(router, this.properties), true);
    }

    @Override
    public void syncWithServer() {
        // with exemption we cannot sync and skip this completely.
        if (this.exempt) {
            return;
        }
        // CallbackRouter is built with 0 here and with 1 in revokeConsent, and the manager is
        // attached after construction.
        CallbackRouter router = new CallbackRouter(0);
        router.manager = Helpers.wrapThis(this);
        this.briroto.getServerPost().invokeEndpoint(new ConsentFetchRequest(router), false, true);
    }

    // Loads the persisted consent and, unless exempt, reports when no consent is stored.
    @Override
    public void start(GBrirotoPrivate briroto) {
        this.briroto = briroto;
        // Storage must be opened before load, which reads the file for this prefix.
        this.store.openStorage(briroto.getContextHolder(),
                this.briroto.getPrefix(), null, Helpers.staticString("consent_manager"));
        this.properties = this.store.load();
        if (null == this.properties) {
            this.properties = CoreFactory.createPrimitive(2);
        }
        // busy is reset on start, so a request left unfinished earlier cannot block saveFields.
        this.busy = false;
        if (this.exempt) {
            return;
        }

        // Reports detail 1 when no consent status is recorded yet.
        if (Helpers.safeEquals(this.getConsentState(), BrirotoConstants.USER_CONSENT_NONE())) {
            eventsOccurred(this.briroto, 28, 1, null);
        }

        // register the sync listener with the platform.
        this.listener = new TicketSyncListener(Helpers.wrapThis(this), false);
        this.briroto.addListener(this.listener);
    }

    @Override
    public void stop() {
        // Storage is stopped first, then the listener registered in start is removed.
        this.store.stop();
        // unregister the sync listener added in start; start registers a new one.
        if (null != this.listener) {
            this.briroto.removeListener(this.listener);
            this.listener = null;
        }
        // After stop, grantConsent returns early. revokeConsent and syncWithServer use briroto
        // without a check, so they need a started manager.
        this.briroto = null;
    }
}
