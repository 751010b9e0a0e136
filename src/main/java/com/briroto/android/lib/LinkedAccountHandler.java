/*
 * Streaming JSON handler that fills one linked account from the key/value pairs found at a single
 * target depth. startPair records each key so primitive knows which setter the following value
 * feeds. When the object at the target depth closes, the handler pops itself off the shared
 * handler stack, handing control back to whichever handler was below it.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

public class LinkedAccountHandler extends JsonHandlerBasic
{
    public LinkedAccountHandler(GJsonHandlerStack handlerStack, int targetDepth, GLinkedAccountPrivate linkedAccount)
    {
        m_handlerStack = handlerStack;
        m_targetDepth = targetDepth;
        m_linkedAccount = linkedAccount;
    }

    @Override
    public boolean startObject(int depth)
    {
        return true;
    }

    @Override
    public boolean endObject(int depth)
    {
        // Only the close of the target-depth object ends this handler; nested objects close
        // without popping.
        if (m_targetDepth == depth) {
            m_handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public boolean startPair(int depth, String key)
    {
        m_key = key;
        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive value)
    {
        // Values at any other depth, values when no account was given, and unknown keys are all
        // ignored.
        if (m_targetDepth == depth && null != m_linkedAccount) {
            if (m_key.equals("type")) {
                m_linkedAccount.setType(value.ownString(true));
            } else if (m_key.equals("id")) {
                m_linkedAccount.setId(value.ownString(true));
            } else if (m_key.equals("username")) {
                m_linkedAccount.setUserName(value.ownString(true));
            } else if (m_key.equals("displayname")) {
                // The display name is taken with ownString(false), unlike the other strings, which
                // pass true.
                m_linkedAccount.setDisplayName(value.ownString(false));
            } else if (m_key.equals("status")) {
                String status = value.getString(true);
                // Status text other than "ok" or "refresh_required" leaves the account's status
                // unchanged.
                if (status.equals("ok")) {
                    m_linkedAccount.setStatus(1);
                } else if (status.equals("refresh_required")) {
                    m_linkedAccount.setStatus(2);
                }
            } else if (m_key.equals("auth_enabled")) {
                // Once the key appears the login value is always set: true maps to 1, false to 2.
                if (value.getBool()) {
                    m_linkedAccount.setLogin(1);
                } else {
                    m_linkedAccount.setLogin(2);
                }
            }
        }
        return true;
    }

    public String m_key;
    public GJsonHandlerStack m_handlerStack;
    public GLinkedAccountPrivate m_linkedAccount;
    public int m_targetDepth;
}
