package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

public final class InviteResponseParser extends BaseJsonHandler
{
	//	GHttpJsonCallback implementation.
	@Override
	public final boolean endObject(int level)
	{
		// Only care about top-level elements.
		if (level == 1)
		{
			// Closing the top-level object pops this handler off the stack.
			handlerStack.popHandler();
		}
		return true;
	}

	@Override
	public final boolean primitive(int level, GJsonPrimitive value)
	{
		// Parse top-level elements.
		switch (level)
		{
			// Only "result" is read at depth 1, and only the four listed keys at depth 2.
			// Everything else, at any depth, is ignored.
			case 1:
			{
				if (currentKey.equals("result"))
				{
					result = value.ownString(true);
				}
				break;
			}

			case 2:
			{
				// Parse second level elements.
				if (currentKey.equals("invite"))
				{
					// Parse invite code.
					inviteInfo.setInviteCode(value.ownString(true));
				}
				else if (currentKey.equals("time"))
				{
					// Parse server time.
					time = value.getLong();
				}
				else if (currentKey.equals("error"))
				{
					// Parse error code.
					error = value.ownString(true);
				}
				else if (currentKey.equals("error_detail"))
				{
					// Parse error detailed message.
					errorDetail = value.ownString(true);
				}
				break;
			}
		}
		return true;
	}

	public final GroupMemberImpl inviteInfo = new GroupMemberImpl();
}
