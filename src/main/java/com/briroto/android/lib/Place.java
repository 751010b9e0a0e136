/*
 * Models a place with coordinates, a name, two address lines, a phone number and an optional
 * image. Setters fill the fields after construction. setImage derives an image URL from the fields
 * already set. isEqual treats two places as equal when their names match and their coordinates
 * agree after truncation. encode and decode map the fields to and from short keys on a GPrimitive,
 * and only the image URL is stored, not its drawable.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class Place implements GPlacePrivate
{
	public Place()
	{
		_latitude = 0.0;
		_longitude = 0.0;
	}

	/**
	 * Address lines, phone number and image stay null here until their setters are called.
	 */
	public Place(double lat, double lng, String name)
	{
		_latitude = lat;
		_longitude = lng;
		_name = name;
	}

	// GPlace
	@Override
	public boolean hasLocation()
	{
		return Location.isValid(_latitude, _longitude);
	}

	// GPlace
	@Override
	public double getLatitude()
	{
		return _latitude;
	}

	// GPlace
	@Override
	public double getLongitude()
	{
		return _longitude;
	}

	// GPlace
	@Override
	public int getLatitudeE6()
	{
		// Multiplying by one million and casting truncates toward zero, so 47.1234567 gives
		// 47123456 and -122.25 gives -122250000.
		return (int)(_latitude * E6);
	}

	// GPlace
	@Override
	public int getLongitudeE6()
	{
		return (int)(_longitude * E6);
	}

	// GPlace
	@Override
	public String getName()
	{
		return _name;
	}

	// GPlace
	@Override
	public GPlace clone()
	{
		// The image is not copied, so the clone starts with no image, while the strings are shared
		// by reference.
		Place p = new Place();
		p._latitude = _latitude;
		p._longitude = _longitude;
		p._name = _name;
		p._addressLine1 = _addressLine1;
		p._addressLine2 = _addressLine2;
		p._phoneNumber = _phoneNumber;
		return p;
	}

	@Override
	public String getAddressLine1()
	{
		return _addressLine1;
	}

	@Override
	public String getAddressLine2()
	{
		return _addressLine2;
	}

	@Override
	public String getPhoneNumber()
	{
		return _phoneNumber;
	}

	@Override
	public GImage getImage() {
		return _image;
	}

	// GPlacePrivate
	@Override
	public void setName(String name)
	{
		_name = name;
	}

	// GPlacePrivate
	@Override
	public void setLocation(double latitude, double longitude)
	{
		_latitude = latitude;
		_longitude = longitude;
	}

	// GPlacePrivate
	@Override
	public void setAddressLine1(String addressLine1)
	{
		_addressLine1 = addressLine1;
	}

	// GPlacePrivate
	@Override
	public void setAddressLine2(String addressLine2)
	{
		_addressLine2 = addressLine2;
	}

	// GPlacePrivate
	@Override
	public void setPhoneNumber(String phoneNumber)
	{
		_phoneNumber = phoneNumber;
	}

	// GPlacePrivate
	@Override
	public void setImage(GDrawable drawable)
	{
		// A null drawable leaves any existing image unchanged. The URL uses the current location
		// and name, so set them first. For example, 47.5, -122.25, "Home" gives
		// "briroto-place:47.5_-122.25_Home.jpg".
		if (drawable != null)
		{
			// Construct URL in the format "briroto-place:lat_lng_name.jpg"
			StringBuilder strBuf = new StringBuilder(256);
			strBuf.append("briroto-place:");
			strBuf.append(_latitude);
			strBuf.append('_');
			strBuf.append(_longitude);

			if (!Helpers.isEmpty(_name))
			{
				strBuf.append('_');
				strBuf.append(_name);
			}

			strBuf.append(".jpg");

			_image = new Image(strBuf.toString(), drawable);
		}
	}

	// GCommon
	@Override
	public boolean isEqual(GCommon other)
	{
		boolean result = false;

		// A non-Place argument makes this cast throw, while a null argument passes the cast and
		// yields false.
		Place o = (Place)other;

		if ((null != o) && (Helpers.safeEquals(_name, o._name)))
		{
			// Compare coordinates truncated to three decimal places
			int lat1 = (int)(_latitude * 1000);
			int lng1 = (int)(_longitude * 1000);
			int lat2 = (int)(o._latitude * 1000);
			int lng2 = (int)(o._longitude * 1000);

			// Truncation makes 47.1239 and 47.1231 equal, since both become 47123, but 47.1239 and
			// 47.1241 unequal, even though they are closer together.
			if ((lat1 == lat2) && (lng1 == lng2))
			{
				result = true;
			}
		}

		return result;
	}

	// GCommon
	@Override
	public void encode(GPrimitive object, int flags)
	{
		// Coordinates are always written, even when zero, while each string below is written only
		// when non-empty.
		object.put(Helpers.staticString("lt"), _latitude);
		object.put(Helpers.staticString("ln"), _longitude);

		if (!Helpers.isEmpty(_name))
		{
			object.put(Helpers.staticString("nm"), _name);
		}

		if (!Helpers.isEmpty(_addressLine1))
		{
			object.put(Helpers.staticString("al1"), _addressLine1);
		}

		if (!Helpers.isEmpty(_addressLine2))
		{
			object.put(Helpers.staticString("al2"), _addressLine2);
		}

		if (!Helpers.isEmpty(_phoneNumber))
		{
			object.put(Helpers.staticString("phn"), _phoneNumber);
		}

		if (_image != null)
		{
			// Only the URL is persisted, so decoding rebuilds the image without its drawable.
			object.put(Helpers.staticString("imgurl"), _image.getUrl());
		}
	}

	// GCommon
	@Override
	public void decode(GPrimitive object)
	{
		_latitude = object.getDouble(Helpers.staticString("lt"));
		_longitude = object.getDouble(Helpers.staticString("ln"));
		_name = object.getString(Helpers.staticString("nm"));
		_addressLine1 = object.getString(Helpers.staticString("al1"));
		_addressLine2 = object.getString(Helpers.staticString("al2"));
		_phoneNumber = object.getString(Helpers.staticString("phn"));

		String url = object.getString(Helpers.staticString("imgurl"));
		// A missing or empty URL leaves any current image untouched rather than clearing it.
		if (!Helpers.isEmpty(url))
		{
			_image = new Image(url, null);
		}
	}

	public double _latitude;
	public double _longitude;
	public String _name;
	public String _addressLine1;
	public String _addressLine2;
	public String _phoneNumber;
	public GImagePrivate _image;

	/**
	 * Scale factor shared by the two E6 getters.
	 */
	private static final double E6 = 1E6;
}
