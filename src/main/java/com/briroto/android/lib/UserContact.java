package com.briroto.android.lib;

import com.briroto.android.api.GUser;

public class UserContact extends PersonImpl
{
    public UserContact(GUser user) {
        m_user = user;
        // The this.mAvatar is read once here, while the name is read from the user on every call.
        this.mAvatar = m_user.getAvatar();
    }

    @Override
    public String getName() {
        return m_user.getNickname();
    }

    public GUser getUser() {
        return m_user;
    }

    public GUser m_user;
}
