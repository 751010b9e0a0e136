/*
 * Holds one user's identity, contact, location, presence and ticket data, and derives display
 * values from it. For the local user (m_fSelf), location and online state come from the shared
 * Platform instance instead of this object's own fields. Online state and fade alpha both combine
 * m_lElapsed, against a 300000 threshold, with ticket expiry checked against corrected time.
 * SortTickets orders tickets by expire time only while m_fTicketsNeedsSorting is set, and the
 * nested comparator orders users for lists.
 */
package com.briroto.platform.common;

import com.briroto.platform.GBitmap;
import com.briroto.platform.GComparator;
import com.briroto.platform.GImage;
import com.briroto.platform.GVector;
import com.briroto.platform.ImageScaleCache;
import com.briroto.platform.Platform;

import java.util.Enumeration;

public class User
{
    public static final long INVALID_USER_ID = -1;

    ///////////////////////////////////////////////////////////////////////////

    public boolean m_fSelf;
    public long m_lUserId;
    public String m_strUserId;
    public int m_nPin;
    public int m_nWatching;
    public int m_nAvatarVersion;
    public String m_strDisplayName;
    public String m_strVisibleDisplayName;
    public LocPoint m_oLocPoint;
    public float m_fltDistanceToMeters;
    public float m_fltBearingToDegrees;
    public long m_lElapsed;
    public int m_nPhoneNumberType;
    public String m_strPhoneNumber;
    public String m_strEmail;
    public int m_nEmailValid;
    public String m_strActivity;
    public long m_lCreatedTime;
    public long m_lExpireTime;
    public int m_nAvatarVersionLocal;
    public GImage m_oImageAvatar;
    public Track m_oTrackServer;
    public GVector.Tickets m_listTickets;
    public Ticket.CompareByExpireTime m_oTicketComparitor;
    protected boolean m_fTicketsNeedsSorting;
    protected ImageScaleCache m_oAvatarScaleCache;
    public Object m_oUserData;

    public User(long lUserId, String strUserId)
    {
        // Initialize
        m_fSelf = false;
        m_lUserId = INVALID_USER_ID;
        m_strUserId = new String();
        m_nPin = 0;
        m_nWatching = 0;
        m_nAvatarVersion = 0;
        m_strDisplayName = new String();
        m_strVisibleDisplayName = new String();
        m_oLocPoint = new LocPoint();
        // NaN marks distance and bearing as unknown; the comparator ranks a NaN distance as
        // Float.MAX_VALUE, after any known distance.
        m_fltDistanceToMeters = Float.NaN;
        m_fltBearingToDegrees = Float.NaN;
        // Long.MAX_VALUE keeps a new user offline in IsOnline and gives alpha 0 in GetAlpha unless
        // the expiry test yields -1.
        m_lElapsed = Long.MAX_VALUE;
        m_nPhoneNumberType = 0;
        m_strPhoneNumber = new String();
        m_strEmail = new String();
        m_nEmailValid = 0;
        m_strActivity = new String();
        m_lCreatedTime = 0;
        m_lExpireTime = 0;
        m_nAvatarVersionLocal = 0;
        m_oImageAvatar = null;
        m_oTrackServer = new Track();
        m_listTickets = new GVector.Tickets();
        m_oTicketComparitor = new Ticket.CompareByExpireTime();
        m_fTicketsNeedsSorting = false;
        // The cache starts with no image; clearAvatarScaleCache later hands it m_oImageAvatar.
        m_oAvatarScaleCache = new ImageScaleCache(null);
        m_oUserData = null;

        // Copy in values
        m_lUserId = lUserId;
        m_strUserId = Helpers.SafeStr(strUserId);
    }

    public void SortTickets()
    {
        if (m_fTicketsNeedsSorting)
        {
            m_listTickets.Sort(m_oTicketComparitor);
            // Clearing the flag lets repeated calls skip the sort until the flag is set again.
            m_fTicketsNeedsSorting = false;
        }
    }

    public Ticket GetTicketWithLatestStartTime()
    {
        Ticket oTicketLatest = null;
        Enumeration<Ticket> iter = m_listTickets.elements();
        while (iter.hasMoreElements())
        {
            Ticket oCur = iter.nextElement();
            // Strict greater-than keeps the earliest-listed ticket among equal start times; an
            // empty list returns null.
            if ((null == oTicketLatest) || (oCur.m_lStartTime > oTicketLatest.m_lStartTime))
            {
                oTicketLatest = oCur;
            }
        }
        return oTicketLatest;
    }

