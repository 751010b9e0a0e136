/*
 * Passes region entries on to an AutoProxArrivalMonitor and ignores region exits; listener must be
 * set before the first entry arrives.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GRegion;

public final class ProximityRelay implements GProximityListener
{
	@Override
	public final void regionEntered(GRegion region)
	{
		listener.regionEntered(region);
	}

	@Override
	public final void regionLeft(GRegion region)
	{
	}

	public AutoProxArrivalMonitor listener;
}
