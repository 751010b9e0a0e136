/*
 * Builds a GET request for an organization's predefined chat messages. The path holds the org id,
 * and there is no query string.
 */
package com.briroto.android.lib;

public class PredefinedChatMessagesJob extends JsonCommand
{
	public PredefinedChatMessagesJob(HandoffSink listener, String orgId)
	{
		// Save off the listener.
		this.listener = listener;
		
		// Save off the org id.
		m_orgId = orgId;
	}

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    @Override
	public boolean url(StringBuilder url)
	{
        url.append("org/");
        url.append(m_orgId);
        url.append("/predefined_chat_messages");
		// False goes with a URL that carries no query string.
		return false;
	}

	public String m_orgId;
}
