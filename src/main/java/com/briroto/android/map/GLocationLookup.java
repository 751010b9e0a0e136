package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * Decides which location a layer draws for a user.
 */
public interface GLocationLookup extends GCommon
{
    GLocation getCorrectLocationForUser(GUser user);
}
