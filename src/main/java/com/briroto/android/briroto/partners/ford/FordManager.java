/*
 * Owns the app's SmartDeviceLink connection to a vehicle head unit as one process-wide instance
 * that both drives the proxy and receives every proxy callback. start runs initSync, which creates
 * an SdlProxyALM and arms a delayed stop. The first onOnHMIStatus cancels that stop. On a
 * first-run status at background or none level, it settles the language, picks a soft-button or
 * preset interaction manager from the display capabilities and uploads nine graphics. Upload
 * callbacks store images in the shared map and refresh the home screen, while most other callbacks
 * only log or forward to the interaction manager. stop, reached directly, from the timeout or from
 * onProxyClosed, disposes the proxy and clears the per-connection counters, flags, images and
 * interaction manager.
 */
package com.briroto.android.briroto.partners.ford;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Localization;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.lib.Debug;
import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCRequestFactory;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.SdlProxyALM;
import com.smartdevicelink.proxy.TTSChunkFactory;
import com.smartdevicelink.proxy.callbacks.OnServiceEnded;
import com.smartdevicelink.proxy.callbacks.OnServiceNACKed;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AddSubMenuResponse;
import com.smartdevicelink.proxy.rpc.AlertManeuverResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.ChangeRegistration;
import com.smartdevicelink.proxy.rpc.ChangeRegistrationResponse;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteCommandResponse;
import com.smartdevicelink.proxy.rpc.DeleteFileResponse;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteSubMenuResponse;
import com.smartdevicelink.proxy.rpc.DiagnosticMessageResponse;
import com.smartdevicelink.proxy.rpc.DialNumberResponse;
import com.smartdevicelink.proxy.rpc.EndAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.GenericResponse;
import com.smartdevicelink.proxy.rpc.GetDTCsResponse;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.GetWayPointsResponse;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.OnAudioPassThru;
import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnHashChange;
import com.smartdevicelink.proxy.rpc.OnKeyboardInput;
import com.smartdevicelink.proxy.rpc.OnLanguageChange;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.OnPermissionsChange;
import com.smartdevicelink.proxy.rpc.OnStreamRPC;
import com.smartdevicelink.proxy.rpc.OnSystemRequest;
import com.smartdevicelink.proxy.rpc.OnTBTClientState;
import com.smartdevicelink.proxy.rpc.OnTouchEvent;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.OnWayPointChange;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ReadDIDResponse;
import com.smartdevicelink.proxy.rpc.ResetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SendLocationResponse;
import com.smartdevicelink.proxy.rpc.SetAppIcon;
import com.smartdevicelink.proxy.rpc.SetAppIconResponse;
import com.smartdevicelink.proxy.rpc.SetDisplayLayoutResponse;
import com.smartdevicelink.proxy.rpc.SetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.SetMediaClockTimerResponse;
import com.smartdevicelink.proxy.rpc.ShowConstantTbtResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;
import com.smartdevicelink.proxy.rpc.SliderResponse;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.StreamRPCResponse;
import com.smartdevicelink.proxy.rpc.SubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.SubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.SubscribeWayPointsResponse;
import com.smartdevicelink.proxy.rpc.SystemRequestResponse;
import com.smartdevicelink.proxy.rpc.TTSChunk;
import com.smartdevicelink.proxy.rpc.UnsubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeWayPointsResponse;
import com.smartdevicelink.proxy.rpc.UpdateTurnListResponse;
import com.smartdevicelink.proxy.rpc.enums.DisplayType;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.ImageType;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.SdlDisconnectedReason;
import com.smartdevicelink.transport.MultiplexTransportConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Acts as the proxy's listener, so the proxy calls back into this same object. Callbacks can
 * arrive off the main thread, which onOnHMIStatus handles by reposting itself to the main looper.
 */
public class FordManager implements IProxyListenerALM {
    /**
     * Created lazily by sharedManager and never reset, so stop and reset reuse this instance and
     * keep its locale and language.
     */
    private static FordManager _sharedManager = null;
    private static final String TAG = "Ford SYNC";
    /**
     * Set to false by initSync for each new proxy. The first onOnHMIStatus sets it to true and
     * cancels the pending connect timeout.
     */
    private boolean _proxyDidConnect;

    /**
     * Passed to the proxy constructor, together with the short name below, as the registered app
     * names.
     */
    public static String FORD_DSP_APP_NAME = "Briroto";
    public static String FORD_DSP_APP_SHORT_NAME = "Briroto";
    /**
     * Used twice in initSync: as the proxy's app id and as the id for the multiplex transport
     * config.
     */
    public static String FORD_APP_ID = "YOUR_APP_ID";

    public static String RECIPIENT_CONTACT_TYPE_PHONE = "phone";
    public static String RECIPIENT_CONTACT_TYPE_EMAIL = "email";

    /**
     * These are distinct bit values, so both removals together combine to 0x3 with bitwise OR.
     */
    public static int COMPLETION_FLAGS_NONE = 0x0;
    public static int COMPLETION_FLAGS_FACEBOOK_REMOVED = 0x1;
    public static int COMPLETION_FLAGS_TWITTER_REMOVED = 0x2;

    /**
     * Set by initSync and set back to null by stop; start treats a non-null value as already
     * started.
     */
    private SdlProxyALM _syncProxy = null;
    /**
     * Chosen on the first-run HMI status from the display capabilities and dropped by stop.
     * Several callbacks below forward to it without a null check.
     */
    private InteractionManager _interactionManager = null;

