/*
 * Provides fixed post and location rates that do not change over time; start only stores the
 * briroto reference, and stop and eventsOccurred do nothing.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class FixedDataRateModule implements GDataRateModule {
	public GBrirotoPrivate briroto;
	/**
	 * Defaults that stay in effect until setConfig supplies a value at or above the floor.
	 */
	public int postRate = 120000;
	public int locationRate = 30000;

	public FixedDataRateModule() {
	}

	public void start(GBrirotoPrivate briroto) {
		this.briroto = briroto;
	}

	public void stop() {
	}

	public void eventsOccurred(GBriroto briroto, int type, int code, Object source) {
	}

	//*********************************
	// GDataRateModule
	//*********************************

	public String getModuleName() {
		return BrirotoConstants.MODULE_FIXED();
	}
	
	/**
	 * A null config keeps both rates. Each value is read as a long, cast to int, and used only if
	 * it reaches its floor: post_rate 3000 is below 5000 and leaves postRate at 120000, while
	 * location_rate 2000 clears the 1000 floor and replaces 30000.
	 */
	public void setConfig(GPrimitive config) {
		if (null != config) {
			int value = (int)config.getLong(Helpers.staticString("post_rate"));
			if (value >= 5 * 1000) postRate = value;
			value = (int)config.getLong(Helpers.staticString("location_rate"));
			if (value >= 1 * 1000) locationRate = value;
		}
	}
	
	public int getPostRate() {
		return postRate;
	}
	
	public int getLocationRate() {
		return locationRate;
	}

	/**
	 * Always false.
	 */
	public boolean isStrict() {
		return false;
	}
}
