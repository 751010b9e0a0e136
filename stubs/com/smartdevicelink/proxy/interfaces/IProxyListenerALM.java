// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.interfaces;

import com.smartdevicelink.proxy.callbacks.OnServiceEnded;
import com.smartdevicelink.proxy.callbacks.OnServiceNACKed;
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

/**
 * Receives every response and notification of an SdlProxyALM. The callbacks that only the newer
 * listener (BaseSdlService) implements have an empty default, so the older FordManager and
 * InteractionManager, which implement the first set only, still fit.
 */
public interface IProxyListenerALM
{
    void onAddCommandResponse(AddCommandResponse response);

    void onAddSubMenuResponse(AddSubMenuResponse response);

    void onAlertManeuverResponse(AlertManeuverResponse response);

    void onAlertResponse(AlertResponse response);

    default void onButtonPressResponse(ButtonPressResponse response)
    {
    }

    default void onCancelInteractionResponse(CancelInteractionResponse response)
    {
    }

    void onChangeRegistrationResponse(ChangeRegistrationResponse response);

    default void onCloseApplicationResponse(CloseApplicationResponse response)
    {
    }

    void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response);

    default void onCreateWindowResponse(CreateWindowResponse response)
    {
    }

    void onDeleteCommandResponse(DeleteCommandResponse response);

    void onDeleteFileResponse(DeleteFileResponse response);

    void onDeleteInteractionChoiceSetResponse(DeleteInteractionChoiceSetResponse response);

    void onDeleteSubMenuResponse(DeleteSubMenuResponse response);

    default void onDeleteWindowResponse(DeleteWindowResponse response)
    {
    }

    void onDiagnosticMessageResponse(DiagnosticMessageResponse response);

    void onDialNumberResponse(DialNumberResponse response);

    void onEndAudioPassThruResponse(EndAudioPassThruResponse response);

    void onError(String info, Exception e);

    void onGenericResponse(GenericResponse response);

    default void onGetAppServiceDataResponse(GetAppServiceDataResponse getAppServiceDataResponse)
    {
    }

    default void onGetCloudAppProperties(GetCloudAppPropertiesResponse response)
    {
    }

    void onGetDTCsResponse(GetDTCsResponse response);

    default void onGetFileResponse(GetFileResponse response)
    {
    }

    default void onGetInteriorVehicleDataConsentResponse(GetInteriorVehicleDataConsentResponse response)
    {
    }

    default void onGetInteriorVehicleDataResponse(GetInteriorVehicleDataResponse response)
    {
    }

    default void onGetSystemCapabilityResponse(GetSystemCapabilityResponse response)
    {
    }

    void onGetVehicleDataResponse(GetVehicleDataResponse response);

    void onGetWayPointsResponse(GetWayPointsResponse response);

    void onListFilesResponse(ListFilesResponse response);

    default void onOnAppServiceData(OnAppServiceData onAppServiceData)
    {
    }

    void onOnAudioPassThru(OnAudioPassThru notification);

    void onOnButtonEvent(OnButtonEvent notification);

    void onOnButtonPress(OnButtonPress notification);

    void onOnCommand(OnCommand notification);

    void onOnDriverDistraction(OnDriverDistraction notification);

    void onOnHMIStatus(OnHMIStatus notification);

    void onOnHashChange(OnHashChange notification);

    default void onOnInteriorVehicleData(OnInteriorVehicleData notification)
    {
    }

    void onOnKeyboardInput(OnKeyboardInput notification);

    void onOnLanguageChange(OnLanguageChange notification);

    void onOnLockScreenNotification(OnLockScreenStatus notification);

    void onOnPermissionsChange(OnPermissionsChange notification);

    default void onOnRCStatus(OnRCStatus notification)
    {
    }

    void onOnStreamRPC(OnStreamRPC notification);

    default void onOnSystemCapabilityUpdated(OnSystemCapabilityUpdated notification)
    {
    }

    void onOnSystemRequest(OnSystemRequest notification);

    void onOnTBTClientState(OnTBTClientState notification);

    void onOnTouchEvent(OnTouchEvent notification);

    void onOnVehicleData(OnVehicleData notification);

    void onOnWayPointChange(OnWayPointChange notification);

    default void onPerformAppServiceInteractionResponse(PerformAppServiceInteractionResponse response)
    {
    }

    void onPerformAudioPassThruResponse(PerformAudioPassThruResponse response);

    void onPerformInteractionResponse(PerformInteractionResponse response);

    void onProxyClosed(String info, Exception e, SdlDisconnectedReason reason);

    default void onPublishAppServiceResponse(PublishAppServiceResponse publishAppServiceResponse)
    {
    }

    void onPutFileResponse(PutFileResponse response);

    void onReadDIDResponse(ReadDIDResponse response);

    default void onReleaseInteriorVehicleDataModuleResponse(ReleaseInteriorVehicleDataModuleResponse response)
    {
    }

    void onResetGlobalPropertiesResponse(ResetGlobalPropertiesResponse response);

    void onScrollableMessageResponse(ScrollableMessageResponse response);

    default void onSendHapticDataResponse(SendHapticDataResponse sendHapticDataResponse)
    {
    }

    void onSendLocationResponse(SendLocationResponse response);

    void onServiceDataACK(int chunkSize);

    void onServiceEnded(OnServiceEnded serviceEnded);

    void onServiceNACKed(OnServiceNACKed serviceNACKed);

    void onSetAppIconResponse(SetAppIconResponse response);

    default void onSetCloudAppProperties(SetCloudAppPropertiesResponse response)
    {
    }

    void onSetDisplayLayoutResponse(SetDisplayLayoutResponse response);

    void onSetGlobalPropertiesResponse(SetGlobalPropertiesResponse response);

    default void onSetInteriorVehicleDataResponse(SetInteriorVehicleDataResponse response)
    {
    }

    void onSetMediaClockTimerResponse(SetMediaClockTimerResponse response);

    default void onShowAppMenuResponse(ShowAppMenuResponse response)
    {
    }

    void onShowConstantTbtResponse(ShowConstantTbtResponse response);

    void onShowResponse(ShowResponse response);

    void onSliderResponse(SliderResponse response);

    void onSpeakResponse(SpeakResponse response);

    void onStreamRPCResponse(StreamRPCResponse response);

    void onSubscribeButtonResponse(SubscribeButtonResponse response);

    void onSubscribeVehicleDataResponse(SubscribeVehicleDataResponse response);

    void onSubscribeWayPointsResponse(SubscribeWayPointsResponse response);

    void onSystemRequestResponse(SystemRequestResponse response);

    default void onUnpublishAppServiceResponse(UnpublishAppServiceResponse unpublishAppServiceResponse)
    {
    }

    void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response);

    void onUnsubscribeVehicleDataResponse(UnsubscribeVehicleDataResponse response);

    void onUnsubscribeWayPointsResponse(UnsubscribeWayPointsResponse response);

    void onUpdateTurnListResponse(UpdateTurnListResponse response);
}
