package com.briroto.android.api;

import com.briroto.android.core.GComparable;
import com.briroto.android.core.GPersistable;

public interface GAppProfile extends GPersistable, GComparable
{
    String getId();
    String getName();
    GImage getIcon();
}
