package com.briroto.android.lib;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Converts between GPoi and a primitive map with keys id, location, address, name, label,
 * provider_id and external_id.
 */
public class PoiSerializer
{
    /**
     * Null data leaves the POI untouched. An absent key leaves its field unchanged, while a
     * present key of the wrong type sets the field to null.
     */
    public static void readPoi(GPoi poizz, GPrimitive data)
    {
        if(null == data) {
            return;
        }

        // poizz must be a GPoiPrivate, or the cast throws.
        GPoiPrivate poi = (GPoiPrivate)poizz;

        // id.
        if(data.hasKey(Helpers.staticString("id")))
        {
            GPrimitive val = data.get(Helpers.staticString("id"));
            if(32 == val.type())
            {
                // Set the real value.
                poi.setId(val.getString());
            }
            else
            {
                // null signifies invalid data.
                poi.setId(null);
            }
        }

        // Location
        if(data.hasKey(Helpers.staticString("location")))
        {
            GPrimitive val = data.get(Helpers.staticString("location"));
            // Location must be a nested object holding "lat" and "lng".
            if(2 == val.type())
            {
                // Read in the current location.
                double lat = val.getDouble(Helpers.staticString("lat"));
                double lng = val.getDouble(Helpers.staticString("lng"));
                poi.setLocation(new LatLngImpl(lat, lng));
            }
            else
            {
                // null signifies invalid data.
                poi.setLocation(null);
            }
        }

        // Address.
        if(data.hasKey(Helpers.staticString("address"))) {

            GPrimitive val = data.get(Helpers.staticString("address"));
            // All six address fields go into AddressImpl in this fixed order.
            if(2 == val.type())
            {
                // Read in the address fields.
                String line1 = val.getString(Helpers.staticString("line_1"));
                String line2 = val.getString(Helpers.staticString("line_2"));
                String city    = val.getString(Helpers.staticString("city"));
                String state   = val.getString(Helpers.staticString("state"));
                String zip     = val.getString(Helpers.staticString("zip"));
                String country = val.getString(Helpers.staticString("country"));

                poi.setAddress(new AddressImpl(line1, line2, city, state, zip, country));
            }
            else
            {
                // null signifies invalid data.
                poi.setAddress(null);
            }
        }

        // Name.
        if(data.hasKey(Helpers.staticString("name")))
        {
            GPrimitive val = data.get(Helpers.staticString("name"));
            if(32 == val.type())
            {
                // Set the real value.
                poi.setName(val.getString());
            }
            else
            {
                // null signifies invalid data.
                poi.setName(null);
            }
        }

        // Map-pin label.
        if(data.hasKey(Helpers.staticString("label")))
        {
            GPrimitive val = data.get(Helpers.staticString("label"));
            if(32 == val.type())
            {
                // Set the real value.
                poi.setLabel(val.getString());
            }
            else
            {
                // null signifies invalid data.
                poi.setLabel(null);
            }
        }

        // Provider.
        if(data.hasKey(Helpers.staticString("provider_id")))
        {
            GPrimitive val = data.get(Helpers.staticString("provider_id"));
            if(32 == val.type())
            {
                poi.setProviderId(val.getString());
            }
            else
            {
                // null signifies invalid data.
                poi.setProviderId(null);
            }
        }

        if(data.hasKey(Helpers.staticString("external_id")))
        {
            GPrimitive val = data.get(Helpers.staticString("external_id"));
            if(32 == val.type())
            {
                poi.setExternalId(val.getString());
            }
            else
            {
                // null signifies invalid data.
                poi.setExternalId(null);
            }
        }
    }

    /**
     * Null fields are omitted unless packAllData is set. In that case they are written as an
     * explicit null primitive, which readPoi turns into a null field. The id is never written as
     * null.
     */
    static public GPrimitive writePoi(GPoi poizz, boolean packAllData)
    {
        // One null primitive instance is shared by every key that needs it.
        GPrimitive nullVal = CoreFactory.createPrimitive(64);
        GPrimitive data = new Primitive(2);
        {
            // Write the id value, if it exists.
            if(null != poizz.getId()) {
                // The id is written as the string it is held as, the form readPoi and the server use.
                String id = poizz.getId();
                data.put(Helpers.staticString("id"), id);
            }

            // Write out the location value, if it exists.
            GLatLng location = poizz.getLocation();
            if(null != location)
            {
                // Written as the nested lat/lng object that readPoi expects.
                GPrimitive my_loc = new Primitive(2);
                my_loc.put(Helpers.staticString("lat"), location.getLatitude());
                my_loc.put(Helpers.staticString("lng"), location.getLongitude());

                data.put(Helpers.staticString("location"), my_loc);
            }
            else if(packAllData)
            {
                // Put in a null value instead.
                data.put(Helpers.staticString("location"), nullVal);
            }


            // Write out the address value, if it exists.
            GAddress address = poizz.getAddress();
            if(null != address)
            {
                // Uses the same six address keys that readPoi reads back.
                GPrimitive my_addr = new Primitive(2);
                my_addr.put(Helpers.staticString("line_1"), address.getLine1());
                my_addr.put(Helpers.staticString("line_2"), address.getLine2());
                my_addr.put(Helpers.staticString("city"), address.getCity());
                my_addr.put(Helpers.staticString("state"), address.getState());
                my_addr.put(Helpers.staticString("zip"), address.getZip());
                my_addr.put(Helpers.staticString("country"), address.getCountry());

                data.put(Helpers.staticString("address"), my_addr);
            }
            else if(packAllData)
            {
                // Put in a null value instead.
                data.put(Helpers.staticString("address"), nullVal);
            }


            // Write out the name value, if it exists.
            String name = poizz.getName();
            if(null != name)
            {
                data.put(Helpers.staticString("name"), name);
            }
            else if(packAllData)
            {
                // Put in a null value instead.
                data.put(Helpers.staticString("name"), nullVal);
            }


            // Write out the map-pin label, if it exists.
            String label = poizz.getLabel();
            if(null != label)
            {
                data.put(Helpers.staticString("label"), label);
            }
            else if(packAllData)
            {
                // Put in a null value instead.
                data.put(Helpers.staticString("label"), nullVal);
            }


            // Write out the provider value, if it exists.
            String provider = poizz.getProviderId();
            if(null != provider)
            {
                data.put(Helpers.staticString("provider_id"), provider);
            }
            else if(packAllData)
            {
                // Put in a null value instead.
                data.put(Helpers.staticString("provider_id"), nullVal);
            }


            // Write out the external id value, if it exists.
            String external_id = poizz.getExternalId();
            if(null != external_id)
            {
                data.put(Helpers.staticString("external_id"), external_id);
            }
            else if(packAllData)
            {
                // Put in a null value instead.
                data.put(Helpers.staticString("external_id"), nullVal);
            }


        }

        return data;
    }
}
