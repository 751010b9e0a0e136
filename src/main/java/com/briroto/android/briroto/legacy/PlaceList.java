/*
 * Reads legacy saved places from a text file, turning each line into a Place kept in file order.
 * Load reports whether the file could be opened, so an empty file still returns true.
 */
package com.briroto.android.briroto.legacy;

import android.content.Context;

public class PlaceList
{
    public static final String FILE_NAME = "places.txt";

    public GVector.Places m_listPlaces;

    public PlaceList()
    {
        m_listPlaces = new GVector.Places();
    }
    public boolean Load( Context context )
    {
        boolean result = false;
        GFile file = new GFile();
        if (file.OpenForInput(FILE_NAME, context))
        {
            result = true;
            for (;;)
            {
                GVector.NameValueNodes nodes = file.ReadLine();
                if (nodes == null)
                    break;
                Place place = new Place();
                place.Parse( nodes );
                m_listPlaces.addElement( place );
            }
        }
        file.Close();
        return result;
    }
}
