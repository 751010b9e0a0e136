/*
 * Implements every callback that the SmartDeviceLink proxy delivers to an IProxyListenerALM
 * listener, inside an Android Service. Sixteen RPC response callbacks pass their response to the
 * private log helper, which writes one debug line with a fixed RPC label, the correlation ID, the
 * success flag and the result code. Every other response callback, and every notification, error,
 * close and service callback, has an empty body. The class keeps no state beyond its log tag, so
 * callbacks can arrive in any order without affecting each other. A subclass overrides only the
 * callbacks it needs and keeps the logging or empty default for the rest.
 */
package com.briroto.android.briroto.partners.sdl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.callbacks.OnServiceEnded;
import com.smartdevicelink.proxy.callbacks.OnServiceNACKed;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AddSubMenuResponse;
import com.smartdevicelink.proxy.rpc.AlertManeuverResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.ButtonPressResponse;
import com.smartdevicelink.proxy.rpc.CancelInteractionResponse;
import com.smartdevicelink.proxy.rpc.ChangeRegistrationResponse;
import com.smartdevicelink.proxy.rpc.CloseApplicationResponse;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.CreateWindowResponse;
import com.smartdevicelink.proxy.rpc.DeleteCommandResponse;
import com.smartdevicelink.proxy.rpc.DeleteFileResponse;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteSubMenuResponse;
import com.smartdevicelink.proxy.rpc.DeleteWindowResponse;
import com.smartdevicelink.proxy.rpc.DiagnosticMessageResponse;
import com.smartdevicelink.proxy.rpc.DialNumberResponse;
import com.smartdevicelink.proxy.rpc.EndAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.GenericResponse;
import com.smartdevicelink.proxy.rpc.GetAppServiceDataResponse;
import com.smartdevicelink.proxy.rpc.GetCloudAppPropertiesResponse;
import com.smartdevicelink.proxy.rpc.GetDTCsResponse;
import com.smartdevicelink.proxy.rpc.GetFileResponse;
import com.smartdevicelink.proxy.rpc.GetInteriorVehicleDataConsentResponse;
import com.smartdevicelink.proxy.rpc.GetInteriorVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.GetSystemCapabilityResponse;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.GetWayPointsResponse;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.OnAppServiceData;
import com.smartdevicelink.proxy.rpc.OnAudioPassThru;
import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnHashChange;
import com.smartdevicelink.proxy.rpc.OnInteriorVehicleData;
import com.smartdevicelink.proxy.rpc.OnKeyboardInput;
import com.smartdevicelink.proxy.rpc.OnLanguageChange;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.OnPermissionsChange;
import com.smartdevicelink.proxy.rpc.OnRCStatus;
import com.smartdevicelink.proxy.rpc.OnStreamRPC;
import com.smartdevicelink.proxy.rpc.OnSystemCapabilityUpdated;
import com.smartdevicelink.proxy.rpc.OnSystemRequest;
import com.smartdevicelink.proxy.rpc.OnTBTClientState;
import com.smartdevicelink.proxy.rpc.OnTouchEvent;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.OnWayPointChange;
import com.smartdevicelink.proxy.rpc.PerformAppServiceInteractionResponse;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PublishAppServiceResponse;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ReadDIDResponse;
import com.smartdevicelink.proxy.rpc.ReleaseInteriorVehicleDataModuleResponse;
import com.smartdevicelink.proxy.rpc.ResetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SendHapticDataResponse;
import com.smartdevicelink.proxy.rpc.SendLocationResponse;
import com.smartdevicelink.proxy.rpc.SetAppIconResponse;
import com.smartdevicelink.proxy.rpc.SetCloudAppPropertiesResponse;
import com.smartdevicelink.proxy.rpc.SetDisplayLayoutResponse;
import com.smartdevicelink.proxy.rpc.SetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.SetInteriorVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.SetMediaClockTimerResponse;
import com.smartdevicelink.proxy.rpc.ShowAppMenuResponse;
import com.smartdevicelink.proxy.rpc.ShowConstantTbtResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;
import com.smartdevicelink.proxy.rpc.SliderResponse;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.StreamRPCResponse;
import com.smartdevicelink.proxy.rpc.SubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.SubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.SubscribeWayPointsResponse;
import com.smartdevicelink.proxy.rpc.SystemRequestResponse;
import com.smartdevicelink.proxy.rpc.UnpublishAppServiceResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeWayPointsResponse;
import com.smartdevicelink.proxy.rpc.UpdateTurnListResponse;
import com.smartdevicelink.proxy.rpc.enums.SdlDisconnectedReason;

