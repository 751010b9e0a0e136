/*
 * Exposes a Twitter user's ID, name and a single picture URL.
 */
package com.briroto.android.briroto.social;

import com.briroto.android.core.GCommon;

public interface GTwitterUser extends GCommon
{
    public String getId();

    public String getName();

    public String getPictureUrl();
}
