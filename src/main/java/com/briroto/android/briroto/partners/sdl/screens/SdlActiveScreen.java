/*
 * Shared base for screens tied to an active ticket: it holds the ticket builder and two command
 * ids that subclasses assign, and after the global commands it handles return-to-main and
 * route-to. sendLocation passes the destination to the head unit's navigation. requiresLocation()
 * returns true, so the base show/hide start and stop location updates.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.SendLocation;
import com.smartdevicelink.proxy.rpc.enums.SystemCapabilityType;
import com.smartdevicelink.util.CorrelationIdGenerator;

public class SdlActiveScreen extends SdlBaseScreen
{
    protected int rootCommandId;
    protected int routeToCommandId;
    protected TicketBuilder _ticketBuilder;

    /**
     * Reports whether the head unit supports navigation, which gates the navigate offers in
     * subclasses.
     */
    public boolean isNavAvailable()
    {
        return _sdlManager.getSystemCapabilityManager().isCapabilitySupported(SystemCapabilityType.NAVIGATION);
    }

    @Override
    public void onOnCommand(OnCommand response)
    {
        super.onOnCommand(response);

        int cmdID = response.getCmdID();

        // Checked after the base class, so the global ids 0-4 are handled first.
        if (cmdID == rootCommandId)
        {
            SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
        } else if (cmdID == routeToCommandId)
        {
            sendLocation();
        }
    }

    /**
     * Does nothing when there is no destination or the destination lacks a location; otherwise it
     * sends its coordinates and name in a SendLocation request.
     */
    public void sendLocation()
    {
        PlaceBuilder destination = _ticketBuilder._destination;

        if ((destination != null) && (destination.hasLocation()))
        {
            SendLocation nav = new SendLocation();
            nav.setLatitudeDegrees(destination._latitude);
            nav.setLongitudeDegrees(destination._longitude);
            nav.setLocationName(destination.getName());
            nav.setCorrelationID(CorrelationIdGenerator.generateId());
            sendRpcRequest(nav);
        }
    }

    @Override
    public boolean requiresLocation()
    {
        return true;
    }

    @Override
    public boolean isShowScreen()
    {
        return true;
    }
}
