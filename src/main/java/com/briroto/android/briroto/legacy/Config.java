/*
 * Holds the settings read from a legacy name/value configuration file. Loading runs through the
 * ConfigBase parent, which hands each parsed line to LoadLine. Names recognized here fill this
 * class's public fields, and every other name falls through to the parent's own handler. Values
 * are parsed as they arrive: negative location intervals and distances are reset to their
 * defaults, and a malformed number throws out of LoadLine to whoever is loading.
 */
package com.briroto.android.briroto.legacy;

import android.content.Context;

public class Config extends ConfigBase
{
    // Location providers supported
    public static final int ELocationProvider_Simulator = -1;
    /**
     * Provider codes kept in the provider fields below; the built-in code shares the value 0 with
     * the default, so the two cannot be told apart once stored.
     */
    public static final int ELocationProvider_Default = 0;
    public static final int ELocationProvider_BuiltIn = 0;  // Same as default
    public static final int ELocationProvider_Skyhook = 1;
    public static final int ELocationProvider_Verizon = 2;

    // Default location reporting intervals
    public static final int DEFAULT_LOCATION_INTERVAL_GPS = 0;
    public static final int DEFAULT_LOCATION_DISTANCE_GPS = 0;
    public static final int DEFAULT_LOCATION_INTERVAL_NETWORK = 0;
    public static final int DEFAULT_LOCATION_DISTANCE_NETWORK = 0;
    /**
     * The only nonzero default; LoadLine also falls back to this 2, not 0, when the file gives a
     * negative value for its key.
     */
    public static final int DEFAULT_LOCATION_INTERVAL_SKYHOOK = 2;

    // Skyhook options
    public String m_strSkyhookName = null;

    // Location provider that is specified as default in the configuration
    public int m_eLocProviderPersist = ELocationProvider_Default;

    // Location provider that is chosen as default for this run
    public int m_eLocProviderThisRun = ELocationProvider_Default;

    /**
     * Both flags come from integers in the file, and any value above zero turns them on.
     */
    public boolean m_fForceWake = false;
    public boolean m_fCalendarAlerts = false;

    // Default intervals
    public int m_nLocIntervalGps = DEFAULT_LOCATION_INTERVAL_GPS;
    /**
     * Each of these keeps a zero from the file but replaces a negative number with its default
     * constant.
     */
    public int m_nLocDistanceGps = DEFAULT_LOCATION_DISTANCE_GPS;
    public int m_nLocIntervalNetwork = DEFAULT_LOCATION_DISTANCE_NETWORK;
    public int m_nLocDistanceNetwork = DEFAULT_LOCATION_INTERVAL_NETWORK;
    public int m_nLocIntervalSkyhook = DEFAULT_LOCATION_INTERVAL_SKYHOOK;

    // Referrer
    public String m_strReferrer = null;

    // Rate prompt timestamp
    public long m_lLastRatePrompt = 0;


    /**
     * Defers entirely to ConfigBase; the returned flag is the parent's result, which
     * SettingsMigration uses to decide whether a legacy file was found.
     */
    public boolean Load(Context context)
    {
        return super.Load(context);
    }

    /**
     * Process an individual name/value line of the config file.
     * Names not handled here are passed on to the base class.
     * @param strName Parsed name associated with line
     * @param strValue Value assigned for name
     */
    public boolean LoadLine(String strName, String strValue)
    {
        // Names compare case-insensitively. Every name handled in this chain returns true, and any
        // other name returns whatever the parent's LoadLine returns.
        if (strName.equalsIgnoreCase("UseSkyhook"))
        {
            // Legacy key: a positive value selects the Skyhook provider
            int nValue = Integer.parseInt(strValue);
            // Zero or a negative value leaves the provider unchanged, so a LocationProvider line
            // elsewhere in the file is not undone by UseSkyhook=0.
            if (nValue > 0)
            {
                m_eLocProviderPersist = ELocationProvider_Skyhook;
            }
        }
        else if (strName.equalsIgnoreCase("LocationProvider"))
        {
            // Stored as the parsed integer, replacing whatever an earlier UseSkyhook line set.
            m_eLocProviderPersist = Integer.parseInt(strValue);
        }
        else if (strName.equalsIgnoreCase("SkyhookName"))
        {
            m_strSkyhookName = strValue;
        }
        else if (strName.equalsIgnoreCase("ForceWake"))
        {
            // For example "2" gives true, while "0" or "-1" gives false; non-numeric text throws
            // NumberFormatException.
            m_fForceWake = (Integer.parseInt(strValue) > 0);
        }
        else if (strName.equalsIgnoreCase("CalendarAlerts"))
        {
            m_fCalendarAlerts = (Integer.parseInt(strValue) > 0);
        }
        else if (strName.equalsIgnoreCase("LocIntervalGps"))
        {
            m_nLocIntervalGps = Integer.parseInt(strValue);
            // Example: LocIntervalGps=-5 parses to -5 and is then reset to 0, while 30 is kept as
            // is.
            if (m_nLocIntervalGps < 0)
            {
                m_nLocIntervalGps = DEFAULT_LOCATION_INTERVAL_GPS;
            }
        }
        else if (strName.equalsIgnoreCase("LocDistanceGps"))
        {
            m_nLocDistanceGps = Integer.parseInt(strValue);
            if (m_nLocDistanceGps < 0)
            {
                m_nLocDistanceGps = DEFAULT_LOCATION_DISTANCE_GPS;
            }
        }
        else if (strName.equalsIgnoreCase("LocIntervalNetwork"))
        {
            m_nLocIntervalNetwork = Integer.parseInt(strValue);
            if (m_nLocIntervalNetwork < 0)
            {
                m_nLocIntervalNetwork = DEFAULT_LOCATION_INTERVAL_NETWORK;
            }
        }
        else if (strName.equalsIgnoreCase("LocDistanceNetwork"))
        {
            m_nLocDistanceNetwork = Integer.parseInt(strValue);
            if (m_nLocDistanceNetwork < 0)
            {
                m_nLocDistanceNetwork = DEFAULT_LOCATION_DISTANCE_NETWORK;
            }
        }
        else if (strName.equalsIgnoreCase("LocIntervalSkyhook"))
        {
            // A negative value falls back to 2 here rather than the 0 used by the other interval
            // and distance keys.
            m_nLocIntervalSkyhook = Integer.parseInt(strValue);
            if (m_nLocIntervalSkyhook < 0)
            {
                m_nLocIntervalSkyhook = DEFAULT_LOCATION_INTERVAL_SKYHOOK;
            }
        }
        else if (strName.equalsIgnoreCase("Referrer"))
        {
            m_strReferrer = strValue;
        }
        else if (strName.equalsIgnoreCase("LastRatePrompt"))
        {
            // Parsed as a long, so values beyond the int range are accepted; non-numeric text
            // throws.
            m_lLastRatePrompt = Long.parseLong(strValue);
        }
        else
        {
            // Unrecognized names go to the parent, and its result becomes this method's result.
            return super.LoadLine(strName, strValue);
        }

        return true;
    }
};
