package com.briroto.android.debug;

import com.briroto.android.api.GBriroto;

/**
 * Hands the object explorer the running core; the app names its implementation in the
 * explorer's intent (extra "BRIROTO_API_HOLDER"), which creates it with its no-argument
 * constructor.
 */
public interface GBrirotoHolder
{
    GBriroto getBriroto();
}
