package com.briroto.platform.common;

import com.briroto.platform.GFile;
import com.briroto.platform.GVector;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class MessageList handles storing and retrieval of message definitions to disk as well as running
 * top-of-mind ranking logic.
 *
 */
public class MessageList
{
    /**
     * Ordered most recently used first; Add and MoveToTop insert at index 0.
     */
    public  GVector.Messages m_listMessages;
    private final static String FILE_NAME = "messages";

    /**
     * Allocate a MessageList.
     */
    public MessageList()
    {
        m_listMessages = new GVector.Messages();
    }

    /**
     * Start this class.
     */
    public void Start()
    {
        // First clear out the current list
        Clear();

        // Now attempt to load from disk
        if ( ! Load() )
        {
            // No saved file, so start from an empty list
            Clear();

            // And fill it with the canned messages
            final String[] astrCannedMessages = Platform.instance().GetCannedMessages();
            // Canned messages are used only when the file cannot be opened. An existing empty file
            // gives an empty list, and the canned list is not written until the next change.
            for ( int nMessage = 0; nMessage < astrCannedMessages.length; ++nMessage )
            {
                m_listMessages.addElement(new Message(astrCannedMessages[nMessage]));
            }
        }
    }

    /**
     * Stop this class.
     */
    public void Stop()
    {
        // Clear current message list
        Clear();
    }

    /**
     * Add a message to this MessageList.

     * @param strMessage  Message to add.
     */
    public void Add(final String strMessage)
    {
        // Empty text is ignored, and nothing is saved.
        if (!Helpers.IsEmpty(strMessage))
        {
            // Try to find the message
            Message oMessageFound = Find(strMessage);

            // If we found an existing match, remove it.
            if (null != oMessageFound)
            {
                // Dropping the earlier case-insensitive match keeps one entry per text; the new
                // entry keeps the caller's casing.
                m_listMessages.removeElement(oMessageFound);
            }

            // Then insert as first element
            m_listMessages.insertElementAt(new Message(strMessage), 0);
            // Every change rewrites the whole file from the current list.
            Save();
        }
    }

    /**
     * Find the specified Message in this MessageList.

     * @param strMessage  Message to search for.
     *
     * @return Return the specified Message in this MessageList, null if not found.
     */
    public Message Find(final String strMessage)
    {
        if (!Helpers.IsEmpty(strMessage))
        {
            // Iterate through messages
            for (Enumeration<Message> iterMessage = m_listMessages.elements(); iterMessage.hasMoreElements(); )
            {
                Message oMessageCur = iterMessage.nextElement();
                // The comparison ignores case and the first match is returned.
                if (strMessage.equalsIgnoreCase(oMessageCur.m_strMessage))
                {
                    return oMessageCur;
                }
            }
        }
        return null;
    }

    /**
     * Move the specified Message to the front of this MessageList and save the result to disk.

     * @param oMessage  Message to move.
     */
    public void MoveToTop(final Message oMessage)
    {
        // Remove any reference to this message, and place at top
        m_listMessages.removeElement(oMessage);
        // removeElement drops only the first equal element; a message that was not in the list is
        // simply added at the top.
        m_listMessages.insertElementAt(oMessage, 0);
        Save();
    }

    /**
     * Remove a message from this MessageList.

     * @param oMessage  Message to remove. 
     */
    public void Remove(final Message oMessage)
    {
        // The file is rewritten even when the message was not in the list.
        m_listMessages.removeElement(oMessage);
        Save();
    }

    /**
     * Remove all active Messages.
     */
    protected void Clear()
    {
        m_listMessages.removeAllElements();
    }

    /**
     * Save messages in permanent file.
     */
    private void Save()
    {
        GFile oGFile = new GFile();
        // If the file cannot be opened, nothing is written and the list in memory is kept as is.
        if ( oGFile.OpenForOutput(FILE_NAME) )
        {
            StringBuffer strbuf = new StringBuffer();
            for ( Enumeration<Message> iterMessage = m_listMessages.elements(); iterMessage.hasMoreElements(); )
            {
                Message oMessageCur = iterMessage.nextElement();
                // The buffer is reset for each message, so Serialize sees it empty and adds no
                // leading comma; this gives one message per line.
                strbuf.setLength(0);
                oMessageCur.Serialize(strbuf);
                oGFile.WriteLine(strbuf.toString());
            }
            oGFile.Close();
        }
    }

    /**
     * Load messages from permanent file.

     * @return Return TRUE if there is a file to load messages from, or FALSE otherwise.
     */
    public boolean Load()
    {
        boolean fSuccess = false;

        GFile oGFile = new GFile();
        if ( oGFile.OpenForInput(FILE_NAME) )
        {
            // True as soon as the file opens, even if it holds no lines.
            fSuccess = true;
            for ( ;; )
            {
                // Grab a line
                Vector listNameValues = oGFile.ReadLine();
                if ( null == listNameValues )
                    break;

                // Create a message and parse in info
                Message oMessage = new Message();
                // Every line read adds one entry, even a line without a msg value.
                oMessage.Parse(listNameValues);

                // Add an element to list
                m_listMessages.addElement(oMessage);
            }
        }
        oGFile.Close();
        return fSuccess;
    }
}
