/*
 * Requests the user's linked accounts and hands the manager either the parsed list or a server
 * error. ResponseParser builds the list as the reply is parsed: an items array creates it, and
 * each object inside gets a LinkedAccountParser that fills one account in place. process reads the
 * finished parser afterwards, and cancel replaces it so a new reply starts from empty state.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonPrimitive;

class ListAccounts extends ApiEndpointBasic
{
    private GBrirotoPrivate _briroto;

    private ResponseParser _parser;


    public ListAccounts(GBrirotoPrivate briroto)
    {
        // Save off parameters
        _briroto = briroto;

        // Create parser and handler
        _parser = new ResponseParser();
        _handler = _parser;
    }

    public boolean url(StringBuilder url)
    {
        url.append("users/self/linked_accounts");
        // No query string is appended, so this returns false.
        return false;
    }

    public boolean process()
    {
        // Grab the manager
        GLinkedAccountsManagerPrivate manager = (GLinkedAccountsManagerPrivate)_briroto.getLinkedAccountsManager();

        // Check for success
        boolean result = true;
        // An ok reply whose items array never appeared leaves _accounts null and counts as
        // failure, and every failure uses code 1 whatever the error string.
        if (_parser._result.equals("ok") && (null != _parser._accounts))
        {
            // Finalize the list
            manager.listComplete(_parser._accounts);
        }
        else
        {
            // Process the failed response
            manager.listFailed(new ServerError(1, _parser._error, _parser._errorDetail));
            result = false;
        }
        return result;
    }

    public void cancel()
    {
        // Create new parser and handler
        _parser = new ResponseParser();
        _handler = _parser;
    }


    public static class ResponseParser extends ApiEndpointHandler
    {
        public GVector<GLinkedAccount> _accounts = null;

        public boolean startArray(int indent)
        {
            // The list exists only once items is seen at depth 3, and an empty array yields an
            // empty, non-null list that process accepts as success.
            if ((3 == indent) && _jsonKey.equals("items"))
            {
                _accounts = new GVector<GLinkedAccount>();
            }
            return true;
        }

        public boolean endArray(int indent)
        {
            return true;
        }

        public boolean startObject(int indent)
        {
            if ((4 == indent) && (null != _accounts))
            {
                GLinkedAccountPrivate account = new LinkedAccount(null);
                account.setState(2);

                _handlerStack.pushHandler(new LinkedAccountParser(_handlerStack, indent, account));

                // Added before its fields are parsed; the pushed parser writes into this same
                // object, so the list entry ends up complete.
                _accounts.addElement(account);
            }
            return true;
        }

        public boolean endObject(int indent)
        {
            if (1 == indent)
            {
                _handlerStack.popHandler();
            }
            return true;
        }

        public boolean primitive(int indent, GJsonPrimitive value)
        {
            // As with linking, result is read at depth 1, and time and the error fields at depth
            // 2.
            switch (indent)
            {
                case 1:
                    if (_jsonKey.equals("result"))
                    {
                        _result = value.ownString(true);
                    }
                    break;

                case 2:
                    if (_jsonKey.equals("time"))
                    {
                        _time = value.getLong();
                    }
                    else if (_jsonKey.equals("error"))
                    {
                        _error = value.ownString(true);
                    }
                    else if (_jsonKey.equals("error_detail"))
                    {
                        _errorDetail = value.ownString(true);
                    }
                    break;
            }
            return true;
        }
    }
}
