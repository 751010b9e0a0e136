/*
 * Streams a reply's JSON into a ticket using three handlers on a shared GJsonHandlerStack.
 * ReplyParser takes the top-level object and writes its plain fields straight to the ticket. An
 * invites key pushes InvitesParser, which fills ReplyParser's own invite vector. A destination
 * object pushes DestinationParser, which sets the destination on ReplyParser's ticket. Each child
 * handler pops itself when its value closes, which hands events back to ReplyParser. ReplyParser
 * adds the collected invites to the ticket only when the top-level object ends.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

class ReplyParsers {
    //= Constructs =================================================================================

    private static class DestinationParser extends ApiEndpointHandler {
        public DestinationParser(GJsonHandlerStack stack, ReplyParser parser)
        {
            _handlerStack = stack;
            _replyParser = parser;
        }

        public boolean endObject(int depth)
        {
            switch (depth)
            {
            // The Place is built only when the destination object closes, and keys that never
            // appeared keep their defaults, so {"name":"Home","lat":1.5} yields Place(1.5, 0.0,
            // "Home").
            case 1:
                // Store off the newly parsed values.
                _replyParser._replyTicket.setDestination(new Place(_lat, _lng, _name));
                // Popping here returns the remaining pairs of the reply to ReplyParser.
                _handlerStack.popHandler();
                break;

            default:
                break;
            }

            return true;
        }

        public boolean primitive(int depth, GJsonPrimitive primitive)
        {
            switch (depth)
            {
            case 1:
                if (_jsonKey.equals("name"))
                {
                    _name = primitive.ownString(true);
                }
                else if (_jsonKey.equals("lat"))
                {
                    _lat = primitive.getDouble();
                }
                else if (_jsonKey.equals("lng"))
                {
                    _lng = primitive.getDouble();
                }
                break;
            }

            return true;
        }

        ReplyParser _replyParser;
        String _name;
        double _lat;
        double _lng;
    }

    private static class InvitesParser extends ApiEndpointHandler {
        public InvitesParser(GJsonHandlerStack stack, GVector<GInvitePrivate> invites)
        {
            _handlerStack = stack;
            _invites = invites;
        }

        public boolean startObject(int depth)
        {
            switch (depth)
            {
            case 3:
                // Each object at depth 3 is one invite, and the primitives that follow at that
                // depth fill it in.
                _invite = new Invite();
                break;
            }

            return true;
        }

        public boolean endObject(int depth)
        {
            switch (depth)
            {
            case 3:
                // The finished invite goes into the vector shared with ReplyParser, which adds it
                // to the ticket later.
                _invites.addElement(_invite);
                _invite = null;
                break;
            }

            return true;
        }

        public boolean endArray(int depth)
        {
            switch (depth)
            {
            case 2:
                // Closing the array at depth 2 ends the invites list and returns control to
                // ReplyParser.
                _handlerStack.popHandler();
                break;
            }

            return true;
        }

        public boolean primitive(int depth, GJsonPrimitive primitive)
        {
            switch (depth)
            {
            case 3:
                String type;
                if (_jsonKey.equals("type"))
                {
                    type = primitive.getString(true);
                    // Invite.typeStringToEnum maps the type string to its numeric form. Keys other
                    // than type, subtype, name and address are ignored.
                    _invite.setType(Invite.typeStringToEnum(type));
                }
                else if (_jsonKey.equals("subtype"))
                {
                    _invite.setSubtype(primitive.ownString(false));
                    }
                else if (_jsonKey.equals("name"))
                {
                    _invite.setName(primitive.ownString(false));
                    }
                else if (_jsonKey.equals("address"))
                {
                    _invite.setAddress(primitive.ownString(false));
                }
                break;
            }

            return true;
        }

        private GInvitePrivate _invite;
        private GVector<GInvitePrivate> _invites;
    }

    public static class ReplyParser extends ApiEndpointHandler {
        public ReplyParser(GJsonHandlerStack stack, GTicketPrivate ticket)
        {
            _handlerStack = stack;
            _replyTicket = ticket;
            _invites = new GVector<GInvitePrivate>();
        }

        public boolean startObject(int depth)
        {
            switch (depth)
            {
            case 2:
                // Only an object value under the destination key is handed off. Other nested
                // objects stay with this handler, which ignores their fields because primitive
                // acts only at depth 1.
                if (_jsonKey.equals("destination"))
                {
                    _handlerStack.pushHandler(new DestinationParser(_handlerStack, Helpers.wrapThis(this)), 1);
                }
                break;
            }

            return true;
        }

        public boolean endObject(int depth)
        {
            switch (depth)
            {
            case 1:
                // Add the parsed invites to the reply ticket.
                int size = _invites.size();
                // Invites are added only now, after the whole reply object has been read, and in
                // the order they appeared.
                for (int i = 0; i < size; ++i)
                {
                    GInvitePrivate invite = _invites.elementAt(i);
                    _replyTicket.addInviteCore(invite);
                }

                _handlerStack.popHandler();
                break;
            }

            return true;
        }

        public boolean startPair(int depth, String key)
        {
            // The key is stored for every pair so that primitive can tell which field its value
            // belongs to.
            _jsonKey = key;

            switch (depth)
            {
            case 1:
                if (_jsonKey.equals("invites"))
                {
                    // The new parser gets this handler's _invites vector, so whatever it collects
                    // is available here when the reply object ends.
                    _handlerStack.pushHandler(new InvitesParser(_handlerStack, _invites), 1);
                }
                break;
            }

            return true;
        }

        public boolean primitive(int depth, GJsonPrimitive primitive)
        {
            switch (depth)
            {
            case 1:
                if (_jsonKey.equals("message"))
                {
                    _replyTicket.setMessage(primitive.ownString(true));
                }
                else if (_jsonKey.equals("duration"))
                {
                    // The long is cast to int, so values outside the int range wrap: 4294967297
                    // becomes 1.
                    _replyTicket.setDuration((int)primitive.getLong());
                }
                else if (_jsonKey.equals("no_reply"))
                {
                    _replyTicket.setRequestNoReply(primitive.getBool());
                }
                else if (_jsonKey.equals("scenario"))
                {
                    _replyTicket.setRequestScenario(primitive.ownString(true));
                }
                break;
            }

            return true;
        }

        public GTicketPrivate _replyTicket;
        private GVector<GInvitePrivate> _invites;
    }

}
