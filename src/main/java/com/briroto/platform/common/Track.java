/*
 * Keeps a list of timed location points in which AddLocation keeps the points ordered by time. A
 * point is accepted only within TRACK_DURATION before a base time. AddLocation either replaces the
 * coordinates of a point with the same timestamp or merges the new point into a neighbour at the
 * same spot; otherwise it inserts a new point. RemoveOldLocations trims expired points from the
 * front of the list.
 */
package com.briroto.platform.common;

import com.briroto.platform.GVector;
import com.briroto.platform.LocPointE6;

import java.util.Enumeration;

public class Track extends GVector.TrackLocs
{
    public static class TrackLoc
    {
        public long         m_lTime = 0;
        public LocPointE6   m_oLocPointE6 = null;

        public TrackLoc(LocPointE6 oLocPointE6, long lTime)
        {
            m_oLocPointE6 = oLocPointE6;
            m_lTime = lTime;
        }
    }

    /**
     * 10*60*1000 = 600,000 ms.
     */
    public static final long TRACK_DURATION = 10*60*1000;           // default to 10 minute track length

    /**
     * Returns true only when a point was inserted or its coordinates replaced; merging by shifting
     * a neighbour's time returns false. A point later than lBaseTime counts as 0 elapsed and is
     * accepted. For base 1,000,000 and a point at 300,000, the elapsed 700,000 is at least
     * 600,000, so the point is rejected.
     */
    public boolean AddLocation(long lPointTime, int nLatitudeE6, int nLongitudeE6, long lBaseTime)
    {
        // Check if we have a valid base time
        if (lBaseTime <= 0)
        {
            return false;
        }

        // Ignore points older than the track duration
        final long lElapsedTime = ((lBaseTime > lPointTime) ? (lBaseTime - lPointTime) : 0);
        if (lElapsedTime >= TRACK_DURATION)
        {
            return false;
        }

        // Get current size of list of points
        int nInsert = -1;
        final int nSize = size();

        TrackLoc oTrackLocPrev = (nSize > 0) ? lastElement() : null;
        TrackLoc oTrackLocNext = null;

        // A point at or after the last one is appended (nInsert stays -1) with the last point as
        // its previous neighbour; an earlier point first checks whether it falls between the last
        // two.
        if ((oTrackLocPrev != null) && (lPointTime < oTrackLocPrev.m_lTime))
        {
            if (nSize > 1)
            {
                oTrackLocNext = oTrackLocPrev;
                oTrackLocPrev = elementAt(nSize - 2);

                if (lPointTime >= oTrackLocPrev.m_lTime)
                {
                    nInsert = nSize - 1;
                }
            }

            // Check if insert position needs to be computed
            if (nInsert < 0)
            {
                // The full scan finds the first point whose time is at least lPointTime, with
                // nInsert counting the points before it. For times 10, 20, 30 and a point at 15,
                // it ends with prev 10, next 20 and nInsert 1.
                oTrackLocPrev = null;
                oTrackLocNext = null;

                nInsert = 0;
                final Enumeration<TrackLoc> iterTrack = elements();
                while (iterTrack.hasMoreElements())
                {
                    final TrackLoc oTrackLocCur = iterTrack.nextElement();
                    oTrackLocPrev = oTrackLocNext;
                    oTrackLocNext = oTrackLocCur;

                    if (lPointTime <= oTrackLocCur.m_lTime)
                    {
                        break;
                    }

                    nInsert++;
                }
            }
        }

        // Update an existing point or insert a new one
        boolean fChanged = false;
        // Same timestamp as a neighbour: that neighbour gets a new LocPointE6 only if the
        // coordinates differ.
        if ((oTrackLocNext != null) && (oTrackLocNext.m_lTime == lPointTime))
        {
            if ((oTrackLocNext.m_oLocPointE6.getLatitudeE6() != nLatitudeE6) ||
                (oTrackLocNext.m_oLocPointE6.getLongitudeE6() != nLongitudeE6))
            {
                oTrackLocNext.m_oLocPointE6 = new LocPointE6(nLatitudeE6, nLongitudeE6);
                fChanged = true;
            }
        }
        else if ((oTrackLocPrev != null) && (oTrackLocPrev.m_lTime == lPointTime))
        {
            if ((oTrackLocPrev.m_oLocPointE6.getLatitudeE6() != nLatitudeE6) ||
                (oTrackLocPrev.m_oLocPointE6.getLongitudeE6() != nLongitudeE6))
            {
                oTrackLocPrev.m_oLocPointE6 = new LocPointE6(nLatitudeE6, nLongitudeE6);
                fChanged = true;
            }
        }
        else if ((oTrackLocNext != null) && ((oTrackLocNext.m_oLocPointE6.getLatitudeE6() == nLatitudeE6) &&
                                                 (oTrackLocNext.m_oLocPointE6.getLongitudeE6() == nLongitudeE6)))
        {
            // Already have the same location point
        }
        else if ((oTrackLocPrev != null) && ((oTrackLocPrev.m_oLocPointE6.getLatitudeE6() == nLatitudeE6) &&
                                                 (oTrackLocPrev.m_oLocPointE6.getLongitudeE6() == nLongitudeE6)))
        {
            // Same spot as the earlier neighbour: its time is advanced to the new point's time
            // instead of adding a duplicate. This keeps the time order because the new time still
            // lies before the next neighbour.
            oTrackLocPrev.m_lTime = lPointTime;
        }
        else
        {
            final TrackLoc oTrackLocNew = new TrackLoc(new LocPointE6(nLatitudeE6, nLongitudeE6), lPointTime);
            if (nInsert < 0)
            {
                addElement(oTrackLocNew);
            }
            else
            {
                insertElementAt(oTrackLocNew, nInsert);
            }
            fChanged = true;
        }

        // Return whether or not location was changed
        return fChanged;
    }

    /**
     * Removes points from the front while the first one is old enough: with fAbsolute every point
     * at or before lBaseTime goes, otherwise points at least TRACK_DURATION old. A point later
     * than lBaseTime yields -1 and stops the loop. With base 1,000,000 in relative mode, a point
     * at 400,000 (elapsed 600,000) is removed and one at 400,001 stays.
     */
    public boolean RemoveOldLocations(long lBaseTime, boolean fAbsolute)
    {
        boolean fChanged = false;
        while (!isEmpty())
        {
            final TrackLoc oTrackLocFirst = (TrackLoc)firstElement();
            final long lFirstTime = oTrackLocFirst.m_lTime;
            final long lElapsedTime = ((lBaseTime >= lFirstTime) ? (lBaseTime - lFirstTime) : -1);

            if (lElapsedTime < (fAbsolute ? 0 : TRACK_DURATION))
            {
                break;
            }

            removeElementAt(0);
            fChanged = true;
        }

        return fChanged;
    }
}
