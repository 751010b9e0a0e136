package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.ia;

/**
 * The event class has information about the event attributes.
 *
 */
public class Event implements NBIObject {
	private ia event;

	/**
	 * Constructor for the Event class
	 * @param event An object, representing the internal event.
	 */
	public Event(Object event) {
		// The object must be an ia, otherwise the cast throws ClassCastException.
		this.event = (ia) event;
	}

	/**
	 * Gets the EventPerformance object of a particular showtime from a search response.
	 * @param index for getting the object
	 * @throws IndexOutOfBoundsException
	 * @return An EventPerformance object.
	 */

	public EventPerformance getEventPerformance(int index)
	throws IndexOutOfBoundsException {
		// Each call wraps what ad returns in a new EventPerformance, so repeated calls give
		// distinct wrappers. Use indexes from 0 to getEventPerformancesCount() - 1.
		return new EventPerformance(event.ad(index));
	}

	/**
	 * Gets number of EventPerformance objects.
	 * @return Number of EventPerformance objects available for a particular event.
	 */
	public int getEventPerformancesCount() {
		return event.getEventPerformancesCount();
	}

	/**
	 * Returns the filtered value for a particular event.
	 * @param filter for returning associated filtered value. Currently the way to get the filtered values is not defined.
	 * @return String representing the associated filtered value.
	 */
	public String getFilter(String filter) {
		// The filter name is passed through unchanged to the wrapped ia.
		return event.getFilter(filter);
	}

	/**
	 * Returns the rich text alternative of a particular event. For e.g., Movie name  or event name can be specified with HTML tags called URL, Color in a rich text.
	 * @return Object of FormattedTextBlock class.
	 */
	public FormattedTextBlock getFormattedTextBlock() {
		// A new FormattedTextBlock wrapper is built around the result of go on each call.
		return new FormattedTextBlock(event.go());
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return event;
	}

	/**
	 * Returns the MPAArating for a particular event.
	 * @return A string, representing the MPAA rating. e.g., Rated ‘G" for General Audiences, Rated ‘PG" for parental guidance etc.
	 */
	public String getMPAARating() {
		return event.getMPAARating();
	}

	/**
	 * Returns a Event name or movie name for a particular id.
	 * @return A string, representing the name event.
	 */
	public String getName() {
		return event.getName();
	}

	/**
	 * Gets the rating star rating for a particular event.
	 * @return An integer, representing the rating Star for the event
	 */
	public int getRatingStar() {
		return event.getRatingStar();
	}

	/**
	 * Used to return Url of Event or movie.
	 * @return A string, representing the Url.
	 */
	public String getUrl() {
		return event.getUrl();
	}

	/**
	 * Gets information about if the event has rating attribute.
	 * @return A boolean, representing if event has rating attribute or not
	 */
	public boolean hasRating() {
		return event.hasRating();
	}

}
