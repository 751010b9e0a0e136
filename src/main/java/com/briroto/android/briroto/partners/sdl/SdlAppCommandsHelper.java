/*
 * Registers this app's commands with a SmartDeviceLink head unit through SdlManager, and every
 * request goes out through sendRpcRequest. setupSettingsMenu sends the settings submenu first. Its
 * response listener then adds the speed and units items under MENU_ID_SETTINGS at positions 0 and
 * 1, so the parent exists before its children are sent. setupVoiceCommands registers three
 * voice-only commands. refreshCommand deletes a command and re-adds it in the delete response,
 * which is how a label showing the current state, such as speed sharing on or off, is brought up
 * to date.
 */
package com.briroto.android.briroto.partners.sdl;

import static com.briroto.android.briroto.partners.sdl.SdlConstants.COMMAND_ID_ACTIVES;
import static com.briroto.android.briroto.partners.sdl.SdlConstants.COMMAND_ID_FAVORITE;
import static com.briroto.android.briroto.partners.sdl.SdlConstants.COMMAND_ID_SEND_BRIROTO;
import static com.briroto.android.briroto.partners.sdl.SdlConstants.COMMAND_ID_SETTINGS_SPEED;
import static com.briroto.android.briroto.partners.sdl.SdlConstants.COMMAND_ID_SETTINGS_UNITS;
import static com.briroto.android.briroto.partners.sdl.SdlConstants.MENU_ID_SETTINGS;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.sdl.screens.SdlBaseScreen;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.AddSubMenu;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.Arrays;
import java.util.Vector;

public class SdlAppCommandsHelper {
    /**
     * Shared across the process. The ids it hands out start at 100, above the fixed command ids 0
     * to 4 in SdlConstants.
     */
    private static int _nextFreeCommandId = 100;

    /**
     * Post-increment returns the current value and then advances it, so the first two calls return
     * 100 and 101.
     */
    public static int getNextFreeCommandId() {
        return _nextFreeCommandId++;
    }

    public static void setupSettingsMenu(final SdlManager sdlManager) {
        AddSubMenu addSubMenu = new AddSubMenu();
        addSubMenu.setMenuID(MENU_ID_SETTINGS);
        addSubMenu.setMenuName(SdlHelper.loc(R.string.settings_title));
        addSubMenu.setCorrelationID(CorrelationIdGenerator.generateId());
        // The child items are added whatever the response says, since rpcResponse is not
        // inspected.
        addSubMenu.setOnRPCResponseListener(new OnRPCResponseListener() {
            @Override
            public void onResponse(int i, RPCResponse rpcResponse) {
                addSpeedCommand(sdlManager);
                addUnitsCommand(sdlManager);
            }
        });
        sendRpcRequest(sdlManager, addSubMenu);
    }

    public static void setupVoiceCommands(SdlManager sdlManager) {
        addSendBrirotoVoiceCommand(sdlManager);
        addFavoriteVoiceCommand(sdlManager);
        addActiveVoiceCommand(sdlManager);
    }

    /**
     * Re-adding waits for the delete response, so the new command is sent only after the old id
     * has been handled. An id outside the five cases in the switch is deleted and not added back.
     */
    public static void refreshCommand(final SdlManager sdlManager, final int commandId) {
        DeleteCommand deleteCommand = new DeleteCommand();
        deleteCommand.setCmdID(commandId);
        deleteCommand.setCorrelationID(CorrelationIdGenerator.generateId());
        deleteCommand.setOnRPCResponseListener(new OnRPCResponseListener() {
            @Override
            public void onResponse(int i, RPCResponse rpcResponse) {
                switch (commandId) {
                    case COMMAND_ID_SETTINGS_SPEED:
                        addSpeedCommand(sdlManager);
                        break;
                    case COMMAND_ID_SETTINGS_UNITS:
                        addUnitsCommand(sdlManager);
                        break;
                    case COMMAND_ID_SEND_BRIROTO:
                        addSendBrirotoVoiceCommand(sdlManager);
                        break;
                    case COMMAND_ID_FAVORITE:
                        addFavoriteVoiceCommand(sdlManager);
                        break;
                    case COMMAND_ID_ACTIVES:
                        addActiveVoiceCommand(sdlManager);
                        break;
                }
            }
        });
        sendRpcRequest(sdlManager, deleteCommand);
    }

