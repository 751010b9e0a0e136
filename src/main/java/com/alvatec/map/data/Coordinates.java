package com.alvatec.map.data;

/**
 * This class represent latitude and longitude coordinates of a POI.
 *
 */
public class Coordinates {
	private double latitude;
	private double longitude;

	/**
	 * Constructor for coordinates class.
	 * @param latitude Latitude represented in radians.
	 * @param longitude Longitude represented in radians.
	 */
	public Coordinates(double latitude, double longitude) {
		// Values are stored as given, with no range check and no conversion from degrees, so
		// callers must pass radians.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * This method is used for comparing two coordinates objects.
	 * @param coordinate Coordinates object to be compared.
	 * @return Boolean value indicating whether two coordinates are the same.
	 */
	public boolean equal(Coordinates coordinate) {
		// This is an exact double comparison, so values that differ only by rounding are not
		// equal, and a NaN part never matches. It does not override Object.equals, so collections
		// still compare by identity.
		return (latitude == coordinate.latitude && longitude == coordinate.longitude);
	}

	/**
	 * Get the latitude value of a particular coordinate.
	 * @return A double value representing latitude in radians.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Get the longitude value of a particular coordinate.
	 * @return A double value representing longitude in radians.
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Set the latitude value for a particular coordinate.
	 * @param latitude for setting value of latitude.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Set the longitude value for a particular coordinate.
	 * @param longitude for setting value of longitude.
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