    /**
     * Handed out and post-incremented by getCorrelationId and reset to zero by stop, so each
     * connection numbers its requests from 0.
     */
    private int _correlationId = 0;
    /**
     * Null until initSync. Once set it survives stop and reset, so a locale adopted on a language
     * mismatch carries into the reconnect.
     */
    private Localization.SupportedLocale _locale = null;
    /**
     * Language registered with the proxy. initSync derives it from the locale only while _locale
     * is still null.
     */
    private Language _language = Language.EN_US;
    /**
     * Guards activate and deactivate, so the library link flag is only toggled on a real change of
     * state.
     */
    private boolean _active = false;
    private Image _image = null;
    /**
     * Both capability flags are recomputed on the first-run HMI status and cleared by stop.
     */
    private boolean _graphicsSupported = false;
    private boolean _layoutsSupported = false;
    /**
     * Index of the current map image slot, kept in the range 0 to NUM_MAP_IMAGES - 1 by
     * getMapImageId.
     */
    private int _mapId = 0;
    /**
     * Images keyed by id string. Upload callbacks add them, clearMapImages drops the map slots,
     * and stop empties the whole map.
     */
    private Map<String,Image> _images = new HashMap<>();
    /**
     * Bound to the main looper, so both the connect timeout and the reposted HMI status run on the
     * UI thread.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());

    // Image ids
    public static final String FORD_IMAGE_ID_COVER_ART = "cover_art";
    /**
     * Each id is both the file name used for the upload and the key under which the resulting
     * image is stored in _images.
     */
    public static final String FORD_IMAGE_ID_FAVORITES = "icon_favorites";
    public static final String FORD_IMAGE_ID_HISTORY = "icon_history";
    public static final String FORD_IMAGE_ID_SOCIAL = "icon_social";
    public static final String FORD_IMAGE_ID_FAVORITE = "icon_favorite";
    public static final String FORD_IMAGE_ID_ADD_15 = "icon_add_15";
    public static final String FORD_IMAGE_ID_EXPIRE = "icon_expire";
    public static final String FORD_IMAGE_ID_VIEWERS = "icon_viewers";

    // Map Image Values
    private static final int NUM_MAP_IMAGES = 5;

    //
    // LOCALIZE_FORD
    //

    public static String LOCALIZE_FORD(int stringType) {
        // Depends on _locale, which is only assigned in initSync and onOnHMIStatus, so this must
        // not be called before initSync has run.
        return FordManager.sharedManager()._locale.getString(stringType);
    }

    //
    // sharedManager <static>
    //

