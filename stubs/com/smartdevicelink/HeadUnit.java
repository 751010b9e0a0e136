// Stand-in for the car head unit that SmartDeviceLink (sdl_android) talks to, which can't be had
// here. It keeps what the app puts on it (commands, menus, choice sets, files, the shown screen,
// alerts, help properties) and answers each request the way a head unit does; the driver's side
// (linking the phone, opening the app, pressing buttons, saying or picking a command) is the public
// methods below.
package com.smartdevicelink;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.AddSubMenu;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.ChangeRegistration;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.DisplayCapabilities;
import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.PerformInteraction;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.SendLocation;
import com.smartdevicelink.proxy.rpc.SetAppIcon;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.SetGlobalProperties;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.SoftButtonCapabilities;
import com.smartdevicelink.proxy.rpc.SubscribeButton;
import com.smartdevicelink.proxy.rpc.VehicleType;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.ButtonPressMode;
import com.smartdevicelink.proxy.rpc.enums.DisplayType;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;
import com.smartdevicelink.proxy.rpc.enums.Result;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;
import com.smartdevicelink.transport.SdlBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HeadUnit
{
    //! The app side of the link: a 4.x proxy or a 5.x manager.
    public interface Connection
    {
        void deliver(RPCMessage message);
    }

    private static HeadUnit _instance;

    //! The one head unit the phone is linked to.
    public static synchronized HeadUnit get()
    {
        if (_instance == null)
        {
            _instance = new HeadUnit();
        }
        return _instance;
    }

    // What the head unit is (its settings).
    public Language language = Language.EN_US;
    public Language hmiDisplayLanguage = Language.EN_US;
    public boolean navigationSupported = true;
    public final DisplayCapabilities displayCapabilities = new DisplayCapabilities();
    public final SoftButtonCapabilities softButtonCapabilities = new SoftButtonCapabilities();
    public final VehicleType vehicleType = new VehicleType();

    // What the app has put on it.
    public final Map<Integer, AddCommand> commands = new LinkedHashMap<>();
    public final Map<Integer, AddSubMenu> subMenus = new LinkedHashMap<>();
    public final Map<Integer, CreateInteractionChoiceSet> choiceSets = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Set<ButtonName> subscribedButtons = new HashSet<>();
    public final List<Alert> alerts = new ArrayList<>();
    public final List<SendLocation> sentLocations = new ArrayList<>();
    public Show show;
    public String appIcon;
    public String displayLayout;
    public SetGlobalProperties globalProperties;
    //! The choice set interaction on screen, waiting for the driver.
    public PerformInteraction interaction;

    // The driver's state.
    public HMILevel hmiLevel = HMILevel.HMI_NONE;
    public DriverDistractionState driverDistraction = DriverDistractionState.DD_OFF;

    private Connection _connection;
    private boolean _firstRun;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Runnable _interactionTimeout = new Runnable()
    {
        @Override
        public void run()
        {
            answerInteraction(Result.TIMED_OUT, null, null);
        }
    };

    private HeadUnit()
    {
        displayCapabilities.setDisplayType(DisplayType.SDL_GENERIC);
        displayCapabilities.setGraphicSupported(true);
        displayCapabilities.setTemplatesAvailable(new ArrayList<>(Arrays.asList("DEFAULT", "NON_MEDIA",
                "TEXT_AND_SOFTBUTTONS_WITH_GRAPHIC", "TEXTBUTTONS_WITH_GRAPHIC",
                "GRAPHIC_WITH_TEXT_AND_SOFTBUTTONS", "TILES_ONLY")));
        vehicleType.setMake("SDL");
    }

    //! The app registers: it starts in HMI_NONE with its first-run status.
    public synchronized void connect(Connection connection)
    {
        _connection = connection;
        _firstRun = true;
        commands.clear();
        subMenus.clear();
        choiceSets.clear();
        files.clear();
        subscribedButtons.clear();
        alerts.clear();
        show = null;
        interaction = null;
        hmiLevel = HMILevel.HMI_NONE;
        sendHmiStatus();
    }

    public synchronized void disconnect(Connection connection)
    {
        if (_connection == connection)
        {
            _connection = null;
            _handler.removeCallbacks(_interactionTimeout);
        }
    }

    public boolean isConnected()
    {
        return _connection != null;
    }

    //! Handles one request from the app and answers it (later, on the main looper).
    public synchronized void handle(RPCRequest request)
    {
        Result result = Result.SUCCESS;
        if (request instanceof AddCommand)
        {
            AddCommand add = (AddCommand) request;
            commands.put(add.getCmdID(), add);
        }
        else if (request instanceof DeleteCommand)
        {
            if (commands.remove(((DeleteCommand) request).getCmdID()) == null)
            {
                result = Result.INVALID_ID;
            }
        }
        else if (request instanceof AddSubMenu)
        {
            AddSubMenu add = (AddSubMenu) request;
            subMenus.put(add.getMenuID(), add);
        }
        else if (request instanceof CreateInteractionChoiceSet)
        {
            CreateInteractionChoiceSet create = (CreateInteractionChoiceSet) request;
            choiceSets.put(create.getInteractionChoiceSetID(), create);
        }
        else if (request instanceof DeleteInteractionChoiceSet)
        {
            if (choiceSets.remove(((DeleteInteractionChoiceSet) request).getInteractionChoiceSetID()) == null)
            {
                result = Result.INVALID_ID;
            }
        }
        else if (request instanceof PutFile)
        {
            PutFile put = (PutFile) request;
            files.put(put.getSdlFileName(), put.getBulkData());
        }
        else if (request instanceof SetAppIcon)
        {
            appIcon = ((SetAppIcon) request).getSdlFileName();
        }
        else if (request instanceof SetDisplayLayout)
        {
            displayLayout = ((SetDisplayLayout) request).getDisplayLayout();
        }
        else if (request instanceof SetGlobalProperties)
        {
            globalProperties = (SetGlobalProperties) request;
        }
        else if (request instanceof SubscribeButton)
        {
            subscribedButtons.add(((SubscribeButton) request).getButtonName());
        }
        else if (request instanceof ChangeRegistration)
        {
            ChangeRegistration change = (ChangeRegistration) request;
            language = change.getLanguage();
            hmiDisplayLanguage = change.getHmiDisplayLanguage();
        }
        else if (request instanceof Show)
        {
            show = (Show) request;
        }
        else if (request instanceof SendLocation)
        {
            sentLocations.add((SendLocation) request);
        }
        else if (request instanceof Alert)
        {
            // The alert stays up for its duration and is answered when it goes away.
            alerts.add((Alert) request);
            Integer duration = ((Alert) request).getDuration();
            answerLater(request, Result.SUCCESS, duration == null ? 5000 : duration);
            return;
        }
        else if (request instanceof PerformInteraction)
        {
            // The interaction waits for the driver; if none comes, it times out.
            if (interaction != null)
            {
                answerInteraction(Result.ABORTED, null, null);
            }
            interaction = (PerformInteraction) request;
            Integer timeout = interaction.getTimeout();
            _handler.postDelayed(_interactionTimeout, timeout == null ? 10000 : timeout);
            return;
        }
        answerLater(request, result, 0);
    }

    // --- The driver ---

    //! The phone is linked to the head unit: the library tells the SDL apps on the phone with its
    //! broadcast, and each starts its SDL service, which registers (connect).
    public void plugIn(Context phone)
    {
        phone.sendBroadcast(new Intent(SdlBroadcastReceiver.ACTION));
    }

    //! The driver opens the app on the head unit's screen.
    public synchronized void openApp()
    {
        hmiLevel = HMILevel.HMI_FULL;
        sendHmiStatus();
    }

    //! The driver leaves the app (or the ignition goes off).
    public synchronized void closeApp()
    {
        hmiLevel = HMILevel.HMI_NONE;
        sendHmiStatus();
    }

    //! A press on a soft button the app has shown (or on an alert's soft button).
    public void pressSoftButton(int softButtonId)
    {
        OnButtonEvent event = new OnButtonEvent();
        event.setButtonName(ButtonName.CUSTOM_BUTTON);
        event.setCustomButtonID(softButtonId);
        send(event);
        OnButtonPress press = new OnButtonPress();
        press.setButtonName(ButtonName.CUSTOM_BUTTON);
        press.setButtonPressMode(ButtonPressMode.SHORT);
        press.setCustomButtonID(softButtonId);
        send(press);
    }

    //! A press on a hard button the app has subscribed to (for example a preset).
    public void pressButton(ButtonName button)
    {
        if (subscribedButtons.contains(button))
        {
            OnButtonPress press = new OnButtonPress();
            press.setButtonName(button);
            press.setButtonPressMode(ButtonPressMode.SHORT);
            send(press);
        }
    }

    //! The driver picks a menu entry or says a voice command the app has added.
    public void selectCommand(int commandId, TriggerSource source)
    {
        if (commands.containsKey(commandId))
        {
            OnCommand command = new OnCommand();
            command.setCmdID(commandId);
            command.setTriggerSource(source);
            send(command);
        }
    }

    //! The driver picks a choice of the interaction on screen.
    public synchronized void chooseChoice(int choiceId, TriggerSource source)
    {
        if (interaction != null)
        {
            answerInteraction(Result.SUCCESS, choiceId, source);
        }
    }

    //! The driver backs out of the interaction on screen.
    public synchronized void cancelInteraction()
    {
        answerInteraction(Result.ABORTED, null, null);
    }

    //! The car starts or stops moving.
    public synchronized void setDriverDistraction(boolean on)
    {
        driverDistraction = on ? DriverDistractionState.DD_ON : DriverDistractionState.DD_OFF;
        OnDriverDistraction notification = new OnDriverDistraction();
        notification.setState(driverDistraction);
        send(notification);
        sendLockScreenStatus();
    }

    // --- Internal ---

    private void answerInteraction(Result result, Integer choiceId, TriggerSource source)
    {
        PerformInteraction pending = interaction;
        if (pending == null)
        {
            return;
        }
        interaction = null;
        _handler.removeCallbacks(_interactionTimeout);
        PerformInteractionResponse response = new PerformInteractionResponse();
        response.setChoiceID(choiceId);
        response.setTriggerSource(source);
        fill(response, pending, result);
        send(response);
    }

    private void answerLater(RPCRequest request, Result result, int delayMs)
    {
        final RPCResponse response = createResponse(request);
        fill(response, request, result);
        final Connection connection = _connection;
        _handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (connection != null)
                {
                    connection.deliver(response);
                }
            }
        }, delayMs);
    }

    private static void fill(RPCResponse response, RPCRequest request, Result result)
    {
        response.setCorrelationID(request.getCorrelationID());
        response.setResultCode(result);
        response.setSuccess(result == Result.SUCCESS);
    }

    private static RPCResponse createResponse(RPCRequest request)
    {
        try
        {
            return (RPCResponse) Class.forName(RPCResponse.class.getPackage().getName() + ".rpc."
                    + request.getFunctionName() + "Response").getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void sendHmiStatus()
    {
        OnHMIStatus status = new OnHMIStatus();
        status.setHmiLevel(hmiLevel);
        // First run holds until the app has been in front once.
        status.setFirstRun(_firstRun);
        if (hmiLevel == HMILevel.HMI_FULL)
        {
            _firstRun = false;
        }
        send(status);
        sendLockScreenStatus();
    }

    //! The lock screen is required while the app is in front and the car moves, optional while it
    //! is in front and parked, off otherwise.
    private void sendLockScreenStatus()
    {
        OnLockScreenStatus status = new OnLockScreenStatus();
        boolean inFront = hmiLevel == HMILevel.HMI_FULL || hmiLevel == HMILevel.HMI_LIMITED;
        status.setShowLockScreen(!inFront ? LockScreenStatus.OFF
                : (driverDistraction == DriverDistractionState.DD_ON ? LockScreenStatus.REQUIRED : LockScreenStatus.OPTIONAL));
        send(status);
    }

    private void send(final RPCMessage message)
    {
        final Connection connection = _connection;
        if (connection == null)
        {
            return;
        }
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                connection.deliver(message);
            }
        });
    }
}
