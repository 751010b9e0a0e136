/*
 * Exposes a Facebook user's ID, name and a picture URL chosen by size.
 */
package com.briroto.android.briroto.social;

import com.briroto.android.core.GCommon;

public interface GFacebookUser extends GCommon
{
    public String getId();

    public String getName();

    public String getPictureUrl(int size);
}
