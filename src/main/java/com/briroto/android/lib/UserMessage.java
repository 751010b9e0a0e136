/*
 * Pairs a user with one data row message; both are set once by the constructor and returned
 * unchanged, and nothing here changes them.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GUser;

class UserMessage implements GUserMessage
{
    public UserMessage(GUser user, GDataRow message)
    {
        // Initialize member variables.
        _user = user;
        _message = message;
    }

    public GUser getUser()
    {
        return _user;
    }

    public GDataRow getMessage()
    {
        return _message;
    }

    private GUser _user;
    private GDataRow _message;
}
