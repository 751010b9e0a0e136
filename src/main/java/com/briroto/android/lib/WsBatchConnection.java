package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Holds only the Briroto context. No other state or behaviour is defined here.
 */
class WsBatchConnection implements GCommon {
    public WsBatchConnection(GBrirotoPrivate briroto) {
        _briroto = briroto;
    }

    private GBrirotoPrivate _briroto;
}
