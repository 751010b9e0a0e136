/*
 * Parses one invite-ticket JSON object as a handler on a GJsonHandlerStack and gathers the results
 * into public fields: a ticket diff, a user, a reference, an optional reply ticket, property rows,
 * cleared flags and invites to remove. The outer parser reads only "next" and "reference" itself.
 * It hands arrays to nested handlers: PropertiesParser for "properties" or "data", InvitesParser
 * for "recipients" and LocationParser for "location". It hands a "reply" object to
 * ReplyParsers.ReplyParser. Each nested handler writes straight into this parser's public fields
 * and pops itself when its array ends. startPair must have stored the key before the next callback
 * reads it, and callers read the fields once this handler has popped itself.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * The public fields below are the parse result; they fill in gradually as nested handlers report
 * back, so they are complete only after endObject at this handler's own depth pops it.
 */
class InviteTicketParser extends JsonHandlerBasic
{
    /**
     * indent is the depth of the object this handler owns; endObject compares against it to know
     * when to pop. The collections are created here so callers can iterate them even when the
     * matching arrays never appear.
     */
    public InviteTicketParser(GJsonHandlerStack handlerStack, int indent)
    {
        // Store handler info.
        _handlerStack = handlerStack;
        _indent = indent;

        // Create user and ticket diff for invite ticket.
        _user = new User();
        // Every nested parser applies its field updates to this one diff ticket, so they all share
        // one object rather than each building their own.
        _ticketDiff = new Ticket(true);

        // Initialize snapshot parameter.
        _snapshot = false;

        // Initialize cleared values.
        _messageCleared = false;
        // The cleared flags only ever go from false to true, in PropertiesParser.parseProperty,
        // for cleared rows whose partner id is 0.
        _destinationCleared = false;
        _ownerCleared = false;
        _etaCleared = false;
        _routeCleared = false;
        _travelModeCleared = false;

        // Initialize our collections.
        _properties = new GVector<GDataRow>();
        _propertiesCleared = new GVector<GDataRow>();
        _invitesToRemove = new GVector<GInvite>();
    }

    /**
     * Only the most recent key is kept, at any depth; nested handlers keep their own keys while
     * they are on top of the stack.
     */
    @Override
    public boolean startPair(int indent, String key)
    {
        // Save field.
        _jsonKey = key;

        // And we're done.
        return true;
    }

    /**
     * Only depth-2 primitives are examined; keys or depths not listed here are ignored.
     */
    @Override
    public boolean primitive(int indent, GJsonPrimitive value)
    {
        // Check our level.
        switch (indent)
        {
            // Depth 2 holds the top-level scalars of the ticket; "next" goes straight onto the
            // diff, while "reference" is kept aside in _reference and not set on the ticket.
            case 2:
            {
                // Check the key for ticket next and reference info.
                if (_jsonKey.equals("next"))
                {
                    _ticketDiff.setNext(value.getLong());
                }
                else if (_jsonKey.equals("reference"))
                {
                    // Just save off the reference.
                    _reference = value.ownString(true);
                }
                break;
            }
        }

        // We're done.
        return true;
    }

    /**
     * Only a depth-3 object under "reply" is acted on; other objects are passed over because their
     * contents arrive through nested handlers or primitive.
     */
    @Override
    public boolean startObject(int indent)
    {
        // Check our level.
        if (3 == indent)
        {
            // Should we parse out a reply ticket?
            if (_jsonKey.equals("reply"))
            {
                // Yes. Create the reply ticket and reply parser.
                _replyTicket = new Ticket(false);
                // A fresh reply ticket is made each time, so a second "reply" object replaces the
                // first in _replyTicket.
                ReplyParsers.ReplyParser parser = new ReplyParsers.ReplyParser(_handlerStack, _replyTicket);
                _handlerStack.pushHandler(parser, 1);
            }
        }

        // We're done.
        return true;
    }

