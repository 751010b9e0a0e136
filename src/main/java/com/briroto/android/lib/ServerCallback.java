/*
 * Declares three callbacks: one for a location change, one for a reset, and one for a response
 * carrying a string, a primitive and a flag.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

public interface ServerCallback extends GCommon {
    void locationChanged(GLocation gLocation);

    void onReset();

    void onResponse(String str, GPrimitive gPrimitive, boolean z);
}
