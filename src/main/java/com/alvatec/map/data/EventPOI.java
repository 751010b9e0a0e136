package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.gt;
import nbisdk.nv;

/**
 * This class holds the eventPOI information
 *
 */
public class EventPOI extends POI implements NBIObject {
	private gt eventPoi;

	/**
	 * Constructor for the EventPOI class.
	 * @param eventPoi An object describing the internal event POI object.
	 */
	public EventPOI(Object eventPoi) {
		// The same object is cast to nv for the POI superclass and to gt for this field, so it
		// must be of both types.
		super((nv) eventPoi);
		this.eventPoi = (gt) eventPoi;
	}

	/**
	 * Get the event place of the event.
	 * @return Object of EventPlace class.
	 */
	public EventPlace getEventPlace() {
		// Each call wraps what fr returns in a new EventPlace.
		return new EventPlace(eventPoi.fr());
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return eventPoi;
	}

}
