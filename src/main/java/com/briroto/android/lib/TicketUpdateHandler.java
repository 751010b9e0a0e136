/*
 * Applies one keyed value from a ticket data row to m_ticket. Every value whose container is
 * non-null and not of type 64 is stored on the ticket as a DataRow with its timestamp, partner id
 * and key. When the partner id is 0, known keys are also turned into typed ticket fields such as
 * message, destination, owner app, travel mode, ETA, completion and visibility. Values with a
 * nonzero partner id, or with unknown keys, are only stored as raw data.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public final class TicketUpdateHandler extends DataRowHandler
{
    @Override
    public final void applyValue(GPrimitive container)
    {
        TicketImpl ticket = m_ticket;
        // A null container, or one of type 64, is skipped entirely and is not even stored.
        if (null != container && 64 != container.type())
        {
            DataRow data = new DataRow(this.timestamp, this.partnerId, this.key, container);
            ticket.setPropertyData(data);
            if (0L == this.partnerId)
            {
                if (this.key.equals("message"))
                {
                    ticket.setMessage(container.getString());
                    // Each recognised key returns after its update, so at most one typed field
                    // changes per call.
                    return;
                }
                if (this.key.equals("destination"))
                {
                    double lat = container.getDouble(Helpers.staticString("lat"));
                    double lng = container.getDouble(Helpers.staticString("lng"));
                    String name = container.getString(Helpers.staticString("name"));
                    PlaceImpl destination = new PlaceImpl(lat, lng, name);
                    ticket.setDestination(destination);
                    return;
                }
                if (this.key.equals("app"))
                {
                    String id = container.getString(Helpers.staticString("id"));
                    String name = container.getString(Helpers.staticString("name"));
                    String icon = container.getString(Helpers.staticString("icon"));
                    AppProfileImpl owner = new AppProfileImpl(id, name, icon);
                    ticket.setOwner(owner);
                    return;
                }
                if (this.key.equals("travel_mode"))
                {
                    // The mode name is parsed to an int by TravelMode.parseMode. The settings
                    // primitive is passed on as it is.
                    int type = TravelMode.parseMode(container.getString(Helpers.staticString("type")));
                    GPrimitive settings = container.get(Helpers.staticString("settings"));
                    TravelMode mode = new TravelMode(type, settings);
                    ticket.setTravelMode(mode);
                    return;
                }
                if (this.key.equals("eta"))
                {
                    // The eta field goes into arrivalTimestamp and eta_ts into arrivalTime. setEta
                    // receives them as (arrivalTime, arrivalTimestamp), so the eta_ts value comes
                    // first.
                    long arrivalTimestamp = container.getLong(Helpers.staticString("eta"));
                    long arrivalTime = container.getLong(Helpers.staticString("eta_ts"));
                    ticket.setEta(arrivalTime, arrivalTimestamp);
                    ticket.setEtaType(container.getString(Helpers.staticString("type")));
                    return;
                }
                if (this.key.equals("completed"))
                {
                    // completed and visibility only trigger the change on the ticket. Their values
                    // are not read beyond the DataRow stored above.
                    ticket.setCompleted();
                    return;
                }
                if (this.key.equals("visibility"))
                {
                    ticket.visibilityChanged();
                    return;
                }	
            }
        }
    }

    public TicketImpl m_ticket;
}