public class BaseSdlService extends Service implements IProxyListenerALM
{
    /**
     * Tag on every line that log writes, so filtering logcat by it shows only this class's RPC
     * response trace.
     */
    private static final String TAG = "BrirotoSDL";

    /**
     * All sixteen logging callbacks share this helper, so a change to the format here changes
     * every response line at once. The name is a label passed in by the caller and is not read
     * from the response. If the correlation ID or success flag comes back null, the text null
     * appears in its place, because %d formats a null argument as null. String.valueOf also turns
     * a null object into null. A null response throws NullPointerException at the first getter.
     * Digits follow the device's default locale, because String.format is called without one.
     */
    private void log (String name, RPCResponse response)
    {
        // With correlation ID 12, success true and result code SUCCESS, log("Show", r) writes
        // "Show (12): true - SUCCESS" under the BrirotoSDL tag. The result code goes in through
        // %s, so the line shows its toString() text.
        Log.d(TAG, String.format("%s (%d): %s - %s", name, response.getCorrelationID(), String.valueOf(response.getSuccess()), response.getResultCode()));
    }

    /**
     * Only the outcome of creating a choice set is recorded. The correlation ID in the log line
     * ties it back to the request that created the set.
     */
    @Override
    public void onCreateInteractionChoiceSetResponse (CreateInteractionChoiceSetResponse response)
    {
        log("CreateInteractionChoiceSet", response);
    }

    /**
     * Logs the outcome of removing a choice set; no local record of existing sets is updated.
     */
    @Override
    public void onDeleteInteractionChoiceSetResponse (DeleteInteractionChoiceSetResponse response)
    {
        log("DeleteInteractionChoiceSet", response);
    }

    /**
     * Only the status of a Show request is logged; this class tracks nothing about what is
     * currently on the head unit's screen.
     */
    @Override
    public void onShowResponse (ShowResponse response)
    {
        log("Show", response);
    }

    /**
     * Speak results are logged when the head unit answers the request.
     */
    @Override
    public void onSpeakResponse (SpeakResponse response)
    {
        log("Speak", response);
    }

    /**
     * Button press notifications are dropped here; a subclass has to override this method to react
     * to them.
     */
    @Override
    public void onOnButtonPress(OnButtonPress notification) {

    }

    /**
     * Unlike the logged responses, subscribe and unsubscribe results leave no line in the
     * BrirotoSDL log unless a subclass overrides these methods.
     */
    @Override
    public void onSubscribeButtonResponse(SubscribeButtonResponse response) {

    }

