package com.briroto.platform.common;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class Message knows how to store data critical to the user interface functioning of a message.
 */
public class Message
{
    /**
     * Null until set; Serialize writes nothing when this is null or empty.
     */
    public String m_strMessage;         // eg. "Thanks!"

    /**
     * Allocate a Message with all values empty.
     */
    public Message()
    {
        m_strMessage = null;
    }

    /**
     * Allocate a Message, copy from given message.

     * @param oMessage
     */
    public Message( final Message oMessage )
    {
        m_strMessage = oMessage.m_strMessage;
    }

    /**
     * Allocate and initialize a Message.

     * @param strText  Message.
     */
    public Message( final String strText )
    {
        m_strMessage = strText;
    }

    /**
     * Parse the given vector into current Message.

     * @param listNameValues           Vector to parse.
     */
    public void Parse( final Vector listNameValues )
    {
        // Iterate vector
        for ( Enumeration iter = listNameValues.elements(); iter.hasMoreElements(); )
        {
            // Every element must be a NameValueNode; any other type throws ClassCastException.
            NameValueNode oNodeCur = (NameValueNode)iter.nextElement();

            // Make sure neither is NULL
            if ( Helpers.IsEmpty(oNodeCur.m_strName) ||
                 null == oNodeCur.m_strValue )
            {
                // Skipped nodes leave the current text unchanged; an empty value is still
                // accepted.
                continue;
            }

            // Only the key "msg" is read, in any case; if it repeats, the last one wins.
            if ( oNodeCur.m_strName.equalsIgnoreCase("msg") )
            {
                m_strMessage = oNodeCur.m_strValue;
                // Leading and trailing whitespace is dropped from the stored text.
                m_strMessage = m_strMessage.trim();
            }
            else
            {
                Helpers.Log("Unknown Message value: \"" + oNodeCur.m_strName + ":" + oNodeCur.m_strValue + "\"");
            }
        }
    }

    /**
     * Append current Message to string buffer.

     * @param strbuf  StringBuffer to modify.
     */
    public void Serialize( final StringBuffer strbuf )
    {
        // Do we have anything appended yet?
        boolean fCommaNeeded = ( strbuf.length() > 0 );

        // An empty message appends nothing, so MessageList writes an empty line for it.
        if ( ! Helpers.IsEmpty(m_strMessage) )
        {
            if ( fCommaNeeded ) strbuf.append(',');

            // Written as msg:"<encoded text>", the key that Parse reads back.
            strbuf.append("msg:\"");
            strbuf.append(Helpers.EncodeProtocolString(m_strMessage));
            strbuf.append('\"');
        }
    }
}
