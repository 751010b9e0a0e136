package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.ag;

/**
 * This class has information of events associated with a particular place. A place could be a city or region like ‘Boston’, ‘North America’ etc.
 *
 */
public class EventPlace extends Place implements NBIObject {
	private ag place;
	
	/**
	 * Constructor for the EventPlace Object
	 * @param place ag object representing place of the event. 
	 */
	public EventPlace(Object place) {
		// The same ag cast feeds both the Place superclass and this field, so the object must be
		// an ag.
		super((ag) place);
		this.place = (ag) place;
	}

	/**
	 * Get the Event object for the place.
	 * @param index Index of the Event object.
	 * @return Object representing Event object.
	 * @throws IndexOutOfBoundsException
	 */
	public Event getEvent(int index) throws IndexOutOfBoundsException {
		// Each call wraps what x returns in a new Event. Use indexes from 0 to getEventCount() -
		// 1.
		return new Event(place.x(index));
	}

	/**
	 * Get the number of Events available for a particular place.
	 * @return number of Events available for a particular place.
	 */
	public int getEventCount() {
		// The event count is the value returned by O.
		return place.O();
	}
	
	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return place;
	}
}
