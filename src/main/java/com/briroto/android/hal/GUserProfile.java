package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;

public interface GUserProfile extends GCommon
{
    boolean fetch();

    String getName();

    GDrawable getAvatar();
}
