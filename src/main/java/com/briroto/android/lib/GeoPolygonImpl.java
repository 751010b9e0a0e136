package com.briroto.android.lib;

import com.briroto.android.api.GGeoPolygon;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Named polygon whose coordinates travel as [latitude, longitude] pairs.
 */
public class GeoPolygonImpl implements GGeoPolygon
{
    public String					name;
	public GArray<GLatLng>			coordinates;

	public GeoPolygonImpl(String name, GArray<GLatLng> coordinates)
	{
		this.name = name;
		this.coordinates = coordinates;
	}

    //
    // GDecodable Interface
    //

    /**
     * Decode object from input primitive.
     * @param input Input primitive.
     */
    @Override
    public void decode(GPrimitive input)
    {
        // The name is overwritten even when the key is absent.
        name = input.getString(Helpers.staticString("name"));

        // parse coordinates
        GPrimitive coordinates = input.get(Helpers.staticString("coordinates"));
        // When the key is absent, the current coordinates are kept.
        if(null != coordinates)
        {
            // create vector of coordinates
            int length = coordinates.size();
			// Sized up front to the number of entries.
			GVector<GLatLng> collection = new GVector<GLatLng>(length);
            for(int i = 0; i < length; ++i)
            {
                // get the child object
                GPrimitive child = coordinates.get(i);

                // create lat-lng from array
                GArray<GPrimitive> data = child.getArray();

                // initialize lat-lng object
                LatLngImpl latLng = new LatLngImpl(data.at(0).getDouble(), data.at(1).getDouble());
                // Each entry must be an array of at least two numbers, latitude first. For example
                // [[47.6,-122.3],[47.7,-122.4]] gives two points.
                collection.addElement(latLng);
            }

            // assign coordinates
            this.coordinates = collection;
        }
    }

    //
    // GEncodable Interface
    //

    /**
     * Encode object to output primitive.
     * @param output Primitive to be filled.
     * @param mode Encoding mode.
     */
    @Override
    public void encode(GPrimitive output, int mode)
    {
        // encode name
        if(!Helpers.isEmpty(name))
        {
            // An empty name is left out.
            output.put(Helpers.staticString("name"), name);
        }

        // create array of coordinates
        if(null != coordinates)
        {
            // create primitive for coordinates
            GPrimitive coordinatesData = new Primitive(1);

            // iterate over all coordinates, and encode them to primitive
            int length = coordinates.length();
            // Writes the same layout decode reads: one point at 47.6, -122.3 becomes
            // [[47.6,-122.3]].
            for(int i = 0; i < length; ++i)
            {
                // obtain lat-lng object
                GLatLng latLngValue = coordinates.at(i);

                // create primitive for lat-lng
                GPrimitive latLng = new Primitive(1);
                latLng.put(latLngValue.getLatitude());
                latLng.put(latLngValue.getLongitude());

                // add lat-lng object into array
                coordinatesData.put(latLng);
            }

            // put the data into primitive
            output.put(Helpers.staticString("coordinates"), coordinatesData);
        }
    }

    //
    // GGeoPolygon Interface
    //

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public GArray<GLatLng> getCoordinates()
    {
        // Returns the stored array itself.
        return coordinates;
    }
}
