/*
 * Parses, as a streaming JSON handler, an array (context 1) of row objects (context 2) of the form
 * {"t":…, "pid":…, "n":…, "v":…}. A "v" pair pushes a PrimitiveJsonHandler that builds the value.
 * When the row object ends, applyValue turns the timestamp, partner id, key and value into a
 * DataRow and stores it in the TicketResponseHandler. For partner id 0 it also updates the ticket
 * or user field named by the key. When the context-1 array ends, this handler pops itself off the
 * stack.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

import unnamed.PrimitiveJsonHandler;

public class DataRowHandler extends BaseJsonHandler
{
    /**
     * These fields hold the current row. Only partnerId is reset per row, so a row without "t" or
     * "n" keeps the previous row's timestamp and key.
     */
    public long                    timestamp;
    public long                    partnerId;
    public String                  key;

    public PrimitiveJsonHandler    valueHandler;
    public TicketResponseHandler   ticketState;

    /**
     * This constructor leaves handlerStack and ticketState null, and startPair and applyValue use
     * both.
     */
    public DataRowHandler()
    {
    }

    /**
     * Parses one "data" or "properties" array of an invite view into the response handler's ticket
     * and user.
     */
    public DataRowHandler(GJsonHandlerStack stack, TicketResponseHandler state)
    {
        handlerStack = stack;
        ticketState = state;
    }

    @Override
    public final boolean primitive(int contextId, GJsonPrimitive primitive)
    {
        // Only pairs directly inside a row object are read here. The tokens of a "v" value go to
        // valueHandler instead.
        if (2 == contextId)
        {
            if (currentKey.equals("t"))
            {
                this.timestamp = primitive.getLong();
            }
            else if (currentKey.equals("pid"))
            {
                this.partnerId = primitive.getLong();
            }
            else if (currentKey.equals("n"))
            {
                this.key = primitive.ownString(true);
            }
        }

        return true;
    }

    @Override
    public final boolean startObject(int contextId)
    {
        if (2 == contextId)
        {
            // Resetting partnerId means a row without "pid" counts as partner 0 and updates the
            // ticket and user.
            this.partnerId = 0;
        }

        return true;
    }

    public void applyValue(GPrimitive value)
    {
        TicketResponseHandler   ticketState     = this.ticketState;

        // A row with no parsed "v" value is ignored.
        if (value != null)
        {
            boolean                         isProperty  = false;
            DataRow                         dr;
            GTicketPrivate                  ticket;
            GUserPrivate                   user;
            String                          str;

            dr      = new DataRow(timestamp,
                                  partnerId,
                                  key,
                                  value);
            // Type code 64 marks a property row. It is only stored in _propertyRows and may set a
            // flag. Any other row goes to _dataRows and to setPropertyData.
            isProperty = (64 == value.type());

            if (isProperty)
            {
                ticketState._propertyRows.addElement(dr);
            }
            else
            {
                ticketState._dataRows.addElement(dr);
                ticketState._ticket.setPropertyData(dr);
            }

            // Rows from other partners are only recorded and never change ticket or user fields.
            if (0 == partnerId)
            {
                // key must have been set by an "n" pair in this row or an earlier one, because
                // equals is called on it.
                str = this.key;

                if (isProperty)
                {
                    // Each listed key sets one flag; for example, key "destination" sets
                    // _hasRecipients. Unlisted keys set nothing.
                    if (str.equals("message"))
                    {
                        ticketState._hasLocation = true;
                    }
                    else if (this.key.equals("destination"))
                    {
                        ticketState._hasRecipients = true;
                    }
                    else if (this.key.equals("app"))
                    {
                        ticketState._hasData = true;
                    }
                    else if (this.key.equals("eta"))
                    {
                        ticketState._hasProperties = true;
                    }
                    else if (this.key.equals("route"))
                    {
                        ticketState._hasFlagK = true;
                    }
                    else if (this.key.equals("travel_mode"))
                    {
                        ticketState._hasFlagL = true;
                    }
                }
                else
                {
                    if (str.equals("end_time"))
                    {
                        // For a data row, the value itself is the end time in a long.
                        ticketState._ticket.setExpireTime(value.getLong(), true);
                    }
                    else if (this.key.equals("message"))
                    {
                        ticketState._ticket.setMessage(value.getString());
                    }
                    else if (this.key.equals("destination"))
                    {
                        double                      lat;
                        double                      lng;
                        String                      name;
                        PlaceImpl                   place;

                        // The destination value is an object with "lat", "lng" and "name" entries.
                        lat         = value.getDouble(Helpers.staticString("lat"));
                        lng         = value.getDouble(Helpers.staticString("lng"));
                        name        = value.getString(Helpers.staticString("name"));

                        place       = new PlaceImpl(lat, lng, name);
                        ticketState._ticket.setDestination(place);
                    }
                    else if (this.key.equals("app"))
                    {
                        String id;
                        String name;
                        String icon;

                        id      = value.getString(Helpers.staticString("id"));
                        name    = value.getString(Helpers.staticString("name"));
                        icon    = value.getString(Helpers.staticString("icon"));

                        // The icon string becomes the URL of the profile's CachedImage.
                        ticketState._ticket.setOwner(new AppProfileImpl(id, name, icon));
                    }
                    else if (this.key.equals("eta"))
                    {
                        long        eta;
                        long        eta_ts;
                        String      type;

                        // For example, eta_ts 0 with a row timestamp of 1000 calls setEta(1000,
                        // eta). A non-zero eta_ts is passed unchanged.
                        eta         = value.getLong(Helpers.staticString("eta"));
                        eta_ts      = value.getLong(Helpers.staticString("eta_ts"));
                        type        = value.getString(Helpers.staticString("type"));

                        // without an ETA timestamp the row timestamp is used
                        ticketState._ticket.setEta(((eta_ts == 0) ? timestamp : eta_ts), eta);
                        ticketState._ticket.setEtaType(type);
                    }
                    else if (this.key.equals("route"))
                    {
                        int                         source;
                        int                         distance;
                        String                      tokens;
                        GTrackPrivate              track;

                        // src and distance are narrowed to int. A null decoded track skips
                        // setSource and setDistance but is still passed to setRoute.
                        source      = (int)value.getLong(Helpers.staticString("src"));
                        distance    = (int)value.getLong(Helpers.staticString("distance"));
                        tokens      = value.getString(Helpers.staticString("points"));
                        track       = (GTrackPrivate)TrackCodec.decodeTrack(tokens);

                        if (null != track)
                        {
                            track.setSource(source);
                            track.setDistance(distance);
                        }

                        ticketState._ticket.setRoute(track);
                    }
                    else if (this.key.equals("travel_mode"))
                    {
                        String                      type;
                        int                         typeEnum;
                        GPrimitive                 settings;

                        // The type string is parsed into a mode value, and the "settings"
                        // sub-value is passed on as it is.
                        type        = value.getString(Helpers.staticString("type"));
                        typeEnum    = TravelMode.parseMode(type);
                        settings    = value.get(Helpers.staticString("settings"));

                        ticketState._ticket.setTravelMode(new TravelMode(typeEnum, settings));
                    }
                    else if (this.key.equals("start_time"))
                    {
                        ticket = ticketState._ticket;
                        ticket.setStartTime(value.getLong());
                    }
                    else if (this.key.equals("completed"))
                    {
                        ticket = ticketState._ticket;
                        // The ticket is marked completed whatever the row's value is.
                        ticket.setCompleted();
                    }
                    else if (this.key.equals("name"))
                    {
                        // The "name", "avatar" and "owner" keys update the user, not the ticket.
                        user = ticketState._user;
                        user.setNicknameCore(value.getString());
                    }
                    else if (this.key.equals("avatar"))
                    {
                        user = ticketState._user;
                        ((GImagePrivate)user.getAvatar()).setUrl(value.getString());
                    }
                    else if (this.key.equals("owner"))
                    {
                        user = ticketState._user;
                        user.setId(value.getString());
                    }
                }
            }
        }
    }

    @Override
    public final boolean startPair(int contextId, String name)
    {
        // currentKey is recorded for every pair, so primitive knows which key its value belongs
        // to.
        currentKey = name;

        if ((2 == contextId) &&
            name.equals("v"))
        {
            // The value is applied only at endObject, so "v" may come before or after "t", "pid"
            // and "n" in a row.
            valueHandler    = new PrimitiveJsonHandler(handlerStack, contextId);
            handlerStack.pushHandler(valueHandler);
        }

        return true;
    }

    @Override
    public final boolean endObject(int contextId)
    {
        if (2 == contextId)
        {
            if (null != valueHandler)
            {
                // valueHandler is cleared so that a following row without "v" does not apply this
                // value again.
                applyValue(valueHandler.root);
                valueHandler = null;
            }
        }

        return true;
    }

    @Override
    public final boolean endArray(int contextId)
    {
        if (1 == contextId)
        {
            // Popping when the rows array closes returns control to the handler below this one on
            // the stack.
            handlerStack.popHandler();
        }

        return true;
    }
}
