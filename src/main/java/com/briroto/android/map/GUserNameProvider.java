package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

/**
 * Supplies the name a conversation layer shows for a user.
 */
public interface GUserNameProvider extends GCommon
{
    String getUserName(GUser user);
}