    /**
     * Dispatches depth-3 arrays to the nested handler for their key; an array under any other key
     * is not handed off, and its primitives reach this handler's primitive, which acts only at
     * depth 2.
     */
    @Override
    public boolean startArray(int indent)
    {
        // Check our level.
        if (3 == indent)
        {
            // Check the key to see if it has properties or data info, otherwise pick it off here.
            boolean hasProperties = _jsonKey.equals("properties");
            // "properties" and "data" are parsed identically; the only difference is _snapshot,
            // which is overwritten on each such array, so the last one seen decides it. For
            // example, a "data" array sets _snapshot to false.
            if (hasProperties || _jsonKey.equals("data"))
            {
                // A properties array marks a snapshot.
                _snapshot = hasProperties;

                // Create our partial data parser and start handling it.
                PropertiesParser parser = new PropertiesParser(_handlerStack, Helpers.wrapThis(this));
                // PropertiesParser keeps no indent of its own and tests the fixed depths 1 and 2
                // in its callbacks, unlike the other two nested parsers, which are pushed with a
                // single argument.
                _handlerStack.pushHandler(parser, 1);
            }
            else if (_jsonKey.equals("recipients"))
            {
                // The array's own depth is passed so InvitesParser's endArray can pop at exactly
                // this array's close.
                InvitesParser parser = new InvitesParser(_handlerStack, indent, Helpers.wrapThis(this));
                _handlerStack.pushHandler(parser);
            }
            else if (_jsonKey.equals("location"))
            {
                LocationParser parser = new LocationParser(_handlerStack, indent, Helpers.wrapThis(this));
                _handlerStack.pushHandler(parser);
            }
        }

        // We're done.
        return true;
    }

    /**
     * Nested handlers pop themselves, so only the close of this handler's own object depth pops
     * it.
     */
    @Override
    public boolean endObject(int indent)
    {
        // Check our level.
        if (indent == _indent)
        {
            // Our object has been parsed pop ourselves off and parse next item.
            _handlerStack.popHandler();
        }

        // We're done.
        return true;
    }

    // Nested classes.
    private static class InvitesParser extends JsonHandlerBasic
    {
        /**
         * Writes through inviteParser into the outer parser's _ticketDiff and _invitesToRemove.
         */
        public InvitesParser(GJsonHandlerStack handlerStack, int indent, InviteTicketParser inviteParser)
        {
            // Store handler info.
            _handlerStack = handlerStack;
            _indent = indent;
            _inviteParser = inviteParser;
        }

        /**
         * Each depth-4 object is one recipient; a new Invite is made per object, and _add restarts
         * at false so a recipient without a "type" key counts as a removal.
         */
        @Override
        public boolean startObject(int indent)
        {
            // Check our level.
            if (4 == indent)
            {
                // Create our invite object and reset add state.
                _invite = new Invite();
                _add = false;
            }

            // We're done.
            return true;
        }

        /**
         * Routes the finished invite by _add. For example, {"id":7} ends in _invitesToRemove,
         * while {"id":7,"type":...} is added to the diff with addInviteCore.
         */
        @Override
        public boolean endObject(int indent)
        {
            // Check if we finished parsing an invite.
            if (4 == indent)
            {
                // Check if we're adding or removing the invite.
                if (_add)
                {
                    // Add the parsed invite.
                    _inviteParser._ticketDiff.addInviteCore(_invite);
                }
                else
                {
                    // Remove the parsed invite.
                    _inviteParser._invitesToRemove.addElement(_invite);
                }

                // Clear the current invite reference.
                _invite = null;
            }

            // We're done.
            return true;
        }

        /**
         * Fields are set on the Invite made by startObject, so the keys must sit inside a depth-4
         * object.
         */
        @Override
        public boolean primitive(int indent, GJsonPrimitive value)
        {
            // Check our level.
            if (4 == indent)
            {
                // Check what property we're setting
                if (_jsonKey.equals("id"))
                {
                    // The id arrives as a number and becomes the invite code.
                    long code = value.getLong();
                    // The numeric id is stored as the invite's string code via Helpers.toString.
                    _invite.setCode(Helpers.toString(code));
                }
                else if (_jsonKey.equals("type"))
                {
                    String typeString = value.getString(true);
                    int type = Invite.typeStringToEnum(typeString);
                    _invite.setType(type);
                    // Seeing "type" is what marks the invite for adding, whatever the type string
                    // maps to.
                    _add = true;
                }
                else if (_jsonKey.equals("subtype"))
                {
                    String subtype = value.ownString(false);
                    _invite.setSubtype(subtype);
                }
                else if (_jsonKey.equals("name"))
                {
                    String name = value.ownString(false);
                    _invite.setName(name);
                }
                else if (_jsonKey.equals("address"))
                {
                    String address = value.ownString(false);
                    _invite.setAddress(address);
                }
            }

            // We're done.
            return true;
        }

