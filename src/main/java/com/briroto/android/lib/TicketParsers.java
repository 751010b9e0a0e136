/*
 * Builds a ticket and its invites from a streamed JSON ticket response, using handlers that share
 * one handler stack. TicketParser handles the top-level ticket object. It pushes PropertiesParser
 * for the "properties" key and InvitesParser for the "invites" key, and each nested handler pops
 * itself when its section closes. InvitesParser fills a vector owned by TicketParser. TicketParser
 * attaches those invites to the ticket only when its own object closes at indent 1. A "reply"
 * object inside an invite is handed to ReplyParsers.ReplyParser with a fresh request ticket, which
 * is attached to the invite when that invite's object closes.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

class TicketParsers
{
    /**
     * Reads the property's time, partner id and name from the inherited fields _propertyTime,
     * _partnerId and _propertyName, so parseProperty depends on those fields holding the current
     * property's values when it is called.
     */
    private static class PropertiesParser extends InviteTicketParser.PropertiesParser
    {
        public PropertiesParser(GJsonHandlerStack handlerStack, GTicketPrivate ticket)
        {
            _handlerStack = handlerStack;
            _ticket = ticket;
        }

        @Override
        public void parseProperty(GPrimitive propertyValue)
        {
            // Null values and values whose type code is 64 are neither stored as a raw data row
            // nor applied to the ticket.
            if (propertyValue == null || 64 == propertyValue.type())
            {
                // Don't cache anything for this case at the moment.
                return;
            }

            // Every other property is stored as a raw row before the name dispatch below, so
            // properties from partners or with unknown names are still kept on the ticket.
            _ticket.setPropertyData(new DataRow(_propertyTime, _partnerId, _propertyName, propertyValue));

            // Only properties with partner id 0 update typed ticket fields; a "message" sent under
            // any other partner id ends up only in the data row.
            if (0L == _partnerId)
            {
                // Only handle the properties we understand.
                if (_propertyName.equals("message"))
                {
                    _ticket.setMessage(propertyValue.getString());
                }
                else if (_propertyName.equals("destination"))
                {
                    // The destination value is an object whose "lat", "lng" and "name" sub-keys
                    // are read into a Place.
                    double lat = propertyValue.getDouble(Helpers.staticString("lat"));
                    double lng = propertyValue.getDouble(Helpers.staticString("lng"));
                    String name = propertyValue.getString(Helpers.staticString("name"));
                    GPlace destination = new Place(lat, lng, name);
                    _ticket.setDestination(destination);
                }
                else if (_propertyName.equals("app"))
                {
                    String id = propertyValue.getString(Helpers.staticString("id"));
                    String name = propertyValue.getString(Helpers.staticString("name"));
                    String url = propertyValue.getString(Helpers.staticString("icon"));
                    _ticket.setOwner(new AppProfile(id, name, url));
                }
                else if (_propertyName.equals("travel_mode"))
                {
                    // The "type" string is converted to a mode number by TravelMode.parseMode, and
                    // the "settings" sub-object is passed through as is.
                    int mode = TravelMode.parseMode(propertyValue.getString(Helpers.staticString("type")));
                    GPrimitive settings = propertyValue.get(Helpers.staticString("settings"));
                    _ticket.setTravelMode(new TravelMode(mode, settings));
                }
                else if (_propertyName.equals("eta"))
                {
                    long eta = propertyValue.getLong(Helpers.staticString("eta"));
                    long etaTs = propertyValue.getLong(Helpers.staticString("eta_ts"));
                    // setEta takes the timestamp first and the eta second, the reverse of the
                    // order the two keys are read in.
                    _ticket.setEta(etaTs, eta);
                }
                else if (_propertyName.equals("completed"))
                {
                    // The value's contents are ignored: any non-null value whose type is not 64
                    // marks the ticket completed, and the same holds for "visibility" below.
                    _ticket.setCompleted();
                }
                else if (_propertyName.equals("visibility"))
                {
                    _ticket.visibilityChanged();
                }
            }
        }

        /**
         * This is the ticket being filled, shared with the TicketParser that pushed this handler.
         */
        private GTicketPrivate _ticket;
    }

    /**
     * Handles the "invites" object. It builds one invite for each child object at indent 3 and
     * appends it to the caller's vector when that child closes.
     */
    private static class InvitesParser extends ApiEndpointHandler
    {
        public InvitesParser(GJsonHandlerStack handlerStack, GVector<GInvitePrivate> invites)
        {
            _handlerStack = handlerStack;
            _invites = invites;
        }

        /**
         * An object at indent 3 starts a new invite. Any other object opened under the key "reply"
         * gets a new request ticket and a ReplyParser pushed on top of this handler. The reply
         * branch relies on _jsonKey still holding the key the object was opened under.
         */
        @Override
        public boolean startObject(int indent)
        {
            // "invites":{
            //   "915536":{           <- indent level 3
            //     "reply":null,
            //     "id":"t.briroto.com/915536",
            //     "url":"\/t\/913389",
            //     "type":"sms",
            //     "subtype":null,
            //     "name":null,
            //     "address":null,
            //     "status":"viewed",
            //     "created":1425968068,
            //     "last_view":1425968783,
            //     "last_msg":null,
            //     "last_msg_err":null,
            //     "to_code":"series_c",
            //     "viewers":1,
            //     "viewing":0
            //   }
            // }
            if (3 == indent)
            {
                // Create invite object.
                _invite = new Invite();
            }
            else if (_jsonKey.equals("reply"))
            {
                // Create request ticket.
                _requestTicket = new Ticket(false);

                // Push new handler for parsing reply ticket.
                _handlerStack.pushHandler(new ReplyParsers.ReplyParser(_handlerStack, _requestTicket), 1);
            }
            return true;
        }

        @Override
        public boolean endObject(int indent)
        {
            // Indent 1 is the close of the whole "invites" object; indent 3 is the close of one
            // invite.
            switch (indent)
            {
            case 1:
                // End of "invites" section - pop handler.
                _handlerStack.popHandler();
                break;
            case 3:
                // Make sure we set request ticket (if we have one).
                if (null != _requestTicket)
                {
                    _invite.setRequestTicket(_requestTicket);
                    // Clearing the pending ticket keeps one invite's reply from being attached to
                    // the next invite.
                    _requestTicket = null;
                }

                // Add invite to the parsed list.
                _invites.addElement(_invite);
                // The invite is reset so that a key arriving before the next indent-3 object
                // cannot modify one that is already stored.
                _invite = null;
                break;
            }
            return true;
        }

        @Override
        public boolean primitive(int indent, GJsonPrimitive value)
        {
            // Keys at indent 3 belong to the invite itself, while keys at indent 4 come from an
            // object nested one level inside the invite.
            switch (indent)
            {
            case 3:
                if (_jsonKey.equals("id"))
                {
                    // The "id" value is passed through TicketCode.cleanupInviteCode before it
                    // becomes the invite code. Strings kept on the invite are taken with
                    // ownString, while status and type, which are only converted to enums, use
                    // getString.
                    String code = value.ownString(true);
                    _invite.setCode(TicketCode.cleanupInviteCode(code));
                }
                else if (_jsonKey.equals("url"))
                {
                    _invite.setUrl(value.ownString(true));
                }
                else if (_jsonKey.equals("text"))
                {
                    _invite.setText(value.ownString(true));
                }
                else if (_jsonKey.equals("status"))
                {
                    String status = value.getString(true);
                    _invite.setState(Invite.stateStringToEnum(status));
                }
                else if (_jsonKey.equals("created"))
                {
                    _invite.setCreatedTime(value.getLong());
                }
                else if (_jsonKey.equals("last_view"))
                {
                    _invite.setLastViewTime(value.getLong());
                }
                else if (_jsonKey.equals("viewers"))
                {
                    // The long is narrowed to int, so counts above Integer.MAX_VALUE would wrap;
                    // the same applies to "viewing".
                    _invite.setViewers((int)value.getLong());
                }
                else if (_jsonKey.equals("viewing"))
                {
                    _invite.setViewing((int)value.getLong());
                }
                else if (_jsonKey.equals("visible"))
                {
                    // Only the exact value "all" sets visible to true. Any other value leaves the
                    // flag as it was, and nothing here ever sets it to false.
                    if (value.getString(true).equals("all"))
                    {
                         _invite.setVisible(true);
                    }
                }
                else if (_jsonKey.equals("reference"))
                {
                    _invite.setReference(value.ownString(true));
                }
                break;

            case 4:
                if (_jsonKey.equals("type"))
                {
                    String type = value.getString(true);
                    _invite.setType(Invite.typeStringToEnum(type));
                }
                else if (_jsonKey.equals("subtype"))
                {
                    _invite.setSubtype(value.ownString(false));
                }
                else if (_jsonKey.equals("name"))
                {
                    _invite.setName(value.ownString(false));
                }
                else if (_jsonKey.equals("address"))
                {
                    _invite.setAddress(value.ownString(false));
                }
                break;
            }
            return true;
        }

        /**
         * The vector is owned by TicketParser; _invite exists only between an indent-3 start and
         * end, and _requestTicket holds a reply ticket until its invite closes.
         */
        private GVector<GInvitePrivate> _invites;
        private GInvitePrivate _invite;
        private GTicketPrivate _requestTicket;
    };

    /**
     * Entry handler for one ticket object. After parsing, callers read the public _ticket and
     * _lastViewTime fields; TicketView, for example, reads _ticket after a successful response.
     */
    public static class TicketParser extends ApiEndpointHandler
    {
        public TicketParser(GJsonHandlerStack handlerStack)
        {
            _handlerStack = handlerStack;
            _ticket = new Ticket(false);
            _lastViewTime = 0L;
            _invites = new GVector<GInvitePrivate>();
        }

        @Override
        public boolean endObject(int indent)
        {
            // The creation time is consulted only when the view time does not beat the current
            // maximum. For example, starting at 0, an invite with created 100 and last_view 0
            // raises the maximum to 100. A next invite with last_view 200 raises it to 200. An
            // invite with last_view 150 and created 300 against a maximum of 100 yields 150,
            // because its creation time is never checked.
            if (1 == indent)
            {
                int cnt = _invites.size();
                for (int i = 0; i < cnt; i++)
                {
                    GInvitePrivate invite = _invites.elementAt(i);

                    // Track the latest view or creation time among the invites.
                    long lastViewTime = invite.getLastViewTime();
                    if (lastViewTime > _lastViewTime)
                    {
                        _lastViewTime = lastViewTime;
                    }
                    else
                    {
                        long createdTime = invite.getCreatedTime();
                        if (createdTime > _lastViewTime)
                        {
                            _lastViewTime = createdTime;
                        }
                    }

                    // Add to the ticket.
                    _ticket.addInviteCore(invite);
                }

                // The pop happens only after every invite has been added, so this parser's state
                // is complete once it leaves the stack.
                _handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean startPair(int indent, String key)
        {
            // The key is remembered so that primitive() knows which field the following value
            // belongs to.
            _jsonKey = key;
            if (1 == indent)
            {
                if (_jsonKey.equals("properties"))
                {
                    // The nested handlers receive this parser's _ticket and _invites, so their
                    // results land directly in this parser's state.
                    _handlerStack.pushHandler(new PropertiesParser(_handlerStack, _ticket), 0);
                }
                else if (_jsonKey.equals("invites"))
                {
                    _handlerStack.pushHandler(new InvitesParser(_handlerStack, _invites), 0);
                }
            }
            return true;
        }

        @Override
        public boolean primitive(int indent, GJsonPrimitive value)
        {
            if (1 == indent)
            {
                if (_jsonKey.equals("id"))
                {
                    _ticket.setId(value.ownString(true));
                }
                else if (_jsonKey.equals("sibling"))
                {
                    // The "sibling" key carries the inverse of "mine".
                    _ticket.setMine(!value.getBool());
                }
                else if (_jsonKey.equals("start_time"))
                {
                    _ticket.setStartTime(value.getLong());
                }
                else if (_jsonKey.equals("end_time"))
                {
                    // The end time goes through setExpireTime with the flag true, the same call
                    // TicketUpdate makes for a server-provided end time.
                    _ticket.setExpireTime(value.getLong(), true);
                }
            }
            return true;
        }

        /**
         * The invites vector is filled by InvitesParser and drained into _ticket only in
         * endObject.
         */
        private GVector<GInvitePrivate> _invites;
        public GTicketPrivate _ticket;
        public long _lastViewTime;
    };
}