    @Override
    public void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response) {

    }


    /**
     * Returning null gives any client that binds to this service no IBinder to call.
     */
    @Nullable
    @Override
    public IBinder onBind (Intent intent)
    {
        return null;
    }

    /**
     * Nothing is released or restarted when the proxy closes. The info, exception and disconnect
     * reason are discarded unless a subclass overrides this method.
     */
    @Override
    public void onProxyClosed (String info, Exception e, SdlDisconnectedReason reason) { }

    /**
     * HMI level changes are not tracked. Any code that depends on the current HMI level must live
     * in a subclass.
     */
    @Override
    public void onOnHMIStatus (OnHMIStatus notification) { }

    @Override
    public void onOnDriverDistraction (OnDriverDistraction notification) { }

    @Override
    public void onOnHashChange (OnHashChange notification) { }

    /**
     * The error text and exception are neither logged nor rethrown, so only an overriding subclass
     * ever sees them.
     */
    @Override
    public void onError (String info, Exception e) { }

    /**
     * Generic responses are not passed to log, so they do not appear in the trace.
     */
    @Override
    public void onGenericResponse (GenericResponse response) { }

    @Override
    public void onOnCommand (OnCommand notification) { }

    @Override
    public void onOnVehicleData (OnVehicleData notification) { }

    /**
     * Logs whether adding a menu command succeeded; the correlation ID pairs the line with its
     * AddCommand request.
     */
    @Override
    public void onAddCommandResponse (AddCommandResponse response)
    {
        log("AddCommand", response);
    }

    /**
     * Logs the outcome of adding a submenu.
     */
    @Override
    public void onAddSubMenuResponse (AddSubMenuResponse response)
    {
        log("AddSubMenu", response);
    }

    /**
     * Audio pass-through results are ignored.
     */
    @Override
    public void onPerformAudioPassThruResponse (PerformAudioPassThruResponse response) { }

    /**
     * Logs the result of removing a command.
     */
    @Override
    public void onDeleteCommandResponse (DeleteCommandResponse response)
    {
        log("DeleteCommand", response);
    }

    /**
     * Logs the result of deleting a file from the head unit.
     */
    @Override
    public void onDeleteFileResponse (DeleteFileResponse response)
    {
        log("DeleteFile", response);
    }

    /**
     * Logs the result of removing a submenu.
     */
    @Override
    public void onDeleteSubMenuResponse (DeleteSubMenuResponse response)
    {
        log("DeleteSubMenu", response);
    }

    /**
     * Only the status is logged. The list of file names that the response carries is never read
     * here.
     */
    @Override
    public void onListFilesResponse (ListFilesResponse response)
    {
        log("ListFiles", response);
    }

    /**
     * Only the status is logged. The choice the user made, which this response carries, is not
     * read.
     */
    @Override
    public void onPerformInteractionResponse (PerformInteractionResponse response)
    {
        log("PerformInteraction", response);
    }

    @Override
    public void onSetGlobalPropertiesResponse (SetGlobalPropertiesResponse response) { }

    /**
     * The session ID of an acknowledged service is ignored.
     */
    @Override
    public void onServiceDataACK (int sessionId) { }

    @Override
    public void onGetSystemCapabilityResponse (GetSystemCapabilityResponse response) { }

    @Override
    public void onEndAudioPassThruResponse (EndAudioPassThruResponse response) { }

    @Override
    public void onGetVehicleDataResponse (GetVehicleDataResponse response) { }

    /**
     * Logs the result of an Alert request, such as whether the head unit rejected or accepted it.
     */
    @Override
    public void onAlertResponse (AlertResponse response)
    {
        log("Alert", response);
    }

    /**
     * Logs each file upload result. A failed PutFile shows its result code here even though
     * nothing reacts to it.
     */
    @Override
    public void onPutFileResponse (PutFileResponse response)
    {
        log("PutFile", response);
    }

    /**
     * Logs the result of setting the app icon, whose file is normally sent with PutFile
     * beforehand.
     */
    @Override
    public void onSetAppIconResponse (SetAppIconResponse response)
    {
        log("SetAppIcon", response);
    }

    @Override
    public void onCreateWindowResponse (CreateWindowResponse response) { }

    @Override
    public void onDeleteWindowResponse (DeleteWindowResponse response) { }

    @Override
    public void onResetGlobalPropertiesResponse (ResetGlobalPropertiesResponse response) { }

    @Override
    public void onOnButtonEvent (OnButtonEvent notification) { }

    @Override
    public void onSetMediaClockTimerResponse (SetMediaClockTimerResponse response) { }

    @Override
    public void onShowConstantTbtResponse (ShowConstantTbtResponse response) { }

    @Override
    public void onAlertManeuverResponse (AlertManeuverResponse response) { }

    @Override
    public void onUpdateTurnListResponse (UpdateTurnListResponse response) { }

    /**
     * Service end and NACK events are ignored, so a refused or ended service leaves no trace here.
     */
    @Override
    public void onServiceEnded (OnServiceEnded serviceEnded) { }

    @Override
    public void onServiceNACKed (OnServiceNACKed serviceNACKed) { }

    @Override
    public void onGetWayPointsResponse (GetWayPointsResponse response) { }

    @Override
    public void onSubscribeWayPointsResponse (SubscribeWayPointsResponse response) { }

    @Override
    public void onUnsubscribeWayPointsResponse (UnsubscribeWayPointsResponse response) { }

    @Override
    public void onOnWayPointChange (OnWayPointChange notification) { }

    @Override
    public void onOnTBTClientState (OnTBTClientState notification) { }

    @Override
    public void onOnAudioPassThru (OnAudioPassThru notification) { }

    @Override
    public void onOnLanguageChange (OnLanguageChange notification) { }

    @Override
    public void onOnPermissionsChange (OnPermissionsChange notification) { }

    @Override
    public void onGetFileResponse (GetFileResponse response) { }

    @Override
    public void onSubscribeVehicleDataResponse (SubscribeVehicleDataResponse response) { }

    @Override
    public void onUnsubscribeVehicleDataResponse (UnsubscribeVehicleDataResponse response) { }

    @Override
    public void onPerformAppServiceInteractionResponse (PerformAppServiceInteractionResponse response) { }

    @Override
    public void onButtonPressResponse (ButtonPressResponse response) { }

    @Override
    public void onDialNumberResponse (DialNumberResponse response) { }

    /**
     * Logs the outcome of sending a location to the head unit.
     */
    @Override
    public void onSendLocationResponse (SendLocationResponse response)
    {
        log("SendLocation", response);
    }

    @Override
    public void onChangeRegistrationResponse (ChangeRegistrationResponse response) { }

    @Override
    public void onCloseApplicationResponse (CloseApplicationResponse response) { }

    @Override
    public void onDiagnosticMessageResponse (DiagnosticMessageResponse response) { }

    @Override
    public void onGetDTCsResponse (GetDTCsResponse response) { }

    /**
     * Logs the outcome of a layout change request.
     */
    @Override
    public void onSetDisplayLayoutResponse (SetDisplayLayoutResponse response)
    {
        log("SetDisplayLayout", response);
    }

    /**
     * Lock screen status is not acted on in this class.
     */
    @Override
    public void onOnLockScreenNotification (OnLockScreenStatus notification) { }

    @Override
    public void onSliderResponse (SliderResponse response) { }

    @Override
    public void onOnKeyboardInput (OnKeyboardInput notification) { }

    @Override
    public void onOnTouchEvent (OnTouchEvent notification) { }

    @Override
    public void onShowAppMenuResponse (ShowAppMenuResponse response) { }

    @Override
    public void onSystemRequestResponse (SystemRequestResponse response) { }

    @Override
    public void onOnSystemRequest (OnSystemRequest notification) { }

    @Override
    public void onStreamRPCResponse (StreamRPCResponse response) { }

    @Override
    public void onOnStreamRPC (OnStreamRPC notification) { }

    @Override
    public void onScrollableMessageResponse (ScrollableMessageResponse response) { }

    /**
     * Despite the method names, these two callbacks receive responses. Both are ignored.
     */
    @Override
    public void onSetCloudAppProperties (SetCloudAppPropertiesResponse response) { }

    @Override
    public void onGetCloudAppProperties (GetCloudAppPropertiesResponse response) { }

    @Override
    public void onCancelInteractionResponse (CancelInteractionResponse response) { }

    @Override
    public void onGetInteriorVehicleDataResponse (GetInteriorVehicleDataResponse response) { }

    @Override
    public void onSetInteriorVehicleDataResponse (SetInteriorVehicleDataResponse response) { }

    @Override
    public void onOnInteriorVehicleData (OnInteriorVehicleData notification) { }

    @Override
    public void onOnRCStatus (OnRCStatus notification) { }

    @Override
    public void onGetInteriorVehicleDataConsentResponse (GetInteriorVehicleDataConsentResponse response) { }

    @Override
    public void onReleaseInteriorVehicleDataModuleResponse (ReleaseInteriorVehicleDataModuleResponse response) { }

    /**
     * Diagnostic and haptic responses from here on have empty bodies.
     */
    @Override
    public void onReadDIDResponse (ReadDIDResponse response) { }
    
    @Override
    public void onOnSystemCapabilityUpdated (OnSystemCapabilityUpdated notification) { }

    @Override
    public void onSendHapticDataResponse (SendHapticDataResponse sendHapticDataResponse) { }

    @Override
    public void onPublishAppServiceResponse (PublishAppServiceResponse publishAppServiceResponse) { }

    @Override
    public void onGetAppServiceDataResponse (GetAppServiceDataResponse getAppServiceDataResponse) { }

    @Override
    public void onOnAppServiceData (OnAppServiceData onAppServiceData) { }

    /**
     * Like each app service callback above it, this one does nothing unless a subclass overrides
     * it.
     */
    @Override
    public void onUnpublishAppServiceResponse (UnpublishAppServiceResponse unpublishAppServiceResponse) { }
}
