package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.po;

/**
 * This class represents the rich content of an event or movie.
 * It also has information about HTML formatted strings associated with the event.
 *
 */
public class EventContent implements NBIObject {
	private po content;

	/**
	 * Constructor to create a EventContent object.
	 * @param obj  Object to instantiate a EventContent object.
	 */
	public EventContent(Object obj) {
		// The object must be a po, otherwise the cast throws ClassCastException.
		this.content = (po) obj;
	}

	/**
	 * Gets the formatted text block.
	 * @return FormattedTextBlock block object  associated with the description given to place.
	 */
	public FormattedTextBlock getFormattedTextBlock() {
		// A new FormattedTextBlock wrapper is built around the result of go on each call.
		return new FormattedTextBlock(content.go());
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return content;
	}

	/**
	 * Gets the Motion Picture Association of America rating.
	 * @return string representing the MPAA rating.
	 */
	public String getMPAARating() {
		// This and the getters below read the wrapped po on each call.
		return content.getMPAARating();
	}

	/**
	 * Gets a name for the place.
	 * @return string representing the name of place.
	 */
	public String getName() {
		return content.getName();
	}

	/**
	 * Gets the rating star for the place.
	 * @return an integer value representing the rating star for the place.
	 */
	public int getRatingStar() {
		return content.getRatingStar();
	}

	/**
	 * Gets a URL corresponding to the description.
	 * @return string representing URL corresponding to the description.
	 */
	public String getUrl() {
		return content.getUrl();
	}

	/**
	 * Checks whether the description has a rating star attribute.
	 * @return true if the description has a rating star attribute.
	 */
	public boolean hasRating() {
		return content.hasRating();
	}

}
