/*
 * Holds a named geographic point. Parse fills it from name-value nodes, where "mpt" carries the
 * coordinates as "(lat,lon)" text and "lbl" carries the name. HasLocation tells whether the parsed
 * coordinates form a usable point, and toGPlace hands the three fields to BrirotoFactory to build
 * the API-level place.
 */
package com.briroto.android.briroto.legacy;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class Place
{
    public double   m_dLatitude = 0;
    public double   m_dLongitude = 0;
    public String   m_strName = "";

    public Place()
    {
        m_dLatitude  = 0;
        m_dLongitude = 0;
        m_strName    = "";
    }

    /**
     * Copies all three fields; a null source leaves the initializer values 0, 0 and an empty name.
     */
    public Place(Place oSource)
    {
        if (null != oSource)
        {
            m_dLatitude  = oSource.m_dLatitude;
            m_dLongitude = oSource.m_dLongitude;
            m_strName    = oSource.m_strName;
        }
    }

    /**
     *  "mpt": "(34.012345,-118.345678)"
     */
    public static String[] ParseMpt(String strText)
    {
        // Removes every parenthesis and splits on commas, so "(34.012345,-118.345678)" yields
        // {"34.012345", "-118.345678"}; the number of parts is not checked, and a null argument
        // throws NullPointerException.
        strText = strText.replace("(", "");
        strText = strText.replace(")", "");
        String[] arrParts = strText.split(",");
        return arrParts;
    }

    public boolean HasLocation()
    {
        boolean fOk = true;
        do
        {
            if ((Double.isNaN(m_dLatitude)) || (Double.isNaN(m_dLongitude)))
            {
                fOk = false;
                break;
            }
            // Exactly 0,0 counts as no location, so a point at that origin also returns false.
            if (    (0 == m_dLatitude)
                &&  (0 == m_dLongitude))
            {
                fOk = false;
                break;
            }
            if ((m_dLatitude < -90) || (m_dLatitude > 90))
            {
                fOk = false;
                break;
            }
            if ((m_dLongitude < -180) || (m_dLongitude > 180))
            {
                fOk = false;
                break;
            }
        }
        while (false);

        return fOk;
    }

    public void Parse(GVector.NameValueNodes arrNodes)
    {
        for (Enumeration<NameValueNode> eNode = arrNodes.elements(); eNode.hasMoreElements(); )
        {
            NameValueNode oNode = eNode.nextElement();
            // Skips nodes without a name or with a null value; names other than mpt and lbl are
            // ignored.
            if (    (Helpers.isEmpty(oNode.m_strName))
                ||  (null == oNode.m_strValue))
            {
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("mpt"))
            {
                if (!Helpers.isEmpty(oNode.m_strValue))
                {
                    String[] arrParts = ParseMpt(oNode.m_strValue);
                    // With fewer than two parts the coordinates stay unchanged, and parts beyond
                    // the second are ignored; a part that is not a number throws
                    // NumberFormatException out of Parse.
                    if (arrParts.length >= 2)
                    {
                       m_dLatitude  = Double.parseDouble(arrParts[0]);
                       m_dLongitude = Double.parseDouble(arrParts[1]);
                    }
                }
                continue;
            }

            if (oNode.m_strName.equalsIgnoreCase("lbl"))
            {
                m_strName = oNode.m_strValue.trim();
                continue;
            }
        }
    }

    public GPlace toGPlace()
    {
        GPlace oPlace = BrirotoFactory.createPlace(m_dLatitude, m_dLongitude, m_strName);
        return oPlace;
    }

    @Override
    public String toString() { return m_strName; }
}
