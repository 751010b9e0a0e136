package com.briroto.platform.common;

import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class Place knows how to store data critical to the user interface functioning of a place.
 */
public class Place
{
    /**
     * A latitude and longitude of 0.0 together mean no location; HasLocation and Serialize rely on
     * this.
     */
    public double m_dLatitude;              // latitude in degrees
    public double m_dLongitude;             // longitude in degrees
    public String m_strName;                // label shown for the place

    /**
     * Allocate a Place with all values empty.
     */
    public Place()
    {
        m_dLatitude = 0.0;
        m_dLongitude = 0.0;
        // Starts empty rather than null, so toString and name comparisons get a string.
        m_strName = new String();
    }

    /**
     * Allocate a Place, copy from given place.

     * @param oPlace
     */
    public Place( final Place oPlace )
    {
        m_dLatitude = oPlace.m_dLatitude;
        m_dLongitude = oPlace.m_dLongitude;
        m_strName = oPlace.m_strName;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return m_strName;
    }

    /**
     * Check if the Place has valid location.

     * @return  Return TRUE if the Place has valid location, or FALSE otherwise.
     */
    public boolean HasLocation()
    {
        // One non-zero coordinate is enough here, unlike LocPoint; a place at exactly 0,0 counts
        // as having none.
        return ( ( 0.0 != m_dLatitude ) || ( 0.0 != m_dLongitude ) );
    }
    
    /**
     * Parse the given vector into current Place.

     * @param listNameValues           Vector to parse.
     */
    public void Parse( final Vector listNameValues )
    {
        // Iterate vector
        for ( Enumeration iter = listNameValues.elements(); iter.hasMoreElements(); )
        {
            NameValueNode oNodeCur = (NameValueNode)iter.nextElement();

            // Make sure neither is NULL
            if ( Helpers.IsEmpty(oNodeCur.m_strName) ||
                 null == oNodeCur.m_strValue )
            {
                continue;
            }

            // "mpt" holds "lat,lon" as Serialize writes it; only the first two parts are used, and
            // fewer leave the coordinates unchanged.
            if ( oNodeCur.m_strName.equalsIgnoreCase("mpt") )
            {
                if ( ! Helpers.IsEmpty(oNodeCur.m_strValue) )
                {
                    String [] astrMpt = Platform.ParseMpt(oNodeCur.m_strValue);
                    if ( astrMpt.length >= 2 )
                    {
                        m_dLatitude = Helpers.ParseDouble(astrMpt[0]);
                        m_dLongitude = Helpers.ParseDouble(astrMpt[1]);
                    }
                }
            }
            else if ( oNodeCur.m_strName.equalsIgnoreCase("lbl") )
            {
                m_strName = oNodeCur.m_strValue;
                // Leading and trailing whitespace is dropped, so Find compares the bare name.
                m_strName = m_strName.trim();
            }
            else
            {
                Helpers.Log("Unknown Place value: \"" + oNodeCur.m_strName + ":" + oNodeCur.m_strValue + "\"");
            }
        }
    }

    /**
     * Append current Place to string buffer.

     * @param strbuf  StringBuffer to modify.
     */
    public void Serialize( final StringBuffer strbuf )
    {
        // Do we have anything appended yet?
        boolean fCommaNeeded = ( strbuf.length() > 0 );

        if ( HasLocation() )
        {
            if ( fCommaNeeded ) strbuf.append(',');
            // Set so the label gets a separating comma after mpt even when the buffer started
            // empty.
            fCommaNeeded = true;

            strbuf.append("mpt:\"");
            // Both coordinates are written with 7 as the precision argument, in the "lat,lon" form
            // that Parse splits.
            strbuf.append(Helpers.DoubleToStr(m_dLatitude, 7));
            strbuf.append(",");
            strbuf.append(Helpers.DoubleToStr(m_dLongitude, 7));
            strbuf.append("\"");
        }

        // An empty name writes no lbl, so it reloads as an empty name.
        if ( ! Helpers.IsEmpty(m_strName) )
        {
            if ( fCommaNeeded ) strbuf.append(',');

            strbuf.append("lbl:\"");
            strbuf.append(Helpers.EncodeProtocolString(m_strName));
            strbuf.append('\"');
        }
    }
}
