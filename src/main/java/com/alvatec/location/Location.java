/*
 * Mutable holder for one location fix: position, altitude, heading, horizontal velocity, satellite
 * count, status, GPS time and accuracy. Alongside them sits the bit mask valid, which marks which
 * fields hold real data. Each VALID_ constant is a distinct single bit, so flags combine with OR.
 * For example, latitude and longitude together give 0x01 | 0x02 = 0x03, and adding altitude gives
 * 0x07. Setters store values as given, with no range checks.
 */
package com.alvatec.location;

public class Location {

	public static final int VALID_ALTITUDE 			= 0x00000004;
	public static final int VALID_HEADING 			= 0x00000008;
	public static final int VALID_HORIZONTAL_VELOCITY 		= 0x00000010;
	
	public static final int VALID_LATITUDE 			= 0x00000001;
	public static final int VALID_LONGITUDE 			= 0x00000002;
	public static final int VALID_NONE 				= 0x00000000;
	
	public static final int VALID_SATELLITE_COUNT 		= 0x00000040;
	public static final int VALID_UTC_OFFSET 			= 0x00000020;
	public static final int VALID_ACCURACY                = 0x00000080;
	
	
	/**
	 * Set only through setValid and the copy constructor; the field setters never touch it, so
	 * callers must update it to match what they set.
	 */
	private int valid;
	
	private double latitude;
	private double longitude;
	private double altitude;
	
	private int accuracy;  //radius of uncertainty
	
	private double heading;
	private double horizontalVelocity ; 
	
	private int numberOfSatellites ;
	private int status;
	
	private long gpsTime;
	
	/**
	 * Every field starts at zero, so valid equals VALID_NONE and no field counts as set.
	 */
	public Location() {
		altitude = 0.0;
		gpsTime = 0;
		heading = 0.0;
		horizontalVelocity = 0.0;
		latitude = 0.0;
		longitude = 0.0;		
		numberOfSatellites = 0;
		status = 0;
		valid = 0;
		accuracy = 0;
	}
	
	/**
	 * Copies the ten stored fields through the getters. A null argument leaves every field at
	 * Java's default of zero, the same result as the no-argument constructor.
	 */
	public Location(Location locationFix) {
		if ( locationFix != null ) {
			altitude = locationFix.getAltitude();
			gpsTime = locationFix.getGpsTime();
			heading = locationFix.getHeading();
			horizontalVelocity =locationFix.getHorizontalVelocity();
			latitude = locationFix.getLatitude();
			longitude = locationFix.getLongitude();			
			numberOfSatellites = locationFix.getNumberOfSatellites();
			status = locationFix.getStatus();
			valid = locationFix.getValid();
			accuracy = locationFix.getAccuracy();
		}
	}	

	public void setLocationType(int type) {
		// the location type is not stored
	}
	
	public void setNumberOfSatellites(int n) {
		numberOfSatellites = n;
	}
	
	public int getNumberOfSatellites() {
		return numberOfSatellites;
	}

	
	public void setStatus(int s) {
		status = s;
	}
	
	public int getStatus() {
		return status;
	}


	public void setLatitude(double lat) {
		latitude = lat;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLongitude(double lon) {
		longitude = lon;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setAltitude(double a) {
		altitude = a;
	}
	
	public double getAltitude() {
		return altitude;
	}
	
	public void setHeading(double h) {
		heading = h;
	}
	
	public double getHeading() { 
		return heading;
	}
	
	
	public void setHorizontalVelocity(double hv) {
		horizontalVelocity = hv; 
	}
	
	public double getHorizontalVelocity() {
		return horizontalVelocity; 
	}
	
	public void setGpsTime(long time) {
		gpsTime = time;
	}
	
	public long getGpsTime() {
		return gpsTime;
	}
	
	/**
	 * Replaces the whole mask; to add one flag keep the others, e.g. setValid(getValid() |
	 * VALID_HEADING).
	 */
	public void setValid(int v) {
		valid = v;
	}
	
	public int getValid() {
		return valid;
	}
	
	public void setAccuracy(int a) {
		accuracy = a;
	}
	
	public int getAccuracy() {
		return accuracy;
	}
}
