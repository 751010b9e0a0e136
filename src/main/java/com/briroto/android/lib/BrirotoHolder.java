package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Wraps a Briroto instance so it can be passed wherever a GCommon is expected.
 */
public class BrirotoHolder implements GCommon {

    public GBrirotoPrivate briroto;

    public BrirotoHolder(GBrirotoPrivate brirotoInstance) {
        this.briroto = brirotoInstance;
    }
}
