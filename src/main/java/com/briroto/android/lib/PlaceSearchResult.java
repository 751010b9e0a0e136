/*
 * Holds one place search hit: its location, name, address, url, icon and two phone-number lists,
 * all stored as passed to the constructor. Every getter returns its field as stored except
 * getName, which fills in a fallback name on first use when the stored name is empty.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class PlaceSearchResult implements GPlaceSearchResult
{
    public PlaceSearchResult(GLatLng latlng,
                             String name,
                             String address,
                             String url,
                             GImage icon,
                             GVector<String> typeNumbers,
                             GVector<String> numbers)
    {
        _location = latlng;
        _name = name;
        _address = address;
        _url = url;
        _icon = icon;
        // The typeNumbers parameter becomes the phone-number types list, and both vectors are kept
        // by reference and handed out as GArray by their getters.
        _phoneNumberTypes = typeNumbers;
        _phoneNumbers = numbers;
    }

    @Override
    public GLatLng getLocation()
    {
        return _location;
    }

    @Override
    public String getName()
    {
        // The fallback is the latitude and longitude joined by ", ", or the literal "no name" when
        // the location is null, and it is written back into _name so later calls return the same
        // string without rebuilding it.
        if (Helpers.isEmpty(_name))
        {
            StringBuilder sb = new StringBuilder(64);
            if (_location == null)
            {
                sb.append("no name");
            }
            else
            {
                sb.append(_location.getLatitude());
                sb.append(", ");
                sb.append(_location.getLongitude());
            }
            _name = sb.toString();
        }
        return _name;
    }

    @Override
    public String getAddress()
    {
        return _address;
    }

    @Override
    public String getUrl()
    {
        return _url;
    }

    @Override
    public GImage getIcon()
    {
        return _icon;
    }

    @Override
    public GArray<String> getPhoneNumberTypes()
    {
        return _phoneNumberTypes;
    }

    @Override
    public GArray<String> getPhoneNumbers()
    {
        return _phoneNumbers;
    }

    private GLatLng  _location;
    private String   _name;
    private String   _address;
    private String   _url;
    private GImage   _icon;
    private GVector<String> _phoneNumberTypes;
    private GVector<String> _phoneNumbers;
}
