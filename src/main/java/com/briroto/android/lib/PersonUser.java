/*
 * Wraps a user as a person, taking its avatar once at construction and reporting the user's
 * nickname as its name.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GUser;

class PersonUser extends PersonBase
{
	private GUser _user;

	public PersonUser(GUser user)
	{
		_user = user;
		_avatar = user.getAvatar();
	}

	// GPerson
	@Override
	public String getName()
	{
		return _user.getNickname();
	}

	public GUser getUser()
	{
		return _user;
	}
}
