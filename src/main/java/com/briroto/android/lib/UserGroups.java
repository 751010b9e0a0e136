/*
 * Fetches the self user's group ids from users/self/groups and registers every group the group
 * manager does not yet know. ResponseParser collects the result, time and error fields, and takes
 * every level-3 primitive as a group id. On an ok result, process adds each unknown id as a new
 * Group in state 2 and views it, then records in the config whether any groups came back.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonPrimitive;

/* package */ class UserGroups extends ApiEndpointBasic
{
    public UserGroups(GBrirotoPrivate briroto)
    {
        _briroto    = briroto;
        _parser     = new ResponseParser();
        _handler    = _parser;
    }

    // ApiEndpointBasic
    public boolean url(StringBuilder url)
    {
        url.append("users/self/groups");
        return false;
    }

    // ApiEndpointBasic
    public boolean process()
    {
        boolean success = true;

        // Only an ok result is processed; any other result returns false. Ids the manager already
        // knows are left untouched.
        if (_parser._result.equals("ok")) {
            GGroupManagerPrivate manager = (GGroupManagerPrivate) _briroto.getGroupManager();
            int count = _parser._groups.size();
            for (int ii = 0; ii < count; ++ii) {
                String id = _parser._groups.elementAt(ii);
                GGroupPrivate group = (GGroupPrivate)manager.findGroupByGroupId(id);
                if (group == null) {
                    group = new Group(false);
                    group.setId(id);
                    group.setState(2);
                    manager.addGroup(group);
                    manager.viewGroup(group);
                }
            }
            // The private-groups flag depends only on the count. With zero groups, the manager's
            // server sync completion check runs here.
            _briroto.getConfigPrivate().setPrivateGroups((count > 0));
            if (count == 0) {
                manager.checkServerSyncComplete();
            }
        } else {
            success = false;
        }

        return success;
    }

    // ApiEndpoint
    public void cancel()
    {
        // Cancel replaces the parser, so any groups gathered so far are dropped.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    private static class ResponseParser extends ApiEndpointHandler
    {
        /**
         * Groups.
         */
        public GVector<String> _groups;

        /**
         * Creates a new ResponseParser.
         */
        public ResponseParser()
        {
            _groups = new GVector<String>();
        }

        // GJsonReceiver
        public boolean primitive(int level, GJsonPrimitive item)
        {
            // Fields are chosen by nesting level and current key: result at level 1, time and the
            // error fields at level 2. Every primitive at level 3 is taken as a group id without
            // checking its key.
            switch (level) {
                case 1:
                    if (_jsonKey.equals("result")) {
                        _result = item.ownString(true);
                    }
                    break;
                case 2:
                    if (_jsonKey.equals("time")) {
                        _time = item.getLong();
                    } else if (_jsonKey.equals("error")) {
                        _error = item.ownString(true);
                    } else if (_jsonKey.equals("error_detail")) {
                        _errorDetail = item.ownString(true);
                    }
                    break;
                case 3:
                    _groups.addElement(item.ownString(true));
                    break;
                default:
                    break;
            }

            return true;
        }

        // GJsonReceiver
        public boolean endObject(int level)
        {
            // Closing the top-level object pops this handler off the stack, which ends its part of
            // the parse.
            if (level == 1) {
                _handlerStack.popHandler();
            }

            return true;
        }
    }

    /**
     * Briroto.
     */
    private GBrirotoPrivate _briroto;

    /**
     * Parser.
     */
    private ResponseParser _parser;
}
