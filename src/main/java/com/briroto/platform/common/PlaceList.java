package com.briroto.platform.common;

import com.briroto.platform.GFile;
import com.briroto.platform.GVector;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class PlaceList handles storing and retrieval of place definitions to disk as well as running
 * top-of-mind ranking logic.
 *
 */
public class PlaceList
{
    /**
     * Ordered most recently used first; Add and MoveToTop insert at index 0.
     */
    public  GVector.Places  m_listPlaces;
    private final static String FILE_NAME = "places";

    /**
     * Allocate a PlaceList.
     */
    public PlaceList()
    {
        m_listPlaces = new GVector.Places();
    }

    /**
     * Start this class.
     */
    public void Start()
    {
        // First clear out the current list
        Clear();

        // Now attempt to load from disk
        Load();
    }

    /**
     * Stop this class.
     */
    public void Stop()
    {
        // Clear current place list
        Clear();
    }

    /**
     * Add a copy of a place to the top of this PlaceList.

     * @param oPlace  Place to add.
     */
    public void Add( final Place oPlace )
    {
        // Try to find the place
        Place oPlaceFound = Find(oPlace.m_strName);

        // If we found an existing match, remove it.
        if ( null != oPlaceFound )
        {
            // Matching is by name only and ignores case, so a place with the same name replaces
            // the old one even with other coordinates.
            m_listPlaces.removeElement(oPlaceFound);
        }

        // Then insert as first element
        m_listPlaces.insertElementAt(new Place(oPlace), 0);
        // A copy is stored, so later changes to the caller's Place do not reach the list; every
        // change rewrites the file.
        Save();
    }

    /**
     * Find the specified Place in this PlaceList.

     * @param strPlace  Place to search for.
     *
     * @return Return the specified Place in this PlaceList, null if not found.
     */
    public Place Find(final String strPlace)
    {
        if (!Helpers.IsEmpty(strPlace))
        {
            // Iterate through places
            for (Enumeration<Place> iterPlace = m_listPlaces.elements(); iterPlace.hasMoreElements(); )
            {
                Place oPlaceCur = iterPlace.nextElement();
                // The comparison ignores case and the first match is returned.
                if (oPlaceCur.m_strName.equalsIgnoreCase(strPlace))
                {
                    return oPlaceCur;
                }
            }
        }
        return null;
    }

    /**
     * Move the specified Place to the front of this PlaceList and save the result to disk.

     * @param oPlace  Place to move.
     */
    public void MoveToTop(final Place oPlace)
    {
        // Remove any reference to this place, and place at top
        m_listPlaces.removeElement(oPlace);
        // removeElement drops only the first equal element; a place that was not in the list is
        // simply added at the top.
        m_listPlaces.insertElementAt(oPlace, 0);
        Save();
    }

    /**
     * Remove a place from this PlaceList.

     * @param oPlace  Place to remove.
     */
    public void Remove(final Place oPlace)
    {
        m_listPlaces.removeElement(oPlace);
        // The file is rewritten even when the place was not in the list.
        Save();
    }

    /**
     * Remove all active Places.
     */
    protected void Clear()
    {
        m_listPlaces.removeAllElements();
    }

    /**
     * Save places in permanent file.
     */
    private void Save()
    {
        GFile oGFile = new GFile();
        if ( oGFile.OpenForOutput(FILE_NAME) )
        {
            StringBuffer strbuf = new StringBuffer();
            for ( Enumeration<Place> iterPlace = m_listPlaces.elements(); iterPlace.hasMoreElements(); )
            {
                Place oPlaceCur = iterPlace.nextElement();
                // The buffer is reset for each place, so Serialize adds no leading comma; this
                // gives one place per line.
                strbuf.setLength(0);
                oPlaceCur.Serialize(strbuf);
                oGFile.WriteLine(strbuf.toString());
            }
            oGFile.Close();
        }
    }

    /**
     * Load places from permanent file.
     */
    public void Load()
    {
        // A missing file leaves the list as it is, and no default places are added.
        GFile oGFile = new GFile();
        if ( oGFile.OpenForInput(FILE_NAME) )
        {
            for ( ;; )
            {
                // Grab a line
                Vector listNameValues = oGFile.ReadLine();
                if ( null == listNameValues )
                    break;

                // Create a place and parse in info
                Place oPlace = new Place();
                // Every line read adds one Place, even a line with no recognized keys.
                oPlace.Parse(listNameValues);

                // Add an element to list
                m_listPlaces.addElement(oPlace);
            }
        }
        oGFile.Close();
    }
}
