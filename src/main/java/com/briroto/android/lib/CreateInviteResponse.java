/*
 * Parses the server's reply to an invite creation. It reads result at the top level, and the
 * invite's fields plus time and the error details one level down. When the top-level object closes
 * it pops itself off handlerStack, so handlerStack must be set before parsing starts.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * JSON response handler for creating invites.
 */
public final class CreateInviteResponse extends BaseJsonHandler
{
    //------------------------------------------------------------- 
    // GJsonHandler - Interface Methods
    //-------------------------------------------------------------
    
    @Override
    public final boolean endObject(int level)
    {
        // If it is at the top level, then pop the handler at the end of the invite.
        if (1 == level)
        {
            handlerStack.popHandler();
        }
        return true;
    }
    
    @Override
    public final boolean primitive(int level, GJsonPrimitive data)
    {
        if (1 == level)
        {
            // Any other top-level key is ignored. Keys at level 3 or deeper are ignored as well.
            if (currentKey.equals("result"))
            {
                result = data.ownString(true);
            }
        }
        else if (2 == level)
        {
            if (currentKey.equals("id"))
            {
                // The raw id goes through TicketCode.cleanupInviteCode before it is stored as the
                // invite code.
                m_inviteCode = TicketCode.cleanupInviteCode(data.ownString(true));
            }
            else if (currentKey.equals("status"))
            {
                // The status name is mapped to a numeric state by TicketInvite.stateFromName. If
                // no status key arrives, m_status keeps its default of 4.
                m_status = TicketInvite.stateFromName(data.getString(true));
            }
            else if (currentKey.equals("url"))
            {
                m_url = data.ownString(true);
            }
            else if (currentKey.equals("text"))
            {
                // text is the only field taken with ownString(false). The other strings use true.
                m_text = data.ownString(false);
            }
            else if (currentKey.equals("created"))
            {
                m_created = data.getLong();
            }
            else if (currentKey.equals("time"))
            {
                // time, error and error_detail are read at level 2 into the fields inherited from
                // BaseJsonHandler.
                time = data.getLong();
            }
            else if (currentKey.equals("error"))
            {
                error = data.ownString(true);
            }
            else if (currentKey.equals("error_detail"))
            {
                errorDetail = data.ownString(true);
            }
        }
        return true;
    }
    
    public long m_created = 0;
    public String m_inviteCode;
    public String m_url;
    public String m_text;
    public int m_status = 4;
}
