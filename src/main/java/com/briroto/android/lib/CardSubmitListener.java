/*
 * Marker listener interface that adds no members beyond those inherited from GCommon.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface CardSubmitListener extends GCommon
{
}
