package com.briroto.android.mapfragment;

/**
 * Container class for geo-spatial positioning.
 */
public class GMapLatLng
{

	/**
	 * Latitude.
	 */
	public double latitude;

	/**
	 * Longitude.
	 */
	public double longitude;

	/**
	 * NaN coordinates make a default point invalid.
	 */
	public GMapLatLng()
	{
		this.latitude = Double.NaN;
		this.longitude = Double.NaN;
	}

	public GMapLatLng(double lat,
		double lng)
	{
		this.latitude = lat;
		this.longitude = lng;
	}

	/**
	 * Returns whether this point has valid coordinates.
	 */
	public static boolean isValid(double lat,
		double lng,
		boolean allowAtOrigin)
	{
		// NaN and out-of-range values fail; exactly (0, 0) fails unless allowAtOrigin, e.g. (0, 5)
		// passes either way.
		return ((!Double.isNaN(lat)) && (!Double.isNaN(lng)) && (((allowAtOrigin) || ((0.0 != lat) || (0.0 != lng)))) && (lat >= (-90.0)) && (lat <= 90.0) && (lng >= (-180.0)) && (lng <= 180.0));
	}

	/**
	 * Returns whether this point has valid coordinates.
	 */
	public boolean isValid(boolean allowAtOrigin)
	{
		return GMapLatLng.isValid(this.latitude, this.longitude, allowAtOrigin);
	}
}
