/*
 * Parses a JSON response event by event, copying the top-level result, time and error fields into
 * inherited fields and building a LinkedAccount from the object under the account key. When that
 * object opens at level 3, a LinkedAccountHandler is pushed onto the shared handler stack with the
 * new account, so the nested fields are read by that handler. This handler pops itself once the
 * level-1 object closes.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Handles a linked account response that includes an embedded payload of linked account data.
 */
public final class AccountResponseHandler extends BaseJsonHandler
{
    //--------------------------------------------------------------------------------------------
    // Public Fields
    //--------------------------------------------------------------------------------------------
    /**
     * Linked account obtained from the linked account response payload
     */
    public LinkedAccount account;

    //--------------------------------------------------------------------------------------------
    // Public Constructors
    //--------------------------------------------------------------------------------------------

    /**
     * Default constructor
     */
    public AccountResponseHandler()
    {
        // Stays null when the response has no account object at level 3.
        account = null;
    }

    //--------------------------------------------------------------------------------------------
    // GJsonHandler Implementation
    //--------------------------------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean startObject(int level)
    {
        // Attach mapped handler
        if (3 == level && currentKey.equals("account"))
        {
            // A fresh account is made for each account object at this level, so a repeated key
            // replaces the earlier one; state 2 is set before the nested handler starts filling
            // it.
            account = new LinkedAccount(null);
            account.setState(2);
            handlerStack.pushHandler(new LinkedAccountHandler(handlerStack, level, account));
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean endObject(int level)
    {
        // Pop root level handlers
        if (1 == level)
        {
            // Level 1 is the outermost object, so this handler leaves the stack only when the
            // whole response ends.
            handlerStack.popHandler();
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean primitive(int type, GJsonPrimitive primitive)
    {
        // The type code decides which keys are read: type 1 reads only result, and type 2 reads
        // time, error and error_detail. Any other key or type is skipped and parsing goes on.
        switch (type)
        {
            case 1:
                if (currentKey.equals("result"))
                {
                    result = primitive.ownString(true);
                }
                break;
            case 2:
                if (currentKey.equals("time"))
                {
                    time = primitive.getLong();
                }
                else if (currentKey.equals("error"))
                {
                    error = primitive.ownString(true);
                }
                else if (currentKey.equals("error_detail"))
                {
                    errorDetail = primitive.ownString(true);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