        /**
         * Pops at the stored depth of the "recipients" array, handing control back to
         * InviteTicketParser.
         */
        @Override
        public boolean endArray(int indent)
        {
            // Check our level.
            if (_indent == indent)
            {
                // Our object has been parsed pop ourselves off and parse next item.
                _handlerStack.popHandler();
            }

            // We're done.
            return true;
        }

        /**
         * Holds the key for the depth-4 checks in primitive.
         */
        @Override
        public boolean startPair(int indent, String key)
        {
            // Save field.
            _jsonKey = key;

            // And we're done.
            return true;
        }

        // Members.
        private GJsonHandlerStack _handlerStack;
        private int _indent;
        private String _jsonKey;
        private InviteTicketParser _inviteParser;
        private GInvitePrivate _invite;
        private boolean _add;
    }

    /**
     * Turns each row of a properties array, with fields t (time), pid (partner id), n (name) and v
     * (value), into a DataRow, and applies standard rows to the outer parser's ticket diff and
     * user.
     */
    public static class PropertiesParser extends ApiEndpointHandler
    {
        /**
         * Sets nothing; parseProperty writes through _inviteParser, so it must only run after the
         * two-argument constructor has set it.
         */
        public PropertiesParser()
        {
        }

        public PropertiesParser(GJsonHandlerStack handlerStack, InviteTicketParser inviteParser)
        {
            // Save off parser elements used during handling.
            _handlerStack = handlerStack;
            _inviteParser = inviteParser;
        }

