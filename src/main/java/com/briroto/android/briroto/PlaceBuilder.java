/*
 * Holds editable place fields and turns them into a GPlace. Coordinates that Location.isValid
 * rejects stay NaN, so hasLocation is false and toPlace returns null; an empty name stays null.
 * nameChanged reports only edits made through setName, not the constructor's values.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.Location;

public class PlaceBuilder
{
    public double _latitude = Double.NaN;
    public double _longitude = Double.NaN;
    public String _address;
    private String _name;
    private boolean _nameChanged = false;

    public PlaceBuilder(double latitude, double longitude, String name)
    {
        if (Location.isValid(latitude, longitude))
        {
            _latitude = latitude;
            _longitude = longitude;
        }
        if (!Helpers.isEmpty(name))
        {
            _name = name;
        }
    }

    public PlaceBuilder(GPlace place)
    {
        this(place.getLatitude(), place.getLongitude(), place.getName());
        // The cast throws ClassCastException for any GPlace that is not a GPlacePrivate.
        GPlacePrivate placeP = (GPlacePrivate)place;
        _address = placeP.getAddressLine1();
    }

    public String getName()
    {
        return _name;
    }

    public boolean hasLocation()
    {
        return Location.isValid(_latitude, _longitude);
    }

    public boolean nameChanged()
    {
        return _nameChanged;
    }

    public void setName(String name)
    {
        // Setting a different name flags a change that stays set even if the old name is restored
        // later.
        if (!Helpers.safeEquals(_name, name))
        {
            _nameChanged = true;
        }
        _name = name;
    }

    public GPlace toPlace()
    {
        GPlacePrivate place = (hasLocation() ? (GPlacePrivate)BrirotoFactory.createPlace(_latitude, _longitude, _name) : null);
        if (place != null)
        {
            place.setAddressLine1(_address);
        }
        return place;
    }
}
