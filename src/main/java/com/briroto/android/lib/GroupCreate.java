/*
 * Creates a group on the server from the group's public flag and name, parses the JSON reply and
 * applies the result to the group. The base class builds the request from url, methodType and
 * userAgent, sends the reply to the handler set in the constructor, and then calls process. On
 * success the group gets its server ID and state 4, which lets Group.setState send invites still
 * in state 0. On failure the group gets state 7 and is removed from the group manager.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

class GroupCreate extends ApiEndpointBasic
{
    /**
     * Reads result from a depth-1 key, and id, time, error and error_detail from depth-2 keys. Any
     * other key is ignored.
     */
    private static class ResponseParser extends ApiEndpointHandler
    {
        public  String  _groupId;

        public ResponseParser()
        {
            super();
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive prim) {
            switch (depth)
            {
                case 1:
                    if (_jsonKey.equals("result"))
                    {
                        _result = prim.ownString(true);
                    }
                    break;
                case 2:
                    if (_jsonKey.equals("id"))
                    {
                        _groupId = prim.ownString(true);
                    }
                    else if (_jsonKey.equals("time"))
                    {
                        _time = prim.getLong();
                    }
                    else if (_jsonKey.equals("error"))
                    {
                        _error = prim.ownString(true);
                    }
                    else if (_jsonKey.equals("error_detail"))
                    {
                        _errorDetail = prim.ownString(true);
                    }
                    break;
            }

            return true;
        }

        @Override
        public boolean endObject(int depth)
        {
            // Closing the depth-1 object pops this parser off the shared handler stack.
            if (1 == depth)
            {
                _handlerStack.popHandler();
            }
            return true;
        }
    }


    //========================================================================================================
    // GroupCreate.
    //========================================================================================================

    public GroupCreate(GBrirotoPrivate briroto, GGroupPrivate group)
    {
        _briroto = briroto;
        _group = group;
        _parser = new ResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder buffer)
    {
        // A private group with no name yields users/self/create_group?public=false. The name part
        // is added only when the name is non-null, and it is URL-encoded.
        buffer.append("users/self/create_group?public=");
        buffer.append(_group.isPublic() ? "true" : "false");

        String groupName = _group.getName();
        if (null != groupName)
        {
            buffer.append("&name=");
            buffer.append(Helpers.urlEncode(groupName));
        }

        return true;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean userAgent()
    {
        return true;
    }

    @Override
    public boolean process() {
        // Success needs both an ok result and a non-empty group ID. An ok reply without an ID
        // takes the failure path.
        boolean success = true;

        //  Extract group ID and update group state.
        if (_parser._result.equals("ok") && !Helpers.isEmpty(_parser._groupId)) {
            // If the group was detached from its Briroto object, it is left untouched, but process
            // still returns true.
            if (null != _group.getBriroto()) {
                _group.setId(_parser._groupId);
                _group.setState(4);
                _group.eventsOccurred(_briroto, 10,  1048576,  _group);
            }
        }
        else {
            //  Propagate failure information back up the stack.
            _group.setState(7);
            // The group has just been set to state 7 when this failure event fires. It is then
            // dropped from the manager, and process returns false.
            _group.eventsOccurred(_briroto, 10, 262144, _group);
            GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
            groupMgr.removeGroup(_group);
            success = false;
        }

        return success;
    }

    @Override
    public void cancel()
    {
        // A fresh parser discards partial results, so a later process sees nothing from the
        // cancelled reply.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    private GBrirotoPrivate     _briroto;
    private GGroupPrivate       _group;
    private ResponseParser      _parser;
}