        /**
         * Uses _propertyTime, _partnerId and _propertyName as left by primitive for the current
         * row; a null value adds nothing and sets no flag.
         */
        public void parseProperty(GPrimitive propertyValue)
        {
            // Add the data if it's not the invalid type.
            if (null != propertyValue)
            {
                // Create the data object.
                GDataRow dataRow = new DataRow(_propertyTime, _partnerId, _propertyName, propertyValue);

                // Figure out if the property was cleared or not.
                boolean cleared = (64 == propertyValue.type());
                // A value whose type() is 64 counts as cleared; cleared rows go only to
                // _propertiesCleared and never to the diff, while other rows go to _properties and
                // to setPropertyData. Rows with a nonzero partner id stop after this, since only
                // partner id 0 is matched against the standard names below.
                if (cleared)
                {
                    // Save cleared properties.
                    _inviteParser._propertiesCleared.addElement(dataRow);
                }
                else
                {
                    // Save normal properties.
                    _inviteParser._properties.addElement(dataRow);
                    // Only non-cleared rows update the diff's property data.
                    _inviteParser._ticketDiff.setPropertyData(dataRow);
                }

                // Check if it's an update to a standard property.
                if (0 == _partnerId)
                {
                    // Check if it was cleared.
                    if (cleared)
                    {
                        // Handle cleared properties.
                        if (_propertyName.equals("message"))
                        {
                            // Cleared standard names only raise a flag; a cleared name not listed
                            // here changes nothing beyond the row already saved.
                            _inviteParser._messageCleared = true;
                        }
                        else if (_propertyName.equals("destination"))
                        {
                            _inviteParser._destinationCleared = true;
                        }
                        else if (_propertyName.equals("app"))
                        {
                            // A cleared "app" property maps to _ownerCleared, matching the "app"
                            // branch below that sets the owner.
                            _inviteParser._ownerCleared = true;
                        }
                        else if (_propertyName.equals("eta"))
                        {
                            _inviteParser._etaCleared = true;
                        }
                        else if (_propertyName.equals("route"))
                        {
                            _inviteParser._routeCleared = true;
                        }
                        else if (_propertyName.equals("travel_mode"))
                        {
                            _inviteParser._travelModeCleared = true;
                        }
                    }
                    else
                    {
                        // Handle expected properties.
                        if (_propertyName.equals("end_time"))
                        {
                            // end_time is a plain number; the true flag is passed through
                            // unchanged.
                            _inviteParser._ticketDiff.setExpireTime(propertyValue.getLong(), true);
                        }
                        else if (_propertyName.equals("message"))
                        {
                            _inviteParser._ticketDiff.setMessage(propertyValue.getString());
                        }
                        else if (_propertyName.equals("destination"))
                        {
                            // The destination value is an object; lat, lng and name are read from
                            // its members to build the Place.
                            double lat = propertyValue.getDouble(Helpers.staticString("lat"));
                            double lng = propertyValue.getDouble(Helpers.staticString("lng"));
                            String name = propertyValue.getString(Helpers.staticString("name"));
                            GPlace destination = new Place(lat, lng, name);
                            _inviteParser._ticketDiff.setDestination(destination);
                        }
                        else if (_propertyName.equals("app"))
                        {
                            // The "app" object becomes the ticket owner, with its "icon" member
                            // used as the profile's url.
                            String id = propertyValue.getString(Helpers.staticString("id"));
                            String name = propertyValue.getString(Helpers.staticString("name"));
                            String url = propertyValue.getString(Helpers.staticString("icon"));
                            AppProfile owner = new AppProfile(id, name, url);
                            _inviteParser._ticketDiff.setOwner(owner);
                        }
                        else if (_propertyName.equals("eta"))
                        {
                            // If eta_ts reads as 0, the row's own time stands in. For example, eta
                            // 600, eta_ts 0 and t 1000 call setEta(1000, 600).
                            long eta = propertyValue.getLong(Helpers.staticString("eta"));
                            long etaTs = propertyValue.getLong(Helpers.staticString("eta_ts"));
                            if (0 == etaTs)
                            {
                                etaTs = _propertyTime;
                            }
                            _inviteParser._ticketDiff.setEta(etaTs, eta);
                        }
                        else if (_propertyName.equals("route"))
                        {
                            // The route's "points" string is deserialized into a track, and source
                            // and distance are applied only when that yields a track.
                            int routeSource = (int)propertyValue.getLong(Helpers.staticString("src"));
                            int routeDistance = (int)propertyValue.getLong(Helpers.staticString("distance"));
                            String route = propertyValue.getString(Helpers.staticString("points"));
                            GTrackPrivate track = (GTrackPrivate)DirectionsFormatter.deserialize(route);
                            if (null != track)
                            {
                                track.setSource(routeSource);
                                track.setDistance(routeDistance);
                            }
                            // setRoute is called even when deserialization returned null, so the
                            // diff then receives a null route.
                            _inviteParser._ticketDiff.setRoute(track);
                        }
                        else if (_propertyName.equals("travel_mode"))
                        {
                            // The "type" string becomes a mode number, and the raw "settings"
                            // value is kept as is inside TravelMode.
                            String type = propertyValue.getString(Helpers.staticString("type"));
                            int travelMode = TravelMode.parseMode(type);
                            GPrimitive settings = propertyValue.get(Helpers.staticString("settings"));
                            _inviteParser._ticketDiff.setTravelMode(new TravelMode(travelMode, settings));
                        }
                        else if (_propertyName.equals("start_time"))
                        {
                            _inviteParser._ticketDiff.setStartTime(propertyValue.getLong());
                        }
                        else if (_propertyName.equals("completed"))
                        {
                            // The row's value is not read; the presence of a non-cleared
                            // "completed" row is enough to mark the ticket completed.
                            _inviteParser._ticketDiff.setCompleted();
                        }
                        else if (_propertyName.equals("name"))
                        {
                            // name, avatar and owner update the outer parser's user, not the
                            // ticket diff.
                            _inviteParser._user.setNicknameCore(propertyValue.getString());
                        }
                        else if (_propertyName.equals("avatar"))
                        {
                            GImagePrivate avatar = (GImagePrivate) _inviteParser._user.getAvatar();
                            avatar.setUrl(propertyValue.getString());
                        }
                        else if (_propertyName.equals("owner"))
                        {
                            String id = propertyValue.getString();
                            _inviteParser._user.setId(id);
                        }
                    }
                }
            }
        }

