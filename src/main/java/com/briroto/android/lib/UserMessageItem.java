package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GUser;

/**
 * Contains data on a single user message.
 */
public class UserMessageItem implements GUserMessage
{
	/**
	 * Creates a user message.
	 * @param user user the message belongs to
	 * @param message message data
	 */
	public UserMessageItem(GUser user, GDataRow message)
	{
		// Both references are kept as passed, not copied; the getters return these same objects,
		// and null is stored as is.
		m_user = user;
		m_message = message;
	}

	/**
	 * @see com.briroto.android.lib.GUserMessage#getMessage()
	 */
	public GDataRow getMessage()
	{
		return m_message;
	}

	/**
	 * @see com.briroto.android.lib.GUserMessage#getUser()
	 */
	public GUser getUser()
	{
		return m_user;
	}

	/**
	 * Message to use with GUserMessage.
	 */
	public GDataRow m_message;

	/**
	 * User to use with the GUserMessage.
	 */
	public GUser m_user;
}