    public boolean IsSelf()
    {
        return m_fSelf;
    }

    public boolean IsOnline()
    {
        // Online needs an update within 300000 and, for self, any active sent ticket, or for
        // others no expiry (0) or an expiry still in the future.
        return (m_lElapsed < 300000L) && ((IsSelf()) ? Platform.instance().m_oSentTickets.AnyActive() : ((0 == m_lExpireTime) || (m_lExpireTime > CorrectedTime.GetTime())));
    }

    public int GetAlpha()
    {
        // Returns -1 when the expiry test fails, otherwise fades linearly with elapsed time: 0
        // gives 255, 150000 gives 255 - 128 = 127, and 299999 gives 255 - 255 = 0; Math.max keeps
        // the result from going negative.
        return ((IsSelf()) ? !Platform.instance().m_oSentTickets.AnyActive() : ((0 != m_lExpireTime) && (m_lExpireTime <= CorrectedTime.GetTime()))) ? -1 : ((m_lElapsed >= 300000L) ? 0 : Math.max(0, 255 - (int)((256.0 * m_lElapsed) / 300000.0)));
    }

    public boolean HasPhoneNumber()
    {
        return !Helpers.IsEmpty(m_strPhoneNumber);
    }

    public boolean HasLocation()
    {
        return GetLocPoint().HasLocation();
    }

    public LocPoint GetLocPoint()
    {
        // Self reads the location manager's last point, so m_oLocPoint is ignored for self.
        return (IsSelf()) ? Platform.instance().m_oLocManager.m_oLastLocPoint : m_oLocPoint;
    }

    public GBitmap GetAvatar(int nWidth, int nHeight)
    {
        return m_oAvatarScaleCache.GetScaledBitmap(nWidth, nHeight);
    }

    public void clearAvatarScaleCache()
    {
        // GetAvatar reads only from this cache, never from m_oImageAvatar directly.
        m_oAvatarScaleCache.invalidate(m_oImageAvatar);
    }

    public void SetDisplayName(String strDisplayName)
    {
        m_strDisplayName = Helpers.SafeStr(strDisplayName);
        // IsSelf is read now, so setting m_fSelf later leaves the old visible name in place.
        if (IsSelf())
        {
            // An empty name gives "Me"; a name X gives "X (me)".
            m_strVisibleDisplayName = (Helpers.IsEmpty(strDisplayName) ? "Me" : strDisplayName + " (me)");
        }
        else
        {
            m_strVisibleDisplayName = (Helpers.IsEmpty(strDisplayName) ? "No name" : strDisplayName);
        }
    }

    public static class UserComparator implements GComparator
    {
        /*
            - Myself first
            - Following users sorted by distance
            - With Identical distances,
               => online users
                  + display_name
                  + user id
        */
        public int compare(Object o1, Object o2)
        {
            User oUser1 = (User)o1;
            User oUser2 = (User)o2;
            int i;

            // Two self users fall through to the distance rules.
            if (oUser1.IsSelf() && !oUser2.IsSelf())
            {
                i = -1;
            }
            else if (oUser2.IsSelf() && !oUser1.IsSelf())
            {
                i = 1;
            }
            else
            {
                float fUs = Float.isNaN(oUser1.m_fltDistanceToMeters) ? Float.MAX_VALUE : oUser1.m_fltDistanceToMeters;
                float fOther = Float.isNaN(oUser2.m_fltDistanceToMeters) ? Float.MAX_VALUE : oUser2.m_fltDistanceToMeters;
                if (fUs < fOther)
                {
                    i = -1;
                }
                else if (fUs > fOther)
                {
                    i = 1;
                }
                else if ((oUser1.IsOnline()) && !(oUser2.IsOnline()))
                {
                    i = -1;
                }
                else if ((oUser2.IsOnline()) && !(oUser1.IsOnline()))
                {
                    i = 1;
                }
                else
                {
                    // String.compareTo is case-sensitive; the numeric id breaks ties, so 0 comes
                    // only for the same name and id.
                    int nCompare = oUser1.m_strDisplayName.compareTo(oUser2.m_strDisplayName);
                    i = (nCompare != 0) ? nCompare : ((oUser1.m_lUserId < oUser2.m_lUserId) ? -1 : ((oUser1.m_lUserId > oUser2.m_lUserId) ? 1 : 0));
                }
            }

            return i;
        }
    }
}
