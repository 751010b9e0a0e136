/*
 * Loads legacy messages from a text file, parsing each line into one Message and appending it in
 * file order. Load returns true only when the file opened, and closes the file either way.
 */
package com.briroto.android.briroto.legacy;

import android.content.Context;

public class MessageList
{
    public static final String FILE_NAME = "messages.txt";

    public GVector.Messages m_listMessages;

    public MessageList()
    {
        m_listMessages = new GVector.Messages();
    }
    public boolean Load( Context context )
    {
        boolean result = false;
        GFile file = new GFile();
        if (file.OpenForInput(FILE_NAME, context))
        {
            result = true;
            for (;;)
            {
                GVector.NameValueNodes nodes = file.ReadLine();
                // A null line list marks the end of the file.
                if (nodes == null)
                    break;
                Message message = new Message();
                message.Parse( nodes );
                m_listMessages.addElement( message );
            }
        }
        file.Close();
        return result;
    }
}