    private static void addActiveVoiceCommand(SdlManager sdlManager) {
        Vector<String> queries = new Vector<String>(Arrays.asList(
                SdlHelper.loc(R.string.GRI_FORD_DSP_ACTIVE_GLYMPSES),
                SdlHelper.loc(R.string.GRI_SDL_ACTIVE_BRIROTO),
                SdlHelper.loc(R.string.GRI_SDL_ACTIVE)));
        // The three nulls sit where addSpeedCommand passes a label, a parent menu and a position,
        // so this command carries voice queries only.
        AddCommand addCommand = SdlBaseScreen.buildAddCommand(COMMAND_ID_ACTIVES, null, null, null,
                queries, Integer.valueOf(CorrelationIdGenerator.generateId()));
        sendRpcRequest(sdlManager, addCommand);
    }

    private static void addFavoriteVoiceCommand(SdlManager sdlManager) {
        Vector<String> queries = new Vector<String>(Arrays.asList(
                SdlHelper.loc(R.string.quick_header_favorites)));
        AddCommand addCommand = SdlBaseScreen.buildAddCommand(COMMAND_ID_FAVORITE, null, null, null,
                queries, Integer.valueOf(CorrelationIdGenerator.generateId()));
        sendRpcRequest(sdlManager, addCommand);
    }

    private static void addSendBrirotoVoiceCommand(SdlManager sdlManager) {
        Vector<String> queries = new Vector<String>(Arrays.asList(
                SdlHelper.loc(R.string.share_location),
                SdlHelper.loc(R.string.main_send_briroto),
                SdlHelper.loc(R.string.fit_send_location)));
        AddCommand addCommand = SdlBaseScreen.buildAddCommand(COMMAND_ID_SEND_BRIROTO, null, null, null,
                queries, Integer.valueOf(CorrelationIdGenerator.generateId()));
        sendRpcRequest(sdlManager, addCommand);
    }

    private static void addSpeedCommand(SdlManager sdlManager) {
        String command = SdlHelper.loc(R.string.settings_broadcast_speed);
        // The label is fixed when the command is built, for example the localized speed title
        // followed by the on or off text in parentheses. It stays as built after the setting
        // changes until refreshCommand rebuilds it.
        String str = G.get().getBriroto().getConfig().isSharingSpeed() ? SdlHelper.loc(R.string.toggle_on) : SdlHelper.loc(R.string.toggle_off);
        // The voice query is the bare title without the state, so it stays the same across
        // refreshes.
        Vector<String> voiceCommand = new Vector<String>(Arrays.asList(command));
        AddCommand addCommand = SdlBaseScreen.buildAddCommand(COMMAND_ID_SETTINGS_SPEED,
                command + " (" + str + ")", Integer.valueOf(MENU_ID_SETTINGS), Integer.valueOf(0),
                voiceCommand, Integer.valueOf(CorrelationIdGenerator.generateId()));
        sendRpcRequest(sdlManager, addCommand);
    }

    private static void addUnitsCommand(SdlManager sdlManager) {
        String command = SdlHelper.loc(R.string.settings_metric_units);
        // Picks the km/h or mph text from G.get().isMetric(). The item sits at position 1, after
        // speed at position 0.
        String str = G.get().isMetric() ? SdlHelper.loc(R.string.GRI_SDL_UNITS_KMH) : SdlHelper.loc(R.string.GRI_SDL_UNITS_MPH);
        Vector<String> voiceCommand = new Vector<String>(Arrays.asList(command));
        AddCommand addCommand = SdlBaseScreen.buildAddCommand(COMMAND_ID_SETTINGS_UNITS,
                command + " (" + str + ")", Integer.valueOf(MENU_ID_SETTINGS), Integer.valueOf(1),
                voiceCommand, Integer.valueOf(CorrelationIdGenerator.generateId()));
        sendRpcRequest(sdlManager, addCommand);
    }

    /**
     * Single exit point for every request built in this class.
     */
    private static void sendRpcRequest(SdlManager sdlManager, RPCRequest rpcRequest) {
        sdlManager.sendRPC(rpcRequest);
    }
}