    /**
     * Singleton method allowing access to the single instance of this object across the entire running environment
     * @return The single instance of this manager object
     */
    public synchronized static FordManager sharedManager() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (_sharedManager == null) {
            _sharedManager = new FordManager();
        }
        return _sharedManager;
    }

    /**
     * A null intent, as passed by reset, carries no force-connect request.
     */
    public void start(Intent intent) {
        // A non-null proxy means the manager is already started; nothing else is done and the
        // intent is not read.
        if (_syncProxy != null) {
            logString("Extension already started");
        } else {
            initSync(intent);
            logString("Extension started");
        }
    }

    public void stop() {
        stop(true);
    }

    /**
     * Passing false, as reset does, keeps the hosting service running while the proxy is torn
     * down.
     */
    public void stop(boolean stopService) {
        // The service is stopped here even when no proxy exists.
        if (FordService.getInstance() != null && stopService) {
            FordService.getInstance().stopSelf();
        }

        if (_syncProxy == null) {
            logString("Extension not started");
        } else {
            try {
                // A dispose failure is only logged, and teardown continues so the manager still
                // ends in the stopped state.
                _syncProxy.dispose();
            } catch(SdlException e){
                logException(e);
            }

            // Cleared before the rest of the teardown, so a later start sees no proxy and creates
            // a new one.
            _syncProxy = null;

            //
            // Let's make sure we are deactivated
            //

            deactivate();
            // A manager is built again on the next first-run HMI status, so this one is cleaned up
            // and dropped.
            if (_interactionManager != null) {
                _interactionManager.cleanup();
                _interactionManager = null;
            }
            // Resets per-connection state only; _locale, _language and _proxyDidConnect keep their
            // values.
            _correlationId = 0;
            _graphicsSupported = false;
            _layoutsSupported = false;
            _mapId = 0;
            _images.clear();
            logString("Extension stopped");
        }
    }

    /**
     * Used by onOnHMIStatus after it adopts a locale with a different language code, so the proxy
     * registers again in that language.
     */
    public void reset() {
        logString("Extension reset");

        // Passing false keeps the service alive. start(null) then runs initSync, which skips
        // locale detection because _locale is already set, and registers with the new _language.
        stop(false);

        start(null);
    }

    /**
     * Needs a live _syncProxy. Send failures are logged and not rethrown, so callers get no signal
     * that the request failed.
     */
    public void sendProxyRequest(RPCRequest request) {
        try {
            _syncProxy.sendRPCRequest(request);
        } catch(SdlException e){
            logException(e);
        }
    }

    /**
     * Builds the function name and message type, separated by a space. For responses it appends ":
     * " followed by the result code and info.
     */
    public void logMessage(RPCMessage message) {
        String text = String.format("%s %s", message.getFunctionName(), message.getMessageType());
        // The cast to RPCResponse happens only when the message type string is "response";
        // notifications and requests log just their name and type.
        if (message.getMessageType().equals("response")) {
            RPCResponse response = (RPCResponse)message;
            text = text + ": " + response.getResultCode() + " " + response.getInfo();
        }

        logString(text);
    }

    /**
     * Every log line from this class goes through here, at debug level with a fixed prefix.
     */
    public void logString(String text) {
        Debug.log(Log.DEBUG, "Ford SYNC: " + text);
    }

    /**
     * A null exception is ignored, which lets callbacks pass their optional exception straight
     * through.
     */
    public void logException(Throwable exception) {
        if (exception != null) {
            // The buffer starts with room for 4096 characters and grows if the extracted trace is
            // longer.
            StringBuilder buffer = new StringBuilder(4096);
            DebugBase.extractExceptionString(exception, buffer);
            logString(buffer.toString());
        }
    }

    public int getCorrelationId() {
        // Post-increment: the first call after stop returns 0, the next returns 1, and so on.
        return _correlationId++;
    }

    public boolean graphicsSupported() {
        return _graphicsSupported;
    }

    public boolean layoutsSupported() {
        return _layoutsSupported;
    }

    /**
     * Returns the current map slot name, advancing to the next slot first when increment is true.
     */
    public String getMapImageId(boolean increment) {
        // Pre-increment followed by modulo wraps the slot. From 4, with NUM_MAP_IMAGES at 5, ++
        // gives 5 and 5 % 5 gives 0, so the result is "map0".
        if (increment) _mapId = ++_mapId % NUM_MAP_IMAGES;
        return "map" + String.valueOf(_mapId);
    }

    /**
     * Removes the same "map0" to "map4" keys that getMapImageId can produce; keys that are absent
     * are simply skipped by HashMap.remove.
     */
    public void clearMapImages() {
        for (int i = 0; i < NUM_MAP_IMAGES; i++) {
            String mapId = "map" + String.valueOf(i);
            _images.remove(mapId);
        }
    }

    //
    // addImage
    //

    public void addImage(Image i, String imageName) {
        // A repeated name replaces the image stored earlier under it.
        _images.put(imageName, i);
    }

    //
    // getImage
    //

    public Image getImage(String imageName) {
        // A null name returns null without looking it up in the map.
        return (imageName == null) ? null : _images.get(imageName);
    }

    public Image getImage() {
        return _image;
    }

    //
    // activate
    //

    public void activate() {
        // Repeated calls do nothing while already active.
        if (!_active) {
            _active = true;

            FordLibrary library = FordLibrary.getInstance();
            // The library's link flag mirrors _active.
            library.setLink(true);

            logString("SYNC proxy activated");
        }
    }

    //
    // deactivate
    //

    public void deactivate() {
        // stop calls this on every real teardown; the flag makes the call a no-op when the manager
        // was never activated.
        if (_active) {
            _active = false;

            FordLibrary library = FordLibrary.getInstance();
            library.setLink(false);

            logString("SYNC proxy deactivated");
        }
    }

    //
    // getVehicleMake
    //

    public String getVehicleMake() {
        // Any exception, including one from a null proxy or a missing vehicle type, yields the
        // empty string.
        String make = "";
        try {
            make = _syncProxy.getVehicleType().getMake();
        } catch (Exception ex) {
            // Do nothing
        }
        return make;
    }

    //
    // onAddCommandResponse
    //

    /**
     * Noticication of that app's request to AddCommand was executed.
     */
    @Override
    public void onAddCommandResponse(AddCommandResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onAddSubMenuResponse
    //

    @Override
    public void onAddSubMenuResponse(AddSubMenuResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onAlertResponse
    //

    @Override
    public void onAlertResponse(AlertResponse response) {
        logMessage(response);
        // This forward and the similar ones below assume a manager was chosen by the first-run HMI
        // status.
        _interactionManager.onAlertResponse(response);
    }

    //
    // onChangeRegistrationResponse
    //

    /**
     * Notification of that app's request to ChangeRegistration was executed.
     */
    @Override
    public void onChangeRegistrationResponse(ChangeRegistrationResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onCreateInteractionChoiceSetResponse
    //

    @Override
    public void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response) {
        logMessage(response);
        // Forwarded after logging, as with alerts.
        _interactionManager.onCreateInteractionChoiceSetResponse(response);
    }

    //
    // onDeleteCommandResponse
    //

    /**
     * Noticication of that app's request to DeleteCommand was executed.
     */
    @Override
    public void onDeleteCommandResponse(DeleteCommandResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onDeleteFileResponse
    //

    @Override
    public void onDeleteFileResponse(DeleteFileResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onDeleteInteractionChoiceSetResponse
    //

    @Override
    public void onDeleteInteractionChoiceSetResponse(DeleteInteractionChoiceSetResponse response) {
        logMessage(response);
        // Forwarded after logging, as with choice-set creation.
        _interactionManager.onDeleteInteractionChoiceSetResponse(response);
    }

    //
    // onDeleteSubMenuResponse
    //

    @Override
    public void onDeleteSubMenuResponse(DeleteSubMenuResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onDiagnosticMessageResponse
    //

    @Override
    public void onDiagnosticMessageResponse(DiagnosticMessageResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onDialNumberResponse
    //

    @Override
    public void onDialNumberResponse(DialNumberResponse response) {
        // Nothing to do
    }

    //
    // onEndAudioPassThruResponse
    //

    @Override
    public void onEndAudioPassThruResponse(EndAudioPassThruResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onError
    //

    /**
     * Notification an internal protocol or proxy error has occured.
     */
    @Override
    public void onError(String info, Exception e) {
        // Proxy errors are only logged here; teardown happens in onProxyClosed.
        logString("SYNC proxy error occurred: " + info);
        logException(e);
    }

    //
    // onGenericResponse
    //

    @Override
    public void onGenericResponse(GenericResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onAlertManeuverResponse
    //

    @Override
    public void onAlertManeuverResponse(AlertManeuverResponse response) {
        // Nothing to do
    }

    @Override
    public void onUpdateTurnListResponse(UpdateTurnListResponse response) {
        // Nothing to do
    }

    //
    // onGetDTCsResponse
    //

    @Override
    public void onGetDTCsResponse(GetDTCsResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onGetVehicleDataResponse
    //

    @Override
    public void onGetVehicleDataResponse(GetVehicleDataResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onGetWayPointsResponse
    //

    /**
     * Notification that a GetWayPoints RPC was executed.
     */
    @Override
    public void onGetWayPointsResponse(GetWayPointsResponse response) {
        // Nothing to do
    }

    //
    // onListFilesResponse
    //

    @Override
    public void onListFilesResponse(ListFilesResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onOnStreamRPC
    //

    @Override
    public void onOnStreamRPC(OnStreamRPC notification) {
        // Nothing to do
    }

    //
    // onStreamRPCResponse
    //

    @Override
    public void onStreamRPCResponse(StreamRPCResponse response) {
        // Nothing to do
    }

    //
    // onOnAudioPassThru
    //

    @Override
    public void onOnAudioPassThru(OnAudioPassThru notification) {
        logMessage(notification);
    }

    //
    // onOnButtonEvent
    //

    @Override
    public void onOnButtonEvent(OnButtonEvent notification) {
        logMessage(notification);
    }

    //
    // onOnButtonPress
    //

    @Override
    public void onOnButtonPress(OnButtonPress notification) {
        logMessage(notification);
        // Button presses go to the interaction manager, which handles the soft-button or preset
        // paradigm chosen at first run.
        _interactionManager.onOnButtonPress(notification);
    }

    //
    // onOnCommand
    //

    @Override
    public void onOnCommand(OnCommand notification) {
        logMessage(notification);
        // Menu and voice commands are forwarded in the same way as button presses.
        _interactionManager.onOnCommand(notification);
    }

    //
    // onOnDriverDistraction
    //

    /**
     * Notification for the driver either entering or leaving a distraction state.
     */
    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification) {
        logMessage(notification);

        // Update the autostate
        AutoState autostate = AutoState.getInstance();
        if (autostate != null) {
            // DD_OFF sets parking to true; any other distraction state sets it to false.
            autostate.setParking((notification.getState()==DriverDistractionState.DD_OFF));
        }

    }

    //
    // onOnHMIStatus
    //

    /**
     * Notification the HMI level was changed on the IVI system.
     */
    @Override
    public void onOnHMIStatus(final OnHMIStatus notification) {
        // Set only on the soft-button paths, and copied to _graphicsSupported before any upload
        // starts.
        boolean graphics = false;

        // This runs before the thread check, so the first call cancels the timeout even when it
        // comes from a background thread. Clearing the handler before posting also keeps the
        // repost below from being removed.
        if (!_proxyDidConnect) {  // First OnHMIStatus, after successful connect
            _proxyDidConnect = true;
            // Removes every pending callback on the handler, including the delayed stop armed in
            // initSync.
            _handler.removeCallbacksAndMessages(null);
        }

        // The repost re-enters this method on the main looper, where _proxyDidConnect is already
        // true. The handler is therefore not cleared again, and all the work below runs on the UI
        // thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // Called from background thread.. repost on UI thread.
            logString("Posting onOnHMIStatus() to main thread");
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    onOnHMIStatus(notification);
                }
            });
            return;
        }

        // Reached only on the main-thread pass, so a reposted status is logged once.
        logMessage(notification);

        // Setup runs only on a first-run status at background or none level. Any other status
        // skips to the forwarding at the end.
        if (notification.getFirstRun()) {
            if ((notification.getHmiLevel() == HMILevel.HMI_BACKGROUND) ||
                    (notification.getHmiLevel() == HMILevel.HMI_NONE)) {

                //
                // Check if we need to force a change of language here
                //

                try {
                    // Compares the proxy's SDL language with the registered one, then resolves a
                    // supported locale from the HMI display language.
                    if (_syncProxy.getSdlLanguage()!=null && !_syncProxy.getSdlLanguage().equals(_language)) {
                        logString(String.format("Language mismatch: %s/%s", _language.toString(), _syncProxy.getHmiDisplayLanguage().toString()));

                        // The old and new locales are compared by ISO language code, which decides
                        // between re-registering in place and reconnecting.
                        Localization.SupportedLocale newLocale = Localization.findSupportedLocale(_syncProxy.getHmiDisplayLanguage().toString());
                        String prevLanguage = _locale._locale.getLanguage();
                        String newLanguage = newLocale._locale.getLanguage();

                        // Same language code, for example both "es" with different countries:
                        // _language and _locale are updated, and a ChangeRegistration carrying
                        // _language as both voice and display language is sent without
                        // reconnecting.
                        if (newLocale.isAllowed(true) && newLanguage.equalsIgnoreCase(prevLanguage)) {
                            _language = _syncProxy.getHmiDisplayLanguage();
                            _locale = newLocale;

                            logString("Changing locale to: " + _locale._locale.toString());
                            logString("Changing language to: " + _language.toString());

                            // BUILD THE CHANGE REGISTRATION
                            ChangeRegistration cr = RPCRequestFactory.BuildChangeRegistration(_language,_language,getCorrelationId());

                            // SEND OFF THE CHANGE REGISTRATION
                            sendProxyRequest(cr);

                        } else if (newLocale.isAllowed(true)) {
                            // Different language code that is allowed: the new locale and language
                            // are stored before reset, and reset keeps them because initSync only
                            // derives them while _locale is null.
                            _language = _syncProxy.getHmiDisplayLanguage();
                            _locale = newLocale;

                            logString("Changing locale to: " + _locale._locale.toString());
                            logString("Changing language to: " + _language.toString());

                            // return skips the rest of setup and the forwarding for this status,
                            // which belonged to the proxy that reset has just disposed.
                            reset();
                            return;
                        }

                        logString("Language not supported: " + _syncProxy.getHmiDisplayLanguage().toString());
                    } else {
                        _language = Language.EN_US; // NOTE: Default to US English
                    }

                    // See if layouts are supported and get graphic capabilities
                    _layoutsSupported = (_syncProxy.getDisplayCapabilities().getTemplatesAvailable() != null);

                    // A GEN3_8_INCH display, and any display whose proxy reports soft-button
                    // capabilities, gets SoftButtonsManager with graphics as reported. Every other
                    // display gets PresetsManager.
                    if (_syncProxy.getDisplayCapabilities().getDisplayType() == DisplayType.GEN3_8_INCH) {
                        logString("SYNC proxy using SOFT BUTTON user interaction paradigm (Gen3)");

                        _interactionManager = new SoftButtonsManager();
                        graphics = _syncProxy.getDisplayCapabilities().getGraphicSupported();
                    } else if (_syncProxy.getSoftButtonCapabilities() != null) {
                        logString("SYNC proxy using SOFT BUTTON user interaction paradigm");

                        _interactionManager = new SoftButtonsManager();
                        graphics = _syncProxy.getDisplayCapabilities().getGraphicSupported();
                    } else {
                        logString("SYNC proxy using PRESET user interaction paradigm");

                        // graphics stays false on this path, so no images are uploaded for the
                        // preset paradigm.
                        _interactionManager = new PresetsManager();
                    }

                    //
                    // Now that we know which user interaction paradigm we're using, and
                    // assuming we can use graphics, let's upload the images
                    //

                    _graphicsSupported = graphics;
                    // Each block below runs when its upload completes, with _response holding that
                    // result. A failed upload only logs DONE and stores nothing.
                    if (graphics) {
                        // Each block is an inner instance bound to the manager that was just
                        // chosen; requireNonNull throws at once if none were set.
                        InteractionManager.FMResponseBlock appIconBlock = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading application icon: DONE");

                                // On success the uploaded "app_icon" file is set as the app icon,
                                // using a fresh correlation id.
                                if (_response.getSuccess()) {
                                    logString("Uploading application icon: SUCCESS");

                                    int appIconCorrelationId = getCorrelationId();
                                    SetAppIcon setAppIconRequest = RPCRequestFactory.buildSetAppIcon("app_icon", appIconCorrelationId);
                                    sendProxyRequest(setAppIconRequest);
                                }
                            }
                        };

                        InteractionManager.FMResponseBlock coverArtBlock = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading cover art: DONE");

                                if (_response.getSuccess()) {
                                    logString("Uploading cover art: SUCCESS");

                                    // Each icon is stored as a DYNAMIC image whose value is the
                                    // same id used for the upload, then the home screen is
                                    // refreshed so it can use the image.
                                    Image coverArtImage = new Image();
                                    coverArtImage.setValue(FORD_IMAGE_ID_COVER_ART);
                                    coverArtImage.setImageType(ImageType.DYNAMIC);
                                    addImage(coverArtImage, FORD_IMAGE_ID_COVER_ART);

                                    _interactionManager.updateHomescreen();
                                }
                            }
                        };

                        InteractionManager.FMResponseBlock favorites = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading favorites icon: DONE");

                                if (_response.getSuccess()) {
                                    logString("Uploading favorites icon: SUCCESS");

                                    Image favoritesImage = new Image();
                                    favoritesImage.setValue(FORD_IMAGE_ID_FAVORITES);
                                    favoritesImage.setImageType(ImageType.DYNAMIC);
                                    addImage(favoritesImage, FORD_IMAGE_ID_FAVORITES);

                                    _interactionManager.updateHomescreen();
                                }
                            }
                        };

                        InteractionManager.FMResponseBlock history = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading history icon: DONE");

                                if (_response.getSuccess()) {
                                    logString("Uploading history icon: SUCCESS");

                                    Image historyImage = new Image();
                                    historyImage.setValue(FORD_IMAGE_ID_HISTORY);
                                    historyImage.setImageType(ImageType.DYNAMIC);
                                    addImage(historyImage, FORD_IMAGE_ID_HISTORY);

                                    _interactionManager.updateHomescreen();
                                }
                            }
                        };

                        InteractionManager.FMResponseBlock social = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading social icon: DONE");

                                if (_response.getSuccess()) {
                                    logString("Uploading social icon: SUCCESS");

                                    Image socialImage = new Image();
                                    socialImage.setValue(FORD_IMAGE_ID_SOCIAL);
                                    socialImage.setImageType(ImageType.DYNAMIC);
                                    addImage(socialImage, FORD_IMAGE_ID_SOCIAL);

                                    _interactionManager.updateHomescreen();
                                }
                            }
                        };

                        InteractionManager.FMResponseBlock favorite = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading favorite icon: DONE");

                                if (_response.getSuccess()) {
                                    logString("Uploading favorite icon: SUCCESS");

                                    Image favoriteImage = new Image();
                                    favoriteImage.setValue(FORD_IMAGE_ID_FAVORITE);
                                    favoriteImage.setImageType(ImageType.DYNAMIC);
                                    addImage(favoriteImage, FORD_IMAGE_ID_FAVORITE);

                                    _interactionManager.updateHomescreen();
                                    // The favorite icon also triggers building the favorites
                                    // choice set.
                                    _interactionManager.createFavoritesChoiceSet();
                                }
                            }
                        };

                        InteractionManager.FMResponseBlock add15 = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading add 15 icon: DONE");

                                if (_response.getSuccess()) {
                                    logString("Uploading add 15 icon: SUCCESS");

                                    Image add15Image = new Image();
                                    add15Image.setValue(FORD_IMAGE_ID_ADD_15);
                                    add15Image.setImageType(ImageType.DYNAMIC);
                                    addImage(add15Image, FORD_IMAGE_ID_ADD_15);

                                    _interactionManager.updateHomescreen();

                                    // The modify choice set needs the add 15, expire and viewers
                                    // images. Each of those three callbacks checks the other two,
                                    // so whichever succeeds last builds the set, and it is not
                                    // built here if any one of them fails.
                                    if (getImage(FORD_IMAGE_ID_EXPIRE) != null && getImage(FORD_IMAGE_ID_VIEWERS) != null) {
                                        _interactionManager.createModifyChoiceSet(true);
                                    }
                                }
                            }
                        };

                        InteractionManager.FMResponseBlock expire = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading expire icon: DONE");

                                if (_response.getSuccess()) {
                                    logString("Uploading expire icon: SUCCESS");

                                    Image expireImage = new Image();
                                    expireImage.setValue(FORD_IMAGE_ID_EXPIRE);
                                    expireImage.setImageType(ImageType.DYNAMIC);
                                    addImage(expireImage, FORD_IMAGE_ID_EXPIRE);

                                    _interactionManager.updateHomescreen();

                                    // Same three-image check as in the add 15 callback.
                                    if (getImage(FORD_IMAGE_ID_ADD_15) != null && getImage(FORD_IMAGE_ID_VIEWERS) != null) {
                                        _interactionManager.createModifyChoiceSet(true);
                                    }
                                }
                            }
                        };

                        InteractionManager.FMResponseBlock viewers = Objects.requireNonNull(_interactionManager).new FMResponseBlock() {
                            @Override
                            public void run() {
                                logString("Uploading viewers icon: DONE");

                                if (_response.getSuccess()) {
                                    logString("Uploading viewers icon: SUCCESS");

                                    Image viewersImage = new Image();
                                    viewersImage.setValue(FORD_IMAGE_ID_VIEWERS);
                                    viewersImage.setImageType(ImageType.DYNAMIC);
                                    addImage(viewersImage, FORD_IMAGE_ID_VIEWERS);

                                    _interactionManager.updateHomescreen();

                                    // Same three-image check as in the add 15 callback.
                                    if (getImage(FORD_IMAGE_ID_ADD_15) != null && getImage(FORD_IMAGE_ID_EXPIRE) != null) {
                                        _interactionManager.createModifyChoiceSet(true);
                                    }
                                }
                            }
                        };

                        // The nine uploads start back to back. The image-map checks above make the
                        // modify choice set independent of which upload finishes last.
                        _interactionManager.uploadGraphic(R.drawable.ford_app_icon, "app_icon", appIconBlock);
                        _interactionManager.uploadGraphic(R.drawable.ford_cover_art, FORD_IMAGE_ID_COVER_ART, coverArtBlock);
                        _interactionManager.uploadGraphic(R.drawable.ford_favorites, FORD_IMAGE_ID_FAVORITES, favorites);
                        _interactionManager.uploadGraphic(R.drawable.ford_history, FORD_IMAGE_ID_HISTORY, history);
                        _interactionManager.uploadGraphic(R.drawable.ford_social, FORD_IMAGE_ID_SOCIAL, social);
                        _interactionManager.uploadGraphic(R.drawable.ford_favorite, FORD_IMAGE_ID_FAVORITE, favorite);
                        _interactionManager.uploadGraphic(R.drawable.ford_add_15, FORD_IMAGE_ID_ADD_15, add15);
                        _interactionManager.uploadGraphic(R.drawable.ford_expire, FORD_IMAGE_ID_EXPIRE, expire);
                        _interactionManager.uploadGraphic(R.drawable.ford_viewers, FORD_IMAGE_ID_VIEWERS, viewers);
                    }
                } catch (SdlException e) {
                    logException(e);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }

        // Every status, first run or not, is forwarded once a manager exists; before that the
        // status is not forwarded.
        if (_interactionManager != null) {
            _interactionManager.onOnHMIStatus(notification);
        }

        // Update the autostate
        if (notification.getHmiLevel() == HMILevel.HMI_NONE) {
            // HMI_NONE forces parking to true, whatever the last driver-distraction state was.
            AutoState autostate = AutoState.getInstance();
            if (autostate != null) {
                autostate.setParking(true);
            }
        }
    }

    //
    // onOnHashChange
    //

    @Override
    public void onOnHashChange(OnHashChange notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnKeyboardInput
    //

    @Override
    public void onOnKeyboardInput(OnKeyboardInput notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnLanguageChange
    //

    @Override
    public void onOnLanguageChange(OnLanguageChange notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnLockScreenNotification
    //

    @Override
    public void onOnLockScreenNotification(OnLockScreenStatus notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnPermissionsChange
    //

    @Override
    public void onOnPermissionsChange(OnPermissionsChange notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnSystemRequest
    //

    @Override
    public void onOnSystemRequest(OnSystemRequest notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnTBTClientState
    //

    @Override
    public void onOnTBTClientState(OnTBTClientState notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnTouchEvent
    //

    @Override
    public void onOnTouchEvent(OnTouchEvent notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnVehicleData
    //

    @Override
    public void onOnVehicleData(OnVehicleData notification) {
        // Nothing to do
        logMessage(notification);
    }

    //
    // onOnWayPointChange
    //

    @Override
    public void onOnWayPointChange(OnWayPointChange notification) {
        // Nothing to do
    }

    //
    // onPerformAudioPassThruResponse
    //

    @Override
    public void onPerformAudioPassThruResponse(PerformAudioPassThruResponse response) {
        // Nothing to do
        logMessage(response);
    }

    //
    // onPerformInteractionResponse
    //

    /**
     * Notification of that app's request to PerformInteraction was executed.
     */
    @Override
    public void onPerformInteractionResponse(PerformInteractionResponse response) {
        logMessage(response);
        // Interaction results go to the manager that started the interaction.
        _interactionManager.onPerformInteractionResponse(response);
    }

    //
    // onPutFileResponse
    //

    @Override
    public void onPutFileResponse(PutFileResponse response) {
        logMessage(response);
        // File upload results are forwarded, and the manager completes the matching upload
        // callback blocks from them.
        _interactionManager.onPutFileResponse(response);
    }

    //
    // onReadDIDResponse
    //

    @Override
    public void onReadDIDResponse(ReadDIDResponse response) {
        logMessage(response);
    }

    //
    // onResetGlobalPropertiesResponse
    //

    @Override
    public void onResetGlobalPropertiesResponse(ResetGlobalPropertiesResponse response) {
        logMessage(response);
    }

    //
    // onScrollableMessageResponse
    //

    @Override
    public void onScrollableMessageResponse(ScrollableMessageResponse response) {
        logMessage(response);
    }

    //
    // onSendLocationResponse
    //

    @Override
    public void onSendLocationResponse(SendLocationResponse response) {
        // Nothing to do

    }

    //
    // onServiceDataACK
    //

    @Override
    public void onServiceDataACK(int chunkSize) {
        // Nothing to do
    }

    //
    // onProxyClosed
    //

    @Override
    public void onProxyClosed(String info, Exception e, SdlDisconnectedReason reason) {
        // Closing by the proxy leads to a full teardown through stop().
        logString("SYNC proxy closed: " + info);
        logException(e);

        // stop() passes true, so the hosting service is stopped as well, unlike in reset.
        stop();
    }

    //
    // onServiceEnded
    //

    @Override
    public void onServiceEnded(OnServiceEnded serviceEnded) {
        // Nothing to do
    }

    //
    // onServiceNACKed
    //

    @Override
    public void onServiceNACKed(OnServiceNACKed serviceNACKed) {
        // Nothing to do
    }

    //
    // onSetAppIconResponse
    //

    /**
     * Noticication of that app's request to SetAppIcon was executed.
     */
    @Override
    public void onSetAppIconResponse(SetAppIconResponse response) {
        logMessage(response);
    }

    //
    // onSetDisplayLayoutResponse
    //

    @Override
    public void onSetDisplayLayoutResponse(SetDisplayLayoutResponse response) {
        logMessage(response);
    }

    //
    // onSetGlobalPropertiesResponse
    //

    @Override
    public void onSetGlobalPropertiesResponse(SetGlobalPropertiesResponse response) {
        logMessage(response);
    }

    //
    // onSetMediaClockTimerResponse
    //

    @Override
    public void onSetMediaClockTimerResponse(SetMediaClockTimerResponse response) {
        logMessage(response);
    }

    //
    // onShowConstantTbtResponse
    //

    @Override
    public void onShowConstantTbtResponse(ShowConstantTbtResponse response) {
        // Nothing to do

    }

    //
    // onShowResponse
    //

    @Override
    public void onShowResponse(ShowResponse response) {
        logMessage(response);
    }

    //
    // onSliderResponse
    //

    @Override
    public void onSliderResponse(SliderResponse response) {
        logMessage(response);
    }

    //
    // onSpeakResponse
    //

    @Override
    public void onSpeakResponse(SpeakResponse response) {
        logMessage(response);
    }

    //
    // onSubscribeButtonResponse
    //

    @Override
    public void onSubscribeButtonResponse(SubscribeButtonResponse response) {
        logMessage(response);
    }

    //
    // onSubscribeVehicleDataResponse
    //

    @Override
    public void onSubscribeVehicleDataResponse(SubscribeVehicleDataResponse response) {
        logMessage(response);
    }

    //
    // onSubscribeWayPointsResponse
    //

    @Override
    public void onSubscribeWayPointsResponse(SubscribeWayPointsResponse response) {
        // Nothing to do
    }

    //
    // onSystemRequestResponse
    //

    @Override
    public void onSystemRequestResponse(SystemRequestResponse response) {
        logMessage(response);
    }

    //
    // onUnsubscribeButtonResponse
    //

    @Override
    public void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response) {
        logMessage(response);
    }

    //
    // onUnsubscribeVehicleDataResponse
    //

    @Override
    public void onUnsubscribeVehicleDataResponse(UnsubscribeVehicleDataResponse response) {
        logMessage(response);
    }

    //
    // onUnsubscribeWayPointsResponse
    //

    @Override
    public void onUnsubscribeWayPointsResponse(UnsubscribeWayPointsResponse response) {
        // Nothing to do
    }

    //
    // initSync
    //

    // NOTE: The only extra read from the intent is "force_connect".

    public void initSync(Intent intent) {
        logString("initSync");

        //
        // Initialize the application's locale (if not already set)
        //

        if (_locale == null) {
            // Runs only while _locale is null. Later calls, including the one from reset, keep the
            // existing locale and language.
            _locale = Localization.getActiveSupportedLocale();

            String language = _locale._locale.getLanguage();

            // Maps the locale's language code to an SDL language. For Spanish the country also
            // counts: "es" with country "ES" gives ES_ES, and Spanish for any other country gives
            // ES_MX.
            if (language.equalsIgnoreCase("de")) _language = Language.DE_DE;
            else if (language.equalsIgnoreCase("es")) {
                if (_locale._locale.getCountry().equalsIgnoreCase("es")) _language = Language.ES_ES;
                else _language = Language.ES_MX;
            }
            else if (language.equalsIgnoreCase("fr")) _language = Language.FR_FR;
            else if (language.equalsIgnoreCase("it")) _language = Language.IT_IT;
            else if (language.equalsIgnoreCase("ja")) _language = Language.JA_JP;
            else if (language.equalsIgnoreCase("ko")) _language = Language.KO_KR;
            else if (language.equalsIgnoreCase("nl")) _language = Language.NL_NL;
            else if (language.equalsIgnoreCase("pt")) {
                // "pt" with country "PT" gives PT_PT; Portuguese for any other country gives
                // PT_BR.
                if (_locale._locale.getCountry().equalsIgnoreCase("pt")) _language = Language.PT_PT;
                else _language = Language.PT_BR;
            }
            else if (language.equalsIgnoreCase("ru")) _language = Language.RU_RU;
            else if (language.equalsIgnoreCase("tr")) _language = Language.TR_TR;
            else if (language.equalsIgnoreCase("zh")) _language = Language.ZH_CN;
            else {
                // Unlisted languages fall back to the "en" supported locale and EN_US, so the
                // app's strings and the registered language match.
                _locale = Localization.findSupportedLocale("en");
                _language = Language.EN_US;
            }
        }

        logString("Locale: " + _locale._locale.toString());
        logString("Language: " + _language.toString());

        //
        // Application name for TTS and voice recognition
        //

        Vector<TTSChunk> ttsName = new Vector<TTSChunk>();
        // Localized names come from _locale, which is non-null by this point; the spoken name is
        // wrapped in simple TTS chunks.
        ttsName.addAll(TTSChunkFactory.createSimpleTTSChunks(LOCALIZE_FORD(R.string.GRI_FORD_TTS_APP_NAME)));

        Vector<String> voiceRecognitionName = new Vector<String>();
        voiceRecognitionName.add(LOCALIZE_FORD(R.string.GRI_FORD_VR_APP_NAME));

        //
        // Actual connect logic
        //

        boolean forceConnect = false;

        // A null intent, as passed by reset, leaves forceConnect false.
        if (intent != null && intent.getBooleanExtra("force_connect", false)) {
            forceConnect = true;
        }

        if (_syncProxy == null) {
            logString("creating sync proxy");

            try {
                // Registers as a non-media app with no SDL message version, using _language for
                // both voice and display language. The multiplex transport is built from the
                // application's base context.
                _syncProxy = new SdlProxyALM(this, FORD_DSP_APP_NAME, ttsName, FORD_DSP_APP_SHORT_NAME, voiceRecognitionName, false, null, _language, _language, FORD_APP_ID, new MultiplexTransportConfig(G.get().getBaseContext(), FORD_APP_ID));
                // Cleared before the timeout is armed, so the next HMI status counts as the first
                // after this connect.
                _proxyDidConnect = false;
                // Stop if no HMI status arrives within three minutes
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unless the first HMI status cancels it, this tears down the proxy and
                        // also stops the service.
                        stop();
                    }
                }, 180000);
            } catch (SdlException e1) {
                // When the constructor throws, _syncProxy is still null, so the check below calls
                // stop to stop the service and log that the extension was not started.
                logException(e1);

                //
                // Error creating the SdlProxy object; log the error and stop
                //

                if (_syncProxy == null) {
                    stop();
                }
            }
        } else if (forceConnect) {
            // This path creates no new proxy and arms no timeout.
            _syncProxy.forceOnConnected();
        }
    }
}
