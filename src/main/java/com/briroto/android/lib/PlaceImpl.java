/*
 * Holds a place as coordinates, optional name, two address lines, phone number and image, and
 * converts it to and from a keyed primitive using the short keys lt, ln, nm, al1, al2, phn and
 * imgurl. encode always writes the coordinates and writes each text field only when non-empty;
 * decode reads them all back and rebuilds the image from its URL. Equality compares names exactly
 * and coordinates truncated to thousandths. setImage builds a cache path from the coordinates and
 * name current at that call, so later changes to them leave the path as it was.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

import unnamed.Strings;

public class PlaceImpl implements GPlacePrivate
{
    /**
     * Starts at coordinates 0,0 with every string and the image null.
     */
    public PlaceImpl()
    {
        // Initialize data
        _latitude = 0;
        _longitude = 0;
    }

    public PlaceImpl(double latitude, double longitude, String name)
    {
        // Initialize data
        _latitude = latitude;
        _longitude = longitude;
        _name = name;
    }

    /**
     * Returns a clone of the object.
     *
     * @return A clone of the object.
     */
    @Override
    public GPlace clone()
    {
        // Create clone
        PlaceImpl clone = new PlaceImpl();
        // Copies coordinates, name, address lines and phone number; _image is not assigned, so it
        // stays null in the clone.
        clone._latitude = _latitude;
        clone._longitude = _longitude;
        clone._name = _name;
        clone._addressLine1 = _addressLine1;
        clone._addressLine2 = _addressLine2;
        clone._phoneNumber = _phoneNumber;
        return clone;
    }

    @Override
    public boolean isEqual(GCommon common)
    {
        // Safe cast
        PlaceImpl place = (PlaceImpl)common;
        // A null argument passes the cast and returns false here, while any object that is not a
        // PlaceImpl throws ClassCastException on the cast above.
        if (null == place)
        {
            return false;
        }

        // Check name
        if (!Helpers.safeEquals(_name, place._name))
        {
            return false;
        }

        // Check coordinates
        final double THRESHOLD = 1000.0;
        // Scaling by 1000 and truncating toward zero compares whole thousandths: 37.12345 and
        // 37.12399 both give 37123 and match, while 37.1239 and 37.1241 give 37123 and 37124 and
        // differ though closer; values just either side of zero such as -0.0005 and 0.0005 both
        // give 0.
        int lat1 = ((int)(_latitude * THRESHOLD));
        int lng1 = ((int)(_longitude * THRESHOLD));
        int lat2 = ((int)(place._latitude * THRESHOLD));
        int lng2 = ((int)(place._longitude * THRESHOLD));
        if (lat1 != lat2)
        {
            return false;
        }
        // Reached only when the names and scaled latitudes match, so the scaled longitude alone
        // decides.
        return (lng1 == lng2);
    }

    /**
     * The options argument is not read; coordinates are written even when they are 0,0.
     */
    @Override
    public void encode(GPrimitive dst, int options)
    {
        // Encode into provided object
        dst.put(Helpers.staticString("lt"), _latitude);
        dst.put(Helpers.staticString("ln"), _longitude);

        // Add non-empty fields
        if (!Helpers.isEmpty(_name))
        {
            dst.put(Helpers.staticString("nm"), _name);
        }
        if (!Helpers.isEmpty(_addressLine1))
        {
            dst.put(Helpers.staticString("al1"), _addressLine1);
        }
        if (!Helpers.isEmpty(_addressLine2))
        {
            dst.put(Helpers.staticString("al2"), _addressLine2);
        }
        if (!Helpers.isEmpty(_phoneNumber))
        {
            dst.put(Helpers.staticString("phn"), _phoneNumber);
        }

        // Put image URL in there
        if (null != _image)
        {
            // Only the image URL is stored, not its drawable data, so decode recreates the image
            // as a CachedImage with no drawable.
            dst.put(Helpers.staticString("imgurl"), _image.getUrl());
        }
    }

    @Override
    public void decode(GPrimitive src)
    {
        // Decode basic items
        _latitude = src.getDouble(Helpers.staticString("lt"));
        _longitude = src.getDouble(Helpers.staticString("ln"));
        // Every text field is overwritten with whatever getString yields, so keys absent from src
        // replace any earlier values here.
        _name = src.getString(Helpers.staticString("nm"));
        _addressLine1 = src.getString(Helpers.staticString("al1"));
        _addressLine2 = src.getString(Helpers.staticString("al2"));
        _phoneNumber = src.getString(Helpers.staticString("phn"));

        // Create image
        String url = src.getString(Helpers.staticString("imgurl"));
        // When imgurl is empty any existing _image is kept rather than cleared.
        if (!Helpers.isEmpty(url))
        {
            _image = new CachedImage(url, null);
        }
    }

    ///
    /// GPlace Implementation
    ///

    @Override
    public String getAddressLine2()
    {
        return _addressLine2;
    }

    @Override
    public boolean hasLocation()
    {
        return Location.isValid(_latitude, _longitude);
    }

    @Override
    public double getLatitude()
    {
        return _latitude;
    }

    @Override
    public int getLatitudeE6()
    {
        // Scales to millionths and truncates toward zero: 37.7749295 gives 37774929.
        return (int)(_latitude * 1E6);
    }

    @Override
    public double getLongitude()
    {
        return _longitude;
    }

    @Override
    public int getLongitudeE6()
    {
        // Same truncation as latitude: -122.4194155 gives -122419415, moving toward zero rather
        // than down.
        return (int)(_longitude * 1E6);
    }

    @Override
    public String getPhoneNumber()
    {
        return _phoneNumber;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public String getAddressLine1()
    {
        return _addressLine1;
    }

    @Override
    public void setAddressLine2(String addressLine2)
    {
        _addressLine2 = addressLine2;
    }

    @Override
    public GImage getImage()
    {
        return _image;
    }

    @Override
    public void setImage(GDrawable drawableFromPlatform)
    {
        // Ignore null reference
        if (null == drawableFromPlatform)
        {
            // A null drawable leaves any image already set untouched.
            return;
        }

        // Generate path and store off the provided image data
        StringBuilder builder = Strings.newBuilder(256, "briroto-place:");
        builder.append(_latitude);
        builder.append('_');
        builder.append(_longitude);
        if (!Helpers.isEmpty(_name))
        {
            builder.append('_');
            builder.append(_name);
        }
        builder.append(".jpg");

        // Store off image
        _image = new CachedImage(builder.toString(), drawableFromPlatform);
    }

    @Override
    public void setLocation(double latitude, double longitude)
    {
        // Moving the place does not rename an image already stored through setImage.
        _latitude = latitude;
        _longitude = longitude;
    }

    @Override
    public void setName(String name)
    {
        _name = name;
    }

    @Override
    public void setAddressLine1(String addressLine1)
    {
        _addressLine1 = addressLine1;
    }

    @Override
    public void setPhoneNumber(String phoneNumber)
    {
        _phoneNumber = phoneNumber;
    }

    public double _latitude;
    public double _longitude;
    public String _name;
    public String _addressLine1;
    public String _addressLine2;
    public String _phoneNumber;
    /**
     * Null until setImage receives a drawable or decode finds a non-empty imgurl.
     */
    public GImagePrivate _image;
}
