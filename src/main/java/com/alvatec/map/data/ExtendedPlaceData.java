package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.pt;

/**
 * This class represents extended place data and hence could be a point of interest.
 * It contains additional information to a POI like a POI’s description, tagline for a POI, POI’ offer description etc.
 * The following description discusses the attributes related to data specific to a particular POI.
 *
 */
public class ExtendedPlaceData implements NBIObject { 
	/**
	 * Key DESCRIPTION
	 */
	public static final String KEY_DESCRIPTION = "description";
	
	/**
	 * Key hours of operation
	 */
	public static final String KEY_HOURS_OF_OPERATION  = "hours-of-operation";
	
	/**
	 * Key for offer description.
	 */
	public static final String KEY_OFFER_DESCRIPTION   = "offer-description";
	
	/**
	 * Key for offer expiration date.
	 */
	public static final String KEY_OFFER_EXPIRATION_TIME  = "offer-expiration-date";
	
	/**
	 * Key for offer name
	 */
	public static final String KEY_OFFER_NAME          = "offer-name";
	
	/**
	 * Key for offer text
	 */
	public static final String KEY_OFFER_TEXT          = "offer-text";
	
	/**
	 * Key for offer URL.
	 */
	public static final String KEY_OFFER_URL           = "offer-url";
	
	/**
	 * Key for parking
	 */
	public static final String KEY_PARKING             = "parking";
	
	/**
	 * The KEY_ constants above are plain strings. getDataValue accepts any string, so those keys
	 * are not enforced by this class.
	 */
	private pt placeData;

	/**
	 * Constructor for the ExtendedPlaceData class
	 * @param placeData pt object representing the extended place data.
	 */
	public ExtendedPlaceData(Object placeData) {
		// The object must be a pt, otherwise the cast throws ClassCastException.
		this.placeData = (pt) placeData;
	}

	/**
	 * Get the average rating of a rated place.
	 * @return a float value, representing average rating of a rated place
	 */
	public float getAverageRating() {
		return placeData.getAverageRating();
	}

	/**
	 * Gets the cookie value. Once a rated place is downloaded onto the device, a checksum value is assigned 
	 * called the cookie for devices identification..
	 * @return the cookie object.
	 */
	public Object getCookie() {
		// The cookie is returned untyped from jZ, so callers must know its type before casting.
		return placeData.jZ();
	}

	/**
	 * Returns the number of Pairs i.e. the description and value pairs added at the time of POI customization by a particular provider like HotJobs, Google etc. 
	 * For e.g.: “Recommendations" can a Name and “English" can be a Value for this Name.
	 * @param index
	 * @throws IndexOutOfBoundsException
	 * @return NBIPair object which contains the name value pair.
	 */
	public Pair getDataPair(int index) throws IndexOutOfBoundsException {
		// Each call wraps what bf returns in a new Pair. Use indexes from 0 to getDataPairCount()
		// - 1.
		return new Pair(placeData.bf(index));
	}

	/**
	 * Get the number of name value pairs for a particular data pair.
	 * @return an integer representing the number of name value pair.
	 */
	public int getDataPairCount() {
		return placeData.getDataPairCount();
	}

	/**
	 * Get the value of the Data. A Data for a POI could be
	 * e.g. Name is “Description” and Value “POI 1.0 desc” where “POI 1.0” is a point of interest’s name.
	 * @param data String representing a data description or name.
	 * @return Value String, representing a data value associated with each Data
	 */
	public String getDataValue(String data) {
		// The data name is passed through unchanged, for example KEY_DESCRIPTION.
		return placeData.getDataValue(data);
	}

	/**
	 * Returns the rich text alternative of a particular event. Here event can be review, description etc., of a POI customized by provider like HotJobs, Google etc. 
	 * For e.g., HotJobs POI can have strings associated with rich text.
	 * @return formatted text block object associated with the place.
	 */
	
	public FormattedTextBlock getFormattedContent() {
		// A new FormattedTextBlock wrapper is built around the result of jY on each call.
		return new FormattedTextBlock(placeData.jY());
	}

	/**
	 * Gets the ID attribute for the place information.
	 *
	 * @return a string representing the ID attribute for the place information
	 */
	public String getID() {
		return placeData.getID();
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return placeData;
	}

	/**
	 * Get the number of ratings attribute for a rated place for a particular rated POI.
	 * @return an integer, representing the number of ratings
	 */
	public int getRatingsCount() {
		return placeData.getRatingsCount();
	}

	/**
	 * Used to get the tagline for a POI e.g. “42 N, 71 W” is a POI name and its tagline can be “ We can help you find more than 2000 Coffee shops.
	 * @return the string representing a tag line.
	 */
	public String getTagline() {
		return placeData.getTagline();
	}

	/**
	 * This specifies whether the place has a rating.
	 * @return a boolean value, representing whether place has rating.
	 */
	public boolean hasRating() {
		return placeData.hasRating();
	}

	/**
	 * Checks the Enhance POI Flag
	 * @return a boolean value
	 */
	public boolean isEnhancedPOI() {
		// The enhanced flag is read directly from the wrapped pt.
		return placeData.isEnhancedPOI();
	}

}