        /**
         * A depth-2 "v" key pushes a Deserializer to capture the value subtree; endObject later
         * takes its root as the property value.
         */
        @Override
        public boolean startPair(int indent, String key)
        {
            // Save field.
            _jsonKey = key;

            // Check if we're about to start a value.
            if (2 == indent && _jsonKey.equals("v"))
            {
                // Yes. Create the value serializer.
                _valueSerializer = new JsonSerializer.Deserializer(_handlerStack, indent);
                _handlerStack.pushHandler(_valueSerializer);
            }

            // And we're done.
            return true;
        }

        /**
         * Only _partnerId is reset per row, so a row without "pid" is standard; _propertyTime and
         * _propertyName keep the previous row's values until overwritten.
         */
        @Override
        public boolean startObject(int indent)
        {
            // Check our level.
            if (2 == indent)
            {
                // Initialize partner id.
                _partnerId = 0;
            }

            // We're done.
            return true;
        }

        /**
         * Only rows that had a "v" key produce a property; clearing _valueSerializer afterwards
         * stops a later row without "v" from reusing this value.
         */
        @Override
        public boolean endObject(int indent)
        {
            // Check our level.
            if (2 == indent)
            {
                // Check if it was a value object.
                if (null != _valueSerializer)
                {
                    // Parse the property.
                    GPrimitive propertyValue = _valueSerializer.getRoot();
                    parseProperty(propertyValue);

                    // Clear value serializer.
                    _valueSerializer = null;
                }
            }

            // We're done.
            return true;
        }

        /**
         * Collects the scalar fields of the current row for parseProperty.
         */
        @Override
        public boolean primitive(int indent, GJsonPrimitive value)
        {
            // Check our level.
            if (2 == indent)
            {
                // Check the key for ticket data info.
                if (_jsonKey.equals("t"))
                {
                    // Save time.
                    _propertyTime = value.getLong();
                }
                else if (_jsonKey.equals("pid"))
                {
                    // Save partner id.
                    _partnerId = value.getLong();
                }
                else if (_jsonKey.equals("n"))
                {
                    // Save name.
                    _propertyName = value.ownString(true);
                }
            }

            // We're done.
            return true;
        }

        /**
         * Depth 1 is the close of the properties array itself, after which control returns to
         * InviteTicketParser.
         */
        @Override
        public boolean endArray(int indent)
        {
            // Check our level.
            if (1 == indent)
            {
                // Done processing top-level nodes, pop off the handler.
                _handlerStack.popHandler();
            }

            // We're done.
            return true;
        }

        // Members.
        private InviteTicketParser _inviteParser;
        /**
         * Protected so that subclasses can read the current row's name, time and partner id.
         */
        protected String _propertyName;
        protected long _propertyTime;
        protected long _partnerId;
        private JsonSerializer.Deserializer _valueSerializer;
    }

    /**
     * Decodes a "location" array whose inner arrays each hold up to eight integers, stored as
     * per-column deltas from the previous point, and appends each point to the diff's track.
     */
    private static class LocationParser extends JsonHandlerBasic
    {
        /**
         * Both arrays hold eight columns, one per Location field.
         */
        public LocationParser(GJsonHandlerStack handlerStack, int indent, InviteTicketParser inviteParser)
        {
            // Initialize our location cache.
            _locationCurr = new long[8];
            _locationPrev = new long[8];

            // Store off some parsing specific information.
            _handlerStack = handlerStack;
            _indent = indent;
            _inviteParser = inviteParser;
            // Points are appended to the track the diff already holds, so they land on the ticket
            // without a separate set call.
            _track = (GTrackPrivate) _inviteParser._ticketDiff.getTrack();
            _fieldIndex = 0;

            // Reset the previous values used for delta decoding.
            for (int i  = 0;i < 8;++i)
            {
                // With every base at zero, the first point's values are taken as absolute.
                _locationPrev[i] = 0;
            }
        }

