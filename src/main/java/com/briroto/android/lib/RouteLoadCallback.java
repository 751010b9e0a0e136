/*
 * Marker type: adds no members beyond those of GCommon.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface RouteLoadCallback extends GCommon {
}
