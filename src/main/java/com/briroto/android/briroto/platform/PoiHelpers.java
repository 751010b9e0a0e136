package com.briroto.android.briroto.platform;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GPoiBuilder;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GPoiManagerPrivate;

/**
 * Converts between places (share destinations) and saved places (POIs of the user or of a private
 * group), compares them and saves the user's home, work and custom places.
 */
public class PoiHelpers
{
    /**
     * A POI named like the place, at its location, with the given label ("home", "work",
     * "custom" ...) and the place's address line.
     */
    public static GPoi createPoiFromPlace(GPlace place, String label)
    {
        GPoiBuilder builder = BrirotoFactory.createPoiBuilder();
        builder.setName(place.getName());
        builder.setLabel(label);
        builder.setLocation(place);
        if (place instanceof GPlacePrivate)
        {
            String line1 = ((GPlacePrivate)place).getAddressLine1();
            if (!Helpers.isEmpty(line1))
            {
                builder.setAddress(BrirotoFactory.createAddress(line1, null, null, null, null, null));
            }
        }
        return builder.getPoi();
    }

    /**
     * A place at the POI's location, named like it, carrying its first address line.
     */
    public static GPlace createPlaceFromPoi(GPoi poi)
    {
        GLatLng location = poi.getLocation();
        double latitude = (null != location) ? location.getLatitude() : Double.NaN;
        double longitude = (null != location) ? location.getLongitude() : Double.NaN;
        GPlace place = BrirotoFactory.createPlace(latitude, longitude, poi.getName());
        GAddress address = poi.getAddress();
        if ((null != address) && (place instanceof GPlacePrivate))
        {
            ((GPlacePrivate)place).setAddressLine1(address.getLine1());
        }
        return place;
    }

    /**
     * Same location (exactly) and same name; two nulls are equal.
     */
    public static boolean arePlacesEqual(GPlace a, GPlace b)
    {
        if ((null == a) || (null == b))
        {
            return a == b;
        }
        return (a.getLatitude() == b.getLatitude()) && (a.getLongitude() == b.getLongitude()) &&
                Helpers.safeEquals(a.getName(), b.getName());
    }

    /**
     * Same location, name and address; two nulls are equal.
     */
    public static boolean arePlaceBuildersEqual(PlaceBuilder a, PlaceBuilder b)
    {
        if ((null == a) || (null == b))
        {
            return a == b;
        }
        return (0 == Double.compare(a._latitude, b._latitude)) && (0 == Double.compare(a._longitude, b._longitude)) &&
                Helpers.safeEquals(a.getName(), b.getName()) && Helpers.safeEquals(a._address, b._address);
    }

    /**
     * The user's saved place at this place, or null.
     */
    public static GPoi findPoiForPlace(GPlace place)
    {
        if ((null == place) || (null == G.get().getBriroto().getPoiManager()))
        {
            return null;
        }
        for (GPoi poi : Helpers.emptyIfNull(G.get().getBriroto().getPoiManager().getPois()))
        {
            if (arePlacesEqual(createPlaceFromPoi(poi), place))
            {
                return poi;
            }
        }
        return null;
    }

    /**
     * The group's place object at this place, or null.
     */
    public static GCardObject findCardPoiForPlace(GCard card, GPlace place)
    {
        if ((null == card) || (null == place))
        {
            return null;
        }
        for (GCardObject object : Helpers.emptyIfNull(card.getObjects()))
        {
            if ((object instanceof GCardObjectPoi) && (null != ((GCardObjectPoi)object).getPoi()) &&
                    arePlacesEqual(createPlaceFromPoi(((GCardObjectPoi)object).getPoi()), place))
            {
                return object;
            }
        }
        return null;
    }

    /**
     * Stores the edited place as the user's saved place with this label: added when there was
     * none, replaced when it changed, removed when the place was cleared.
     */
    public static void savePlace(PlaceBuilder destination, GPoi existing, String label)
    {
        GPoiManagerPrivate poiManager = G.get().getBriroto().getPoiManagerPrivate();
        if (null == poiManager)
        {
            return;
        }
        GPlace place = (null != destination) ? destination.toPlace() : null;
        if (null == place)
        {
            if (null != existing)
            {
                poiManager.removePoi(existing);
            }
            return;
        }
        GPoi poi = createPoiFromPlace(place, label);
        if (null == existing)
        {
            poiManager.addPoi(poi);
        }
        else if (!arePlacesEqual(createPlaceFromPoi(existing), place) || !Helpers.safeEquals(existing.getLabel(), label))
        {
            poiManager.updatePoi(existing, poi);
        }
    }
}
