/*
 * Base for SmartDeviceLink screens: it acts as an RPC response listener, holds the manager and
 * offers no-op hooks for subclasses to override. onOnCommand handles the five global app commands.
 * onPerformInteractionResponse turns a successful choice into onSelection and records whether it
 * came from the menu or from voice. show/hide start and stop location updates when
 * requiresLocation() is true. The static builders assemble AddCommand, DeleteCommand, choice set
 * and global property requests, which subclasses send through sendRpcRequest, and sendRpcRequest
 * logs each one before sending.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import android.util.Log;

import com.briroto.android.api.GConfig;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.sdl.SdlAppCommandsHelper;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.smartdevicelink.managers.CompletionListener;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.managers.screen.SoftButtonObject;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.MenuParams;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.SetGlobalProperties;
import com.smartdevicelink.proxy.rpc.TTSChunk;
import com.smartdevicelink.proxy.rpc.VrHelpItem;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.Result;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;

import java.util.List;
import java.util.Vector;

abstract public class SdlBaseScreen extends OnRPCResponseListener
{
    /**
     * Static, so one mode is shared by every screen and the last write wins.
     */
    protected static InteractionMode _interactionMode;
    protected SdlManager _sdlManager;

    /**
     * The return value reports whether the press was handled; the default handles nothing.
     */
    public boolean onOnButtonPress(OnButtonPress notification) { return false; }
    public boolean requiresLocation() { return false; }
    public boolean isShowScreen() { return false; }

    public void onSelection(Integer id ) {}

    public void onOnCommand(OnCommand response)
    {
        int cmdID = response.getCmdID();

        // Global app commands use the fixed ids 0-4
        switch (cmdID)
        {
            // Opening another screen is posted to the main thread with a 1000 delay instead of
            // being run inline.
            case 4:
                G.get().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SdlCurrentScreenManager.instance(_sdlManager).showActiveListScreen(InteractionMode.BOTH);
                    }
                }, 1000);
                break;

            case 2:
                G.get().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SdlCurrentScreenManager.instance(_sdlManager).showSendBriroto(InteractionMode.BOTH);
                    }
                }, 1000);
                break;

            case 3:
                G.get().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SdlCurrentScreenManager.instance(_sdlManager).showFavorites(InteractionMode.BOTH);
                    }
                }, 1000);
                break;

            // Toggles units: when currently metric, bUnitsImperial is true and setUnits(2) is
            // called; otherwise setUnits(1). The command is then refreshed through
            // SdlAppCommandsHelper.
            case 1:
                boolean bUnitsImperial = !G.get().isMetric();
                G.get().setUnits(bUnitsImperial ? 2 : 1);
                G.get().commitPrefs();
                _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(loc(R.string.units_setting_changed)), null);
                SdlAppCommandsHelper.refreshCommand(_sdlManager, cmdID);
                break;

            case 0:
                // Flips the speed sharing flag to the opposite of its current value.
                GConfig config = G.get().getBriroto().getConfig();
                config.allowSpeedSharing(!config.isSharingSpeed());
                _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(loc(R.string.speed_setting_changed)), null);
                SdlAppCommandsHelper.refreshCommand(_sdlManager, cmdID);
                break;
        }
    }

    /**
     * Only a response that succeeds with Result.SUCCESS and a non-null choice id reaches
     * onSelection. TIMED_OUT pops back to the last show screen, and any other failure is ignored.
     */
    public void onPerformInteractionResponse(PerformInteractionResponse response)
    {

        Result resultCode = response.getResultCode();
        boolean success = response.getSuccess();

        if (success)
        {
            if (resultCode.equals(Result.SUCCESS))
            {
                Integer id = response.getChoiceID();
                if (id != null)
                {
                    TriggerSource source = response.getTriggerSource();
                    // Updated before onSelection so the chosen handler sees the mode: menu gives
                    // MANUAL_ONLY, voice gives BOTH, and any other source leaves the mode
                    // unchanged.
                    if (source == TriggerSource.TS_MENU)
                    {
                        SdlBaseScreen._interactionMode = InteractionMode.MANUAL_ONLY;
                    }
                    else if (source == TriggerSource.TS_VR)
                    {
                        SdlBaseScreen._interactionMode = InteractionMode.BOTH;
                    }
                    onSelection(id);
                }
            }
        }
        else if (resultCode.equals(Result.TIMED_OUT))
        {
            SdlCurrentScreenManager.instance(_sdlManager).popToLastShowScreen();
        }
    }

    /**
     * Responses are only logged; no result is acted on here.
     */
    public void onResponse(int correlationId, RPCResponse response)
    {
        Log.d("BrirotoSDL", String.format("%s: %s (%d) %s", this.getClass().getSimpleName(), response.getFunctionName(), response.getCorrelationID(), response.getResultCode()));
    }

    public String loc(int resourceId)
    {
        return SdlHelper.loc(resourceId);
    }

    public String loc(int resourceId, Object... args)
    {
        return SdlHelper.loc(resourceId, args);
    }

    public void setInteractionMode(InteractionMode mode)
    {
        _interactionMode = mode;
    }

    /**
     * Location updates are started only for screens that require location.
     */
    public void show()
    {
        if (requiresLocation())
        {
            G.get().getBriroto().getLocationManager().startLocation();
        }
    }

    public void hide()
    {
        if (requiresLocation())
        {
            G.get().getBriroto().getLocationManager().stopLocation(false);
        }
    }

    public void refreshShow() {};

    public VrHelpItem createHelpItem(int position, String text)
    {
        VrHelpItem item = new VrHelpItem();
        item.setPosition(position);
        item.setText(text);
        return item;
    }

    /**
     * All seven properties are set inside one transaction so they are committed together; the
     * commit result is only logged.
     */
    public void updateDisplay(String field1, String field2, String field3, String field4, SdlArtwork primaryGraphic, List<SoftButtonObject> softButtonObjects, TextAlignment textAlignment)
    {
        _sdlManager.getScreenManager().beginTransaction();
        _sdlManager.getScreenManager().setTextField1(field1);
        _sdlManager.getScreenManager().setTextField2(field2);
        _sdlManager.getScreenManager().setTextField3(field3);
        _sdlManager.getScreenManager().setTextField4(field4);
        _sdlManager.getScreenManager().setPrimaryGraphic(primaryGraphic);
        _sdlManager.getScreenManager().setSoftButtonObjects(softButtonObjects);
        _sdlManager.getScreenManager().setTextAlignment(textAlignment);
        _sdlManager.getScreenManager().commit(new CompletionListener() {
            @Override
            public void onComplete(boolean b) {
                Log.d("BrirotoSDL", "Display update: " + Boolean.toString(b));
            }
        });
    }

    public void sendRpcRequest(RPCRequest req)
    {
        // Logs the class, function name and correlation id before handing the request to the
        // manager.
        Log.d("BrirotoSDL", String.format("%s: %s (%d)", this.getClass().getSimpleName(), req.getFunctionName(), req.getCorrelationID()));
        _sdlManager.sendRPC(req);
    }

    /**
     * Voice-only variant: no MenuParams is set, so the command has no menu entry.
     */
    public static AddCommand buildAddCommand(Integer cmdID, Vector<String> vrCommands, Integer correlationId)
    {
        AddCommand msg = new AddCommand();
        msg.setCorrelationID(correlationId);
        msg.setCmdID(cmdID);
        msg.setVrCommands(vrCommands);

        return msg;
    }

    public static AddCommand buildAddCommand(Integer cmdID, String menuText, Vector<String> vrCommands, Integer correlationId)
    {
        return buildAddCommand(cmdID, menuText, null, null, vrCommands, correlationId);
    }

    public static AddCommand buildAddCommand(Integer cmdID, String menuText, Integer parentID, Integer position, Vector<String> vrCommands, Integer correlationId)
    {
        AddCommand msg = new AddCommand();
        msg.setCorrelationID(correlationId);
        msg.setCmdID(cmdID);
        msg.setVrCommands(vrCommands);

        // MenuParams is attached only when at least one menu value is given; the four-argument
        // overload passes null parent and position.
        if (menuText != null || parentID != null || position != null)
        {
            MenuParams params = new MenuParams();
            params.setMenuName(menuText);
            params.setPosition(position);
            params.setParentID(parentID);
            msg.setMenuParams(params);
        }

        return msg;
    }

    public static CreateInteractionChoiceSet buildCreateInteractionChoiceSet(Vector<Choice> choices,
                                                                             Integer id,
                                                                             Integer correlationId)
    {
        CreateInteractionChoiceSet msg = new CreateInteractionChoiceSet();
        msg.setChoiceSet(choices);
        msg.setInteractionChoiceSetID(id);
        msg.setCorrelationID(correlationId);

        return msg;
    }

    public static DeleteCommand buildDeleteCommand(Integer cmdID, Integer correlationId)
    {
        DeleteCommand msg = new DeleteCommand();
        msg.setCmdID(cmdID);
        msg.setCorrelationID(correlationId);

        return msg;
    }

    public static SetGlobalProperties buildSetGlobalProperties(String helpPromptString, String timeoutPromptString, String vrHelpTitle, Vector<VrHelpItem> vrHelp, Integer correlationId)
    {
        // Converts both prompt strings into TTS chunk lists through SdlHelper, then delegates to
        // the list-based overload.
        return buildSetGlobalProperties(SdlHelper.buildTextTTSChunkList(helpPromptString), SdlHelper.buildTextTTSChunkList(timeoutPromptString), vrHelpTitle, vrHelp, correlationId);
    }

    public static SetGlobalProperties buildSetGlobalProperties(List<TTSChunk> helpPrompt, List<TTSChunk> timeoutPrompt, String vrHelpTitle, Vector<VrHelpItem> vrHelp, Integer correlationId)
    {
        SetGlobalProperties sgp = new SetGlobalProperties();
        sgp.setCorrelationID(correlationId);
        sgp.setHelpPrompt(helpPrompt);
        sgp.setTimeoutPrompt(timeoutPrompt);
        sgp.setVrHelpTitle(vrHelpTitle);
        sgp.setVrHelp(vrHelp);

        return sgp;
    }
}