        @Override
        public boolean primitive(int indent, GJsonPrimitive value)
        {
            // We know which field we are based on our index.
            int type = value.getType();
            // A primitive of type 5 stores the sentinel 0x0FFFFFFF for this column and resets its
            // base to zero, so the next value in that column is read as absolute.
            if (5 == type)
            {
                _locationCurr[_fieldIndex] = 0x0FFFFFFF;
                _locationPrev[_fieldIndex] = 0;
                ++_fieldIndex;
            }
            else
            {
                // Delta decoding: for example, a base of 37000000 plus a value of 15 gives
                // 37000015, which also becomes the new base. Each inner array may hold at most
                // eight values, since a ninth would index past both arrays.
                long temp = _locationPrev[_fieldIndex] + value.getLong();
                _locationCurr[_fieldIndex] = temp;
                _locationPrev[_fieldIndex] = temp;
                ++_fieldIndex;
            }

            // We're good.
            return true;
        }

        @Override
        public boolean startArray(int indent)
        {
            // Resets the column index at every array start, including each inner point array.
            _fieldIndex = 0;
            return true;
        }

        @Override
        public boolean endArray(int indent)
        {
            // Check our level.
            if (4 == indent)
            {
                // Columns the point left out are filled with the sentinel; their bases in
                // _locationPrev stay as they were.
                for (;_fieldIndex < 8;++_fieldIndex)
                {
                    _locationCurr[_fieldIndex] = 0x0FFFFFFF;
                }
                // Column 0 is passed through raw; columns 1 and 2 are divided by 1000000, so
                // 37774929 gives 37.774929, and they are divided even when they hold the sentinel.
                // Column 3 is divided by 100, so 550 gives 5.5, and sentinel values in columns 3
                // to 7 become Float.NaN.
                Location location = new Location(_locationCurr[0], _locationCurr[1] / 1000000.0, _locationCurr[2] / 1000000.0,
                                                 (0x0FFFFFFF == _locationCurr[3]) ? Float.NaN : _locationCurr[3] / 100.0f,
                                                 (0x0FFFFFFF == _locationCurr[4]) ? Float.NaN : _locationCurr[4],
                                                 (0x0FFFFFFF == _locationCurr[5]) ? Float.NaN : _locationCurr[5],
                                                 (0x0FFFFFFF == _locationCurr[6]) ? Float.NaN : _locationCurr[6],
                                                 (0x0FFFFFFF == _locationCurr[7]) ? Float.NaN : _locationCurr[7]);
                // A point is built and added only at depth 4, the close of an inner array; the
                // outer array's close takes the pop branch instead.
                _track.addCore(location);
            }
            else if (_indent == indent)
            {
                // Our object has been parsed pop ourselves off and parse next item.
                _handlerStack.popHandler();
            }

            // We're done.
            return true;
        }

        // Members.
        private GJsonHandlerStack _handlerStack;
        private int _indent;
        private InviteTicketParser _inviteParser;
        private long[] _locationCurr;
        private long[] _locationPrev;
        private GTrackPrivate _track;
        private int _fieldIndex;
    }

    // Public members returned.
    public GUserPrivate _user;
    /**
     * Receives every field update from this parser and its nested parsers.
     */
    public GTicketPrivate _ticketDiff;
    /**
     * Holds the raw "reference" string; it is not applied to the ticket.
     */
    public String _reference;
    /**
     * True only when the last properties-style array seen was named "properties".
     */
    public boolean _snapshot;
    public boolean _messageCleared;
    public boolean _destinationCleared;
    public boolean _ownerCleared;
    public boolean _etaCleared;
    public boolean _routeCleared;
    public boolean _travelModeCleared;
    /**
     * Stays null unless a "reply" object was present.
     */
    public GTicketPrivate _replyTicket;
    public GVector<GDataRow> _properties;
    /**
     * Holds cleared rows only; they are never applied to _ticketDiff.
     */
    public GVector<GDataRow> _propertiesCleared;
    /**
     * Holds recipients that arrived without a "type" key.
     */
    public GVector<GInvite> _invitesToRemove;

    // Members.
    private GJsonHandlerStack _handlerStack;
    /**
     * Depth at which endObject pops this handler.
     */
    private int _indent;
    /**
     * Holds the last key seen, at any depth, for the checks in primitive, startObject and
     * startArray.
     */
    private String _jsonKey;
}
