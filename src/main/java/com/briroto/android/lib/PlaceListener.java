/*
 * Callback for receiving a place, which also carries the GCommon contract.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;

public interface PlaceListener
        extends GCommon
{
    public void onPlaceReceived(GPlace place);
}
