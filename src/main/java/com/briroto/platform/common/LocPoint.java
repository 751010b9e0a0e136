package com.briroto.platform.common;

/**
 * Class LocPoint handles all the data necessary for encoding/decoding a single location
 * point.
 *
 */
public class LocPoint
{
    /**
     * Provider codes stored in m_eLocProvider; a new point keeps Unknown (0) until a provider is
     * assigned.
     */
    public static final int  ELocProvider_Unknown               = 0;    // Unknown
    public static final int  ELocProvider_GPS                   = 1;    // GPS
    public static final int  ELocProvider_Network               = 2;    // Network
    public static final int  ELocProvider_Skyhook               = 3;    // Skyhook geo-location service
    public static final int  ELocProvider_Verizon               = 4;    // Verizon

    public int    m_eLocProvider                = ELocProvider_Unknown; // provider (GPS, Wifi or Cell or whatever)
    /**
     * NaN marks a value as not set; the Has*() checks test for NaN, so assigning 0 instead would
     * read as a real value.
     */
    public double m_dLatitude                   = Double.NaN;           // Latitude in degrees
    public double m_dLongitude                  = Double.NaN;           // Longitude in degrees
    public float  m_fltAltitudeMeters           = Float.NaN;            // altitude in meters
    public float  m_fltBearingDegrees           = Float.NaN;            // bearing in degrees
    public float  m_fltSpeedMetersPerSecond     = Float.NaN;            // speed in meters/sec
    public float  m_fltAccuracyMeters           = Float.NaN;            // accuracy, or horizontal error, in meters
    /**
     * 0 means no location time; HasTime only counts values above 0.
     */
    public long   m_lLocationTime               = 0L;                   // time as returned by location provider

    /**
     * Set only by the boolean constructor or by copying; while it is 0, GetTime never replaces the
     * location time.
     */
    private long  m_lSystemTime                 = 0L;                   // system time



    /**
     * Allocate a LocPoint with all values invalid.
     */
    public LocPoint()
    {
    }

    /**
     * Allocate a LocPoint, copy from given LocPoint.

     * @param oLocPoint
     */
    public LocPoint( LocPoint oLocPoint )
    {
        // The private system time is copied too, so a copy corrects its time exactly as the source
        // would.
        m_eLocProvider              = oLocPoint.m_eLocProvider;
        m_dLatitude                 = oLocPoint.m_dLatitude;
        m_dLongitude                = oLocPoint.m_dLongitude;
        m_fltAltitudeMeters         = oLocPoint.m_fltAltitudeMeters;
        m_fltBearingDegrees         = oLocPoint.m_fltBearingDegrees;
        m_fltSpeedMetersPerSecond   = oLocPoint.m_fltSpeedMetersPerSecond;
        m_fltAccuracyMeters         = oLocPoint.m_fltAccuracyMeters;
        m_lLocationTime             = oLocPoint.m_lLocationTime;
        m_lSystemTime               = oLocPoint.m_lSystemTime;
    }

    /**
     * Allocate a LocPoint and initialize system time to current system time.

     * @param fCorrectTime  Flag that == TRUE if we want to update the system time.
     */
    public LocPoint( final boolean fCorrectTime )
    {
        // With false the system time stays 0, so GetTime returns the location time unchanged.
        if ( fCorrectTime )
            m_lSystemTime = System.currentTimeMillis();
    }

    /**
     * Determine if this LocPoint contains a valid location.

     * @return  Returns TRUE if this LocPoint contains a valid location, FALSE otherwise.
     */
    public boolean HasLocation()
    {
        // Both coordinates must be non-NaN and non-zero, so a point with either coordinate exactly
        // 0.0 counts as having no location.
        return  ( ! Double.isNaN(m_dLatitude) &&
                    ! Double.isNaN(m_dLongitude) &&
                    0.0 != m_dLatitude &&
                    0.0 != m_dLongitude );
    }

    /**
     * Determine if this LocPoint contains a valid altitude.

     * @return  Returns TRUE if this LocPoint contains a valid altitude, FALSE otherwise.
     */
    public boolean HasAltitude()
    {
        return ( ! Float.isNaN(m_fltAltitudeMeters) );
    }

    /**
     * Determine if this LocPoint contains a valid bearing.

     * @return  Returns TRUE if this LocPoint contains a valid bearing, FALSE otherwise.
     */
    public boolean HasBearing()
    {
        return ( ! Float.isNaN(m_fltBearingDegrees) );
    }

    /**
     * Determine if this LocPoint contains a valid speed.

     * @return  Returns TRUE if this LocPoint contains a valid speed, FALSE otherwise.
     */
    public boolean HasSpeed()
    {
        return ( ! Float.isNaN(m_fltSpeedMetersPerSecond) );
    }

    /**
     * Determine if this LocPoint contains a valid accuracy.

     * @return  Returns TRUE if this LocPoint contains a valid accuracy, FALSE otherwise.
     */
    public boolean HasAccuracy()
    {
        return ( ! Float.isNaN(m_fltAccuracyMeters) );
    }

    /**
     * Determine if this LocPoint contains a valid time.

     * @return  Returns TRUE if this LocPoint contains a valid time, FALSE otherwise.
     */
    public boolean HasTime()
    {
        // Either time being positive is enough, since GetTime can fall back to the corrected
        // system time.
        return ( m_lLocationTime > 0L ||
               m_lSystemTime > 0L );
    }

    /**
     * Get time.

     * @return  Return the location time in milliseconds, or the corrected system time
     *          if the two differ by 30 seconds or more.
     */
    public long GetTime()
    {
        // Do we have a system time?
        if ( m_lSystemTime > 0L )
        {
            // Check for time differences if system time is available
            long lCorrected = CorrectedTime.GetTime(m_lSystemTime);
            // Both branches together test |corrected - location| >= 30 s without Math.abs.
            // Example: location 1,000,000 and corrected 1,031,000 differ by 31,000, so the
            // corrected time is returned; at 1,020,000 the location time is kept.
            if ( ( lCorrected >= m_lLocationTime && ( ( lCorrected - m_lLocationTime ) >= 30000L ) ) ||
                 ( lCorrected < m_lLocationTime && ( ( m_lLocationTime - lCorrected ) >= 30000L ) ) )
            {
                Helpers.Log(
                        "LocPoint.GetTime() is returning corrected time.  " +
                        "Location:" + m_lLocationTime +
                        ", Corrected:" + lCorrected +
                        ", System:" + m_lSystemTime);
                // Returned in place of the location time whenever the gap reaches 30 seconds, in
                // either direction.
                return lCorrected;
            }
        }

        // Default to Location time
        return m_lLocationTime;
    }
}
