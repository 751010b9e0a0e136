package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.dv;

/**
 * This class represents the road information
 *
 */
public class DataRoadInfo implements NBIObject {

	private dv roadInfo;

	/**
	 * Constructor for the DataRoadInfo class.
	 * @param roadInfo An object describing the internal road information attributes.
	 */
	public DataRoadInfo(Object roadInfo) {
		// The object must be a dv, otherwise the cast throws ClassCastException.
		this.roadInfo = (dv) roadInfo;
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return roadInfo;
	}

	/**
	 * Get primary way associated with the road
	 * @return string representing primary way
	 */
	public String getPrimary() {
		// Primary and secondary values are read from the wrapped dv on each call.
		return roadInfo.getPrimary();
	}

	/**
	 * Get secondary way associated with the road
	 * @return string representing secondary way
	 */
	public String getSecondary() {
		return roadInfo.getSecondary();
	}

}
