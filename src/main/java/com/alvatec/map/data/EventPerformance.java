package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.qz;

/**
 * This class has information about the show time of a specific event. 
 * Show time for a particular movie, description of the show time etc. 
 * are some of the examples of information about the show time.
 *
 */
public class EventPerformance implements NBIObject {

	private qz performance;

	/**
	 * Costruct the EventPerformance for the internal object
	 * @param performance qz object representing the EventPerformance object 
	 */
	public EventPerformance(Object performance) {
		// The object must be a qz, otherwise the cast throws ClassCastException.
		this.performance = (qz) performance;
	}

	/**
	 * Gets the date or time for the end of show time. 
	 * For e.g. a show time can end at '1600 hrs' time or '1/1/2000' date.
	 * @return The date and time used to define the end of show time. 
	 * The date and time resolution should be specific up to a minute.
	 */
	
	public long getEndTime() {
		// The end time is returned as a long from the wrapped qz, with no conversion here.
		return performance.getEndTime();
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return performance;
	}

	/**
	 * Get a name value pair of a particular show time.
	 * @param index The index of the name value pair.
	 * @throws IndexOutOfBoundsException
	 * @return name value pair.
	 */
	public Pair getPerformanceDetail(int index)
	throws IndexOutOfBoundsException {
		// Each call wraps what bm returns in a new Pair. Use indexes from 0 to
		// getPerformanceDetailsCount() - 1.
		return new Pair(performance.bm(index));
	}

	/**
	 * Get the number of name value pairs available for a particular show time.
	 * @return Integer reprsenting number of name value pair.
	 */
	public int getPerformanceDetailsCount() {
		return performance.getPerformanceDetailsCount();
	}

	/**
	 * Gets the date or time for the start of show time. For e.g. a show time can start at '1200' hrs time 
	 * or '12/1/2000' date.
	 * @return time durations.
	 */
	public long getStartTime() {
		return performance.getStartTime();
	}

	/**
	 * Return the UTC offset for Show time.
	 * @return offset hour or minutes between local time and utc zone.
	 */
	public int getUtcOffset() {
		// The offset is returned as is. Applying it to the start or end time is up to the caller.
		return performance.getUtcOffset();
	}
	
	/**
	 * Return a boolean value which states that whether the show time is available for the entire day. 
	 * Show time for an entire day on a particular date or time, for e.g. a show time could be available for an entire day at ‘12/1/2004’.
	 * @return a boolean value which states that whether the show time is available for the entire day.
	 */
	public boolean isAllDay() {
		// This is read straight from the wrapped qz; no time check is made here.
		return performance.isAllDay();
	}

	/**
	 * Returns a boolean value which states that whether the show time could be a bargain show time. 
	 * A show time could be declared "bargain" if the price for this show time is low.
	 * @return a boolean value which states that whether the show time could be a bargain show time.
	 */
	public boolean isBargainPerformance() {
		// The bargain flag comes from kH on the wrapped qz.
		return performance.kH();
	}
	
	/**
	 * Returns a boolean value which states that if the show time applies to several days or date.
	 * An indeterminate time applies to several dates and is not for a specific date or time.
	 * @return a boolean value which states that if the show time applies to several days or date.
	 */
	public boolean isIndeterminateTime() {
		return performance.isIndeterminateTime();
	}

}
