package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public final class TicketUpdateHandler extends TicketUpdateHandler2
{
    @Override
    public final void applyValue(GPrimitive container)
    {
        TicketImpl ticket = m_ticket;
        // Null containers and containers of type 64 are skipped entirely, with no property data
        // stored.
        if (null != container && 64 != container.type())
        {
            DataPointImpl data = new DataPointImpl(m_timestamp, m_partnerId, m_key, container);
            // Every value is stored as property data before any key-specific handling, including
            // values from other partners.
            ticket.setPropertyData(data);
            // Only partner id 0 updates the ticket's built-in fields; other partners' values and
            // unknown keys are kept only as property data.
            if (0L == m_partnerId)
            {
                if (m_key.equals("message"))
                {
                    ticket.setMessage(container.getString());
                    return;
                }
                if (m_key.equals("destination"))
                {
                    double lat = container.getDouble(Helpers.staticString("lat"));
                    double lng = container.getDouble(Helpers.staticString("lng"));
                    String name = container.getString(Helpers.staticString("name"));
                    TicketDestinationImpl destination = new TicketDestinationImpl(lat, lng, name);
                    ticket.setDestination(destination);
                    return;
                }
                if (m_key.equals("app"))
                {
                    String id = container.getString(Helpers.staticString("id"));
                    String name = container.getString(Helpers.staticString("name"));
                    String icon = container.getString(Helpers.staticString("icon"));
                    TicketOwnerProfileImpl owner = new TicketOwnerProfileImpl(id, name, icon);
                    ticket.setOwner(owner);
                    return;
                }
                if (m_key.equals("travel_mode"))
                {
                    int type = TicketTravelModeImpl.parseMode(container.getString(Helpers.staticString("type")));
                    GPrimitive settings = container.get(Helpers.staticString("settings"));
                    TicketTravelModeImpl mode = new TicketTravelModeImpl(type, settings);
                    ticket.setTravelMode(mode);
                    return;
                }
                if (m_key.equals("eta"))
                {
                    // setEta receives eta_ts as its first argument and eta as its second.
                    long arrivalTimestamp = container.getLong(Helpers.staticString("eta"));
                    long arrivalTime = container.getLong(Helpers.staticString("eta_ts"));
                    ticket.setEta(arrivalTime, arrivalTimestamp);
                    ticket.setEtaType(container.getString(Helpers.staticString("type")));
                    return;
                }
                if (m_key.equals("completed"))
                {
                    // completed and visibility ignore the container's contents.
                    ticket.setCompleted();
                    return;
                }
                if (m_key.equals("visibility"))
                {
                    ticket.visibilityChanged();
                    return;
                }	
            }
        }
    }

    public TicketImpl m_ticket;
}
