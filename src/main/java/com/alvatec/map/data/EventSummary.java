package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.fx;

/**
 * This class has summary information for a particular event. For e.g. In case of events like Movie, 
 * information about number of show times available for a particular movie, “TBD” for the information related 
 * to remaining categories can be useful. It does not contain information like number of times napkins are 
 * available for the breast feeding mother. This information will be found as a point of interest.
 *
 */
public class EventSummary implements NBIObject {
	private fx summary;

	/**
	 * Constructor for EventSummary class
	 * @param summary fx object representing the EventSummary
	 */
	public EventSummary(Object summary) {
		// The object must be an fx, otherwise the cast throws ClassCastException.
		this.summary = (fx) summary;
	}

	/**
	 * Gets the Category object representing the event category.
	 * @return Category object representing the event category.
	 */
	public Category getCategory() {
		// A new Category is built from eS on each call, so results should not be compared by
		// identity.
		return new Category(summary.eS());
	}

	/**
	 * Gets reference count of the event in the local database.
	 * @return Reference count of the event in the local database.
	 */
	public int getCount() {
		return summary.getCount();
	}

	/**
	 * Get the name value pair of a particular filter.
	 * @param index The index of the name value pair.
	 * @throws IndexOutOfBoundsException
	 * @return name value pair.
	 */
	public Pair getFilter(int index) throws IndexOutOfBoundsException {
		// This is indexed access to filters; the valid range runs from 0 to getFilterCount() - 1.
		return new Pair(summary.W(index));
	}

	/**
	 * Returns the filtered value for a particular event.
	 * e.g. Event like movie can have filters like Duration, Event Time etc.
	 * @param filter filter name e.g. Duration, Showtime etc. Currently the way to get the filtered values is not defined.
	 * @return filtered value associated with the filter.
	 */
	public String getFilter(String filter) {
		// This overload looks a filter up by name rather than by index, and passes the name
		// through unchanged.
		return summary.getFilter(filter);
	}

	/**
	 * Gets the number of filters for a particular event,
	 * @return number of filters for a particular event,
	 */
	public int getFilterCount() {
		return summary.getFilterCount();
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return summary;
	}

	/**
	 * Gets date and time in UTC time format when the information was last probed.
	 * @return date and time in UTC time format when the information was last probed.
	 */
	public long getTime() {
		return summary.getTime();
	}

	/**
	 * Gets UTC offset of local time.
	 * @return UTC offset of local time.
	 */
	public long getUtcOffset() {
		// This returns long, while EventPerformance.getUtcOffset returns int.
		return summary.getUtcOffset();
	}

}
