/*
 * Fills one linked-account object from the primitive fields of a single JSON object while this
 * parser is on a handler stack. It pops itself when an object closes at the depth it was created
 * with.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

class LinkedAccountParser extends JsonHandlerBasic
{
    private GJsonHandlerStack    _handlerStack;
    private int                  _indent;
    private GLinkedAccountPrivate _account;
    private String               _jsonKey;


    public LinkedAccountParser(GJsonHandlerStack handlerStack, int indent, GLinkedAccountPrivate account)
    {
        // Save off parameters
        _handlerStack = handlerStack;
        _indent       = indent;
        _account      = account;
    }

    public boolean startObject(int indent)
    {
        return true;
    }

    public boolean endObject(int indent)
    {
        // Nested objects close at other depths and leave this parser in place.
        if (_indent == indent)
        {
            _handlerStack.popHandler();
        }
        return true;
    }

    public boolean startPair(int indent, String key)
    {
        // The key is kept until the next pair, so primitive knows which field a value belongs to.
        _jsonKey = key;
        return true;
    }

    public boolean primitive(int indent, GJsonPrimitive value)
    {
        // Only primitives at this parser's own depth are applied, so values inside nested objects
        // never reach the account.
        if ((_indent == indent) && (null != _account))
        {
            if (_jsonKey.equals("type"))
            {
                _account.setType(value.ownString(true));
            }
            else if (_jsonKey.equals("id"))
            {
                _account.setId(value.ownString(true));
            }
            else if (_jsonKey.equals("username"))
            {
                _account.setUserName(value.ownString(true));
            }
            else if (_jsonKey.equals("displayname"))
            {
                _account.setDisplayName(value.ownString(true));
            }
            else if (_jsonKey.equals("status"))
            {
                String status = value.getString(true);
                // A status of ok sets 1 and refresh_required sets 2; any other value leaves the
                // status as it was.
                if (status.equals("ok"))
                {
                    _account.setStatus(1);
                }
                else if (status.equals("refresh_required"))
                {
                    _account.setStatus(2);
                }
            }
            else if (_jsonKey.equals("auth_enabled"))
            {
                boolean enabled = value.getBool();
                // auth_enabled sets login to 1 when true and to 2 when false.
                if (enabled)
                {
                    _account.setLogin(1);
                }
                else
                {
                    _account.setLogin(2);
                }
            }
        }
        return true;
    }
}
