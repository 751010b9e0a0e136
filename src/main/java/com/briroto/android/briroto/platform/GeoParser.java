package com.briroto.android.briroto.platform;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Location;

import java.util.Vector;

/**
 * Parser for 'geo' URLs.
 */
public class GeoParser extends BaseParser
{
    /**
     * Parses a geo link to generate a GeoParser object.
     *
     * @param strUrl Url representing the geo link to be parsed.
     *
     * @return A GeoParser object containing data extracted from geo link.
     */
    public static GeoParser parse(String strUrl)
    {
        return new GeoParser(strUrl);
    }

    /**
     * Returns true if a valid location is present.
     *
     * @return True if a valid location is present.
     */
    public boolean HasLocation()
    {
        return Location.isValid(m_dLatitude, m_dLongitude);
    }

    /**
     * Names are compared case-insensitively. For example, "geo:47.6,-122.3;u=35?q=Cafe" gives
     * latitude 47.6 and longitude -122.3, ignoring everything after ';', and a query of "Cafe". A
     * later "geo" or "q" pair replaces an earlier one.
     */
    @Override
    public void ProcessRawPair(String strName, String strValue)
    {
        if (!Helpers.isEmpty(strName) && !Helpers.isEmpty(strValue)) {
            if (strName.equalsIgnoreCase("geo")) {
                Vector<String> parts = Helpers.strSplit(strValue, ';');
                if (parts.size() > 0) {
                    parts = Helpers.strSplit(parts.elementAt(0), ',');
                    if (parts.size() >= 2) {
                        double latitude = Helpers.parseDouble(Helpers.urlDecode(parts.elementAt(0)).trim());
                        double longitude = Helpers.parseDouble(Helpers.urlDecode(parts.elementAt(1)).trim());
                        // Coordinates failing Location.isValid leave the fields unchanged, so with
                        // no valid pair they stay NaN and HasLocation is false.
                        if (Location.isValid(latitude, longitude)) {
                            m_dLatitude = latitude;
                            m_dLongitude = longitude;
                        }
                    }
                }
            } else if (strName.equalsIgnoreCase("q")) {
                m_strQuery = Helpers.urlDecode(strValue);
            }
        }
    }

    /**
     * The fields must be set before ProcessUrl, because it writes them through ProcessRawPair.
     * Setting them afterwards would discard the parsed values.
     */
    public GeoParser(String strUrl)
    {
        m_dLatitude = Double.NaN;
        m_dLongitude = Double.NaN;
        m_strQuery = "";
        ProcessUrl(strUrl, "geo");
    }

    public double m_dLatitude;
    public double m_dLongitude;
    public String m_strQuery;
}
