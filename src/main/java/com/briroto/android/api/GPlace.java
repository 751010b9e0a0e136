package com.briroto.android.api;

import com.briroto.android.core.GComparable;
import com.briroto.android.core.GLatLng;

public interface GPlace extends GLatLng, GComparable
{
    String getName();
    GPlace clone();
}
