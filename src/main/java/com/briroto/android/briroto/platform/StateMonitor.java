package com.briroto.android.briroto.platform;

import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.DialogLowBattery;
import com.briroto.android.briroto.G;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBatteryManagerPrivate;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Watches the device state the core reacts to. When a low battery has stopped location sharing,
 * it offers to keep sharing anyway.
 */
public class StateMonitor
{
    private GBrirotoPrivate _briroto;
    private DialogLowBattery _lowBatteryDialog;

    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    public void stop()
    {
        _briroto = null;
    }

    /**
     * Shows the low-battery dialog when the battery is too low for sharing, the user has an active
     * share and the dialog is not already up.
     */
    public void showLowBatteryDialogIfNeeded()
    {
        GBrirotoPrivate briroto = _briroto;
        if ((null == briroto) || (null != _lowBatteryDialog))
        {
            return;
        }
        GBatteryManager batteryManager = briroto.getBatteryManager();
        if ((null == batteryManager) || batteryManager.isBatteryOk() || !isSharing(briroto))
        {
            return;
        }

        _lowBatteryDialog = DialogLowBattery.newInstance(this);
        G.get().getWindowManager().pushDialog(_lowBatteryDialog);
    }

    /**
     * Keeps sharing although the battery is low, until it is good again. The low-battery dialog
     * calls it from its only button, which closes it.
     */
    public void resumeBattery()
    {
        _lowBatteryDialog = null;
        GBrirotoPrivate briroto = _briroto;
        if (null != briroto)
        {
            GBatteryManagerPrivate batteryManager = Helpers.tryCast(briroto.getBatteryManager(), GBatteryManagerPrivate.class);
            if (null != batteryManager)
            {
                batteryManager.setBatteryForce();
            }
        }
    }

    private static boolean isSharing(GBrirotoPrivate briroto)
    {
        for (GTicket ticket : Helpers.emptyIfNull(briroto.getHistoryManager().getTickets()))
        {
            if (ticket.isActive())
            {
                return true;
            }
        }
        return false;
    }
}
