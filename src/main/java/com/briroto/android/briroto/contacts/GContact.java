package com.briroto.android.briroto.contacts;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.ui.GLYImageView;

/**
 * A person from the address book (or a social account) with the methods to reach them.
 */
public interface GContact extends GCommon
{
    public String getName();
    public String getNormalizedName();
    public GArray<GMethod> getMethods();
    public boolean hasImage(GBriroto briroto);
    public boolean setImageViewWithAvatar(GLYImageView iv, GBriroto briroto);
    public boolean setImageViewWithAvatar(GLYImageView iv, GBriroto briroto, boolean prefetch);
}
