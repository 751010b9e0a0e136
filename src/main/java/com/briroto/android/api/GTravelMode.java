package com.briroto.android.api;

import com.briroto.android.core.GComparable;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

public interface GTravelMode extends GPersistable, GComparable
{
    int getMode();
    GPrimitive getSettings();
}
