/*
 * Parses the events part of a group events reply into a list of events and a next cursor. It
 * creates one event for each depth-4 object and fills it from that object's type, member and
 * invite keys. The event is kept only if its type is non-empty. The parser pops itself off the
 * handler stack when the depth-2 object closes. GroupEvents then reads the public _next and
 * _events fields.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

class GroupEventsParser extends ApiEndpointHandler
{
    /**
     * Holds one parsed event. Its invite starts as the empty string, so an event with no invite
     * key carries an empty code rather than null.
     */
    public static class GEvent implements GCommon {
        public String   _type;
        public String   _invite;
        public String   _userId;
    }

    public static class Event extends GEvent {
        // No members.
    }

    // Constructor
    public GroupEventsParser() {
        super();
        _next = 0;
        _events = new GVector<GEvent>();
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive prim) {
        switch (depth) {
            case 2: {
                if (_jsonKey.equals("next")) {
                    _next = prim.getLong();
                }
                break;
            }
            // Depth-4 keys are written into the event that startObject created at the same depth.
            case 4: {
                // Extract the event type.
                if (_jsonKey.equals("type")) {
                    _event._type = prim.ownString(true);
                }
                // Extract the user id associated with the event.
                else if (_jsonKey.equals("member")) {
                    _event._userId = prim.ownString(true);
                }
                // Extract the invite code associated with the event.
                else if (_jsonKey.equals("invite")) {
                    _event._invite = prim.ownString(true);
                }
                break;
            }
        }

        return true;
    }

    @Override
    public boolean startObject(int depth) {
        switch (depth) {
            case 4: {
                // Create new event
                _event = new Event();
                _event._invite = Helpers.emptyString();
            }
        }
        return true;
    }

    @Override
    public boolean endObject(int depth) {
        switch (depth) {
            case 2: {
                // Pop back up a level once we are done with the events.
                _handlerStack.popHandler();
                break;
            }
            // An event whose type is null or empty is dropped.
            case 4: {
                // Finish processing current event.
                if (!Helpers.isEmpty(_event._type))
                {
                    _events.addElement(_event);
                }
                break;
            }
        }
        return true;
    }


    public long             _next;
    public GEvent           _event;
    public GVector<GEvent>  _events;
}
