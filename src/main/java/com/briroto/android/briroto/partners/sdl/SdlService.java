package com.briroto.android.briroto.partners.sdl;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Localization;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.sdl.screens.SdlActiveListScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlDestinationsScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlDurationScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlDurationWithEtaScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlFavoritesScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlHistoryScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlMessagesScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlPrivateGroupsScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlSendBrirotoScreen;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.SdlManagerListener;
import com.smartdevicelink.protocol.enums.FunctionID;
import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCNotificationListener;

/**
 * Owns the SdlManager that links the app to the head unit. The head unit's notifications are
 * handed to the BaseSdlService callbacks of the same name; button presses and commands go to the
 * screen on display, and the first time the app is opened on the head unit it gets its menu, its
 * voice commands and the home screen. Changes of the active outgoing share refresh the screens
 * that show it.
 */
public class SdlService extends BaseSdlService
{
    private static final String TAG = "BrirotoSDL";
    private static final String APP_NAME = "Briroto";
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * The app's resources in the language in use; SdlHelper.loc reads every head-unit text from
     * them.
     */
    public static Resources _locale;

    private SdlManager _sdlManager;
    // Set once the home screen is on the head unit, so the screen stack is not empty.
    private boolean _screensShown;

    /**
     * Platform ticket-changed events (listener 1, 0x20000) for the active outgoing share: once it
     * is no longer active its screen is dismissed, otherwise the screens showing it are refreshed.
     */
    private final GEventListener _platformListener = new GEventListener()
    {
        @Override
        public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
        {
            GTicket ticket = SdlHelper.getActiveTicket();
            if (1 != listener || 0 == (events & 0x20000) || null == ticket || ticket != obj || !_screensShown)
            {
                return;
            }
            SdlCurrentScreenManager screenManager = SdlCurrentScreenManager.instance(_sdlManager);
            if (!ticket.isActive())
            {
                screenManager.dismissActiveOutgoingIfVisible();
            }
            else
            {
                screenManager.refreshActiveOutgoingScreenIfVisible();
                screenManager.refreshModifyScreenIfVisible();
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        _locale = Localization.getResources(Localization.getActiveSupportedLocale());
        SdlLockScreenActivity.registerActivityLifecycle(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (_sdlManager == null)
        {
            SdlManager.Builder builder = new SdlManager.Builder(this, APP_ID, APP_NAME, new SdlManagerListener()
            {
                @Override
                public void onStart()
                {
                    SdlAppCommandsHelper.setupSettingsMenu(_sdlManager);
                    SdlAppCommandsHelper.setupVoiceCommands(_sdlManager);
                    G.get().getBriroto().addListener(_platformListener);
                }

                @Override
                public void onDestroy()
                {
                    G.get().getBriroto().removeListener(_platformListener);
                    SdlService.this.stopSelf();
                }

                @Override
                public void onError(String info, Exception e)
                {
                    SdlService.this.onError(info, e);
                }
            });
            _sdlManager = builder.build();
            OnRPCNotificationListener notificationListener = new OnRPCNotificationListener()
            {
                @Override
                public void onNotified(RPCNotification notification)
                {
                    if (notification instanceof OnHMIStatus)
                    {
                        onOnHMIStatus((OnHMIStatus) notification);
                    }
                    else if (notification instanceof OnCommand)
                    {
                        onOnCommand((OnCommand) notification);
                    }
                    else if (notification instanceof OnButtonPress)
                    {
                        onOnButtonPress((OnButtonPress) notification);
                    }
                    else if (notification instanceof OnDriverDistraction)
                    {
                        onOnDriverDistraction((OnDriverDistraction) notification);
                    }
                    else if (notification instanceof OnLockScreenStatus)
                    {
                        onOnLockScreenNotification((OnLockScreenStatus) notification);
                    }
                }
            };
            _sdlManager.addOnRPCNotificationListener(FunctionID.ON_HMI_STATUS, notificationListener);
            _sdlManager.addOnRPCNotificationListener(FunctionID.ON_COMMAND, notificationListener);
            _sdlManager.addOnRPCNotificationListener(FunctionID.ON_BUTTON_PRESS, notificationListener);
            _sdlManager.addOnRPCNotificationListener(FunctionID.ON_DRIVER_DISTRACTION, notificationListener);
            _sdlManager.addOnRPCNotificationListener(FunctionID.ON_LOCK_SCREEN_STATUS, notificationListener);
            _sdlManager.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (_sdlManager != null)
        {
            SdlManager sdlManager = _sdlManager;
            _sdlManager = null;
            sdlManager.dispose();
        }
        super.onDestroy();
    }

    /**
     * Each time the app comes to the front of the head unit its lists are built again from the
     * current shares, favorites, history and groups; the first time, the home screen is shown.
     */
    @Override
    public void onOnHMIStatus(OnHMIStatus notification)
    {
        if (notification.getHmiLevel() == HMILevel.HMI_FULL)
        {
            createChoiceSets();
            if (notification.getFirstRun())
            {
                SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
                _screensShown = true;
            }
        }
        else if (notification.getHmiLevel() == HMILevel.HMI_NONE)
        {
            AutoState.getInstance().setParking(true);
        }
    }

    @Override
    public void onOnCommand(OnCommand notification)
    {
        if (!_screensShown)
        {
            return;
        }
        SdlCurrentScreenManager.instance(_sdlManager).onOnCommand(notification);
    }

    @Override
    public void onOnButtonPress(OnButtonPress notification)
    {
        SdlCurrentScreenManager.instance(_sdlManager).onOnButtonPress(notification);
    }

    /**
     * Only DD_OFF counts as parked.
     */
    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification)
    {
        AutoState.getInstance().setParking(notification.getState() == DriverDistractionState.DD_OFF);
    }

    @Override
    public void onOnLockScreenNotification(OnLockScreenStatus notification)
    {
        LockScreenStatus status = notification.getShowLockScreen();
        SdlLockScreenActivity.updateLockScreenStatus(status);
    }

    @Override
    public void onError(String info, Exception e)
    {
        Log.d(TAG, "SDL error: " + info, e);
    }

    private void createChoiceSets()
    {
        SdlSendBrirotoScreen.instance(_sdlManager).createSendBrirotoChoiceSet();
        SdlFavoritesScreen.instance(_sdlManager).createFavoritesChoiceSet();
        SdlActiveListScreen.instance(_sdlManager).createActiveListChoiceSet();
        SdlHistoryScreen.instance(_sdlManager).createHistoryChoiceSet();
        SdlPrivateGroupsScreen.instance(_sdlManager).createPrivateGroupsChoiceSet();
        SdlDestinationsScreen.instance(_sdlManager).createDestinationsChoiceSet();
        SdlDurationScreen.instance(_sdlManager).createDurationChoiceSet();
        SdlDurationWithEtaScreen.instance(_sdlManager).createDurationChoiceSet();
        SdlMessagesScreen.instance(_sdlManager).createMessagesChoiceSet();
    }
}
