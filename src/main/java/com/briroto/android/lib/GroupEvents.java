/*
 * Fetches the changes to a group since a saved cursor and applies them to the local group. The
 * request path is fixed at construction from the group's ID and events cursor. In the reply, the
 * depth-2 type key decides which nested parser the shared handler stack passes the rest to. A full
 * group description goes to GroupView.processGroup. An incremental event list is applied member by
 * member through addMember, removeMember and mergeMember.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Make call to group endpoint then process a group response.
 */
class GroupEvents extends ApiEndpointBasic
{
    /**
     * Watches the top-level result and the depth-2 keys. When type arrives, it pushes a
     * sub-parser, which receives the later callbacks until it pops itself. An unrecognised type
     * marks the result as failure with error group.
     */
    private static class ResponseParser extends ApiEndpointHandler
    {
        public GroupParser  _groupParser;
        public GroupEventsParser _groupEventsParser;

        public ResponseParser() {
            super();
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive prim) {
            switch (depth) {
                case 1:
                    if (_jsonKey.equals("result")) {
                        _result = prim.ownString(true);
                    }
                    break;
                case 2:
                    if (_jsonKey.equals("type")) {
                        String type = prim.getString(true);
                        if (type.equals("group")) {
                            _groupParser = new GroupParser(2);
                            _groupParser.handlerStack = _handlerStack;
                            _handlerStack.pushHandler(_groupParser);
                        }
                        else if (type.equals("events")) {
                            // Start new group events parser.
                            _groupEventsParser = new GroupEventsParser();
                            _groupEventsParser._handlerStack = _handlerStack;
                            _handlerStack.pushHandler(_groupEventsParser);
                        }
                        else {
                            _result = Helpers.staticString("failure");
                            _error = Helpers.staticString("group");
                        }
                    }
                    else if (_jsonKey.equals("time")) {
                        _time = prim.getLong();
                    }
                    else if (_jsonKey.equals("error")) {
                        _error = prim.ownString(true);
                    }
                    else if (_jsonKey.equals("error_detail")) {
                        _errorDetail = prim.ownString(true);
                    }
                    break;
            }

            return true;
        }

        @Override
        public boolean endObject(int depth)
        {
            // Pops this parser when its depth-1 object closes.
            if (1 == depth) {
                _handlerStack.popHandler();
            }
            return true;
        }
    }

    // Constructor.
    public GroupEvents(GBrirotoPrivate briroto, GGroupPrivate group) {
        _briroto = briroto;
        _group = group;
        // The ID and cursor are copied now, so later changes to the group do not alter this
        // request's URL.
        _groupId = group.getId();
        _eventsNext = group.getEventsNext();
        _parser = new ResponseParser();
        _handler = _parser;
    }

    @Override public boolean url(StringBuilder buff) {
        // For group ID g1 and cursor 0, the path is groups/g1/events?next=0.
        buff.append("groups/");
        buff.append(_groupId);
        buff.append("/events");
        buff.append("?next=");
        buff.append(_eventsNext);
        return true;
    }

    // Update the group with the result.
    @Override public boolean process() {
        boolean success = false;
        // Any result other than ok returns false and leaves the group untouched. With ok, a group
        // reply takes precedence over an events reply, and success is true even if neither
        // sub-parser was created.
        if (_parser._result.equals("ok")) {
            if (_parser._groupParser != null) {
                // Process group
                GroupView.processGroup(_briroto, _group, _parser._groupParser);
            }
            else if (_parser._groupEventsParser != null) {
                processEvents(_parser._groupEventsParser);
            }
            success = true;
        }
        return success;
    }

    // Discard any parsed response.
    @Override public void cancel() {
        // A fresh parser drops partial state, including any sub-parser already created.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    // Process group events parser output and update associated group.
    private void processEvents(GroupEventsParser handler) {
        GBrirotoPrivate briroto = _group.getBriroto();
        // A group no longer attached to a Briroto object is skipped entirely, and its cursor is
        // not advanced.
        if (null != briroto) {
            // The cursor advances before the events are applied, so the next request asks only for
            // events after this batch.
            _group.setEventsNext(handler._next);
            for (int i=0, len=handler._events.size(); i<len; ++i) {
                GroupEventsParser.GEvent ev = handler._events.elementAt(i);
                // Each join appends a new member without checking for an existing member with the
                // same user ID. addMember resolves the user and builds a ticket when the invite
                // code is non-empty.
                if (ev._type.equals("join")) {
                    Debug.log(3, "[GroupEvent.join] Group: " + _groupId + " User: " + ev._userId + " Invite: " + ev._invite);
                    GGroupMemberPrivate newMember = new GroupMember();
                    newMember.setUserId(ev._userId);
                    newMember.setInviteCode(ev._invite);
                    _group.addMember(newMember);
                }
                else if (ev._type.equals("leave")) {
                    Debug.log(3, "[GroupEvent.leave] Group: " + _groupId + " User: " + ev._userId);
                    GGroupMemberPrivate member = (GGroupMemberPrivate)_group.findMemberByUserId(ev._userId);
                    // A leave for a user who is not in the group is ignored.
                    if (member != null) {
                        _group.removeMember(member);
                    }
                }
                else if (ev._type.equals("invite") || ev._type.equals("swap")) {
                    // Invite and swap share one path. The member is added if absent; otherwise
                    // mergeMember replaces, drops or keeps the ticket by comparing invite codes.
                    // Any other event type is ignored.
                    Debug.log(3, "[GroupEvent." + ev._type + "] Group: " + _groupId + " User: " + ev._userId + " Invite: " + ev._invite);
                    // Find user if already in group.
                    GGroupMemberPrivate member = (GGroupMemberPrivate)_group.findMemberByUserId(ev._userId);
                    if (member == null) {
                        // Need to add new member.
                        member = new GroupMember();
                        member.setUserId(ev._userId);
                        member.setInviteCode(ev._invite);
                        _group.addMember(member);
                    }
                    else {
                        // Merge member with invite code.
                        _group.mergeMember(member, ev._invite);
                    }
                }
            }
        }
    }

    // Class members.
    private ResponseParser      _parser;
    private long                _eventsNext;
    private String              _groupId;
    private GBrirotoPrivate     _briroto;
    private GGroupPrivate       _group;
}
