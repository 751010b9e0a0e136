package com.briroto.platform.common;

import com.briroto.platform.GCoordinates;
import com.briroto.platform.GImage;
import com.briroto.platform.GVector;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds every known user, including exactly one self entry created by Clear. m_oActiveUser always
 * refers to an element of this list or is null. Changes to users set update bit 0x400 and changes
 * to tracks set 0x800.
 */
public class UserList
{
	/** All users including the active user. */
	public GVector.Users m_listUsers;
	/** Comparator used to sort the user list. */
    public User.UserComparator m_oUserComparator;
    /** The current user. */
    public User m_oActiveUser;

    public UserList()
    {
        m_listUsers = new GVector.Users();
        m_oUserComparator = new User.UserComparator();
        m_oActiveUser = null;

        // Clear needs m_listUsers to exist, so it must run after the vector is created. It leaves
        // the list holding only the self user.
        Clear();
    }

    public void Start()
    {
    }

    public void Stop()
    {
    	// Clear list.
        Clear();
    }

    /**
     * Resets to a single self user with id -1, which IsSignedIn treats as not signed in. Replacing
     * m_oActiveUser here drops any previous selection.
     */
    protected void Clear()
    {
    	// Clear the existing vector.
        m_listUsers.removeAllElements();

        // Create a "self" user.
        m_oActiveUser = new User(-1, null);
        m_oActiveUser.m_fSelf = true;
        // The nickname comes from config and may be null before a "dpn" value has been saved.
        m_oActiveUser.SetDisplayName(Platform.instance().m_oConfig.m_strNickName);

        // Add a self user.
        m_listUsers.addElement(m_oActiveUser);

        // And mark list as updated.
        Platform.instance().m_nUpdateFlags |= 0x400;
    }

    public boolean IsSignedIn()
    {
    	// Check if self is signed in.
        User oUserSelf = GetSelf();
        // Self keeps id -1 until an F sentence carrying "me" assigns the real id.
        return ((oUserSelf != null) && (-1 != oUserSelf.m_lUserId));
    }

    /**
     * Linear search that returns the first match. Before sign-in, an id of -1 matches the self
     * entry.
     */
    public User FindById(long lUserId)
    {
    	// Look for a user with the specified id.
    	User oUserCur;
    	for (Enumeration<User> iter = m_listUsers.elements(); iter.hasMoreElements();)
        {
            oUserCur = iter.nextElement();
            if (oUserCur.m_lUserId == lUserId)
            {
                return oUserCur;
            }
        }

        return null;
    }

    /**
     * Makes two passes over the nodes. The first finds "uid" and "me" so that the target user is
     * fixed before any field is applied, and the second applies the fields. The last "uid" node
     * wins. Returns false when no usable id is found or no self entry exists.
     */
    public boolean ProcessSentenceF(Vector listNameValues, long lResponseTime)
    {
    	// No data yet.
    	long lUserId = -1;
        String strUserId = null;
        boolean fSelf = false;
        boolean fUpdated = false;

        // Try and find user information based on supplied friends nodes.
        for (Enumeration iter = listNameValues.elements(); iter.hasMoreElements();)
        {
        	// Parse the node name/value.
            NameValueNode oNodeCur = (NameValueNode)iter.nextElement();
            if (oNodeCur.m_strName == null)
            {
                continue;
            }

            // Look for various values.
            if (oNodeCur.m_strName.equalsIgnoreCase("uid"))
            {
            	// User ID.
                lUserId = Helpers.Base32ToLong(oNodeCur.m_strValue);
                strUserId = oNodeCur.m_strValue;
                // A decoded 0 is treated like a missing id, so the line is rejected below.
                if (0 == lUserId)
                {
                    lUserId = -1;
                }
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("me"))
            {
                // Flag that this is "self".
                fSelf = true;
            }
        }

        // Make sure we found a user id.
        if (-1 == lUserId)
        {
            Helpers.Log("Failed to find user ID in friend line.");
            return false;
        }

        // See if this is "self".
        User oUser;
        // For "me", the existing self entry is re-keyed in place instead of being looked up by id.
        // This is how sign-in assigns self its real id.
        if (fSelf)
        {
        	// Use the "self" object.
            oUser = GetSelf();
            if (oUser == null)
            {
                return false;
            }

            // Set user id.
            oUser.m_lUserId = lUserId;
            oUser.m_strUserId = Helpers.SafeStr(strUserId);
        }
        else
        {
        	// Try and find the existing user entry.
        	oUser = FindById(lUserId);
        	// A newly created user counts as an update even if the line carries no other fields.
        	if (oUser == null)
        	{
        		// Create and add a new user.
        		oUser = new User(lUserId, strUserId);
                m_listUsers.addElement(oUser);
                fUpdated = true;
        	}
        }

        // Now iterate through nodes.
        for (Enumeration iter = listNameValues.elements(); iter.hasMoreElements();)
        {
        	// Parse the node name/value.
            NameValueNode oNodeCur = (NameValueNode)iter.nextElement();
            // Unlike the first pass, nodes without a value are skipped here.
            if ((oNodeCur.m_strName == null) || (oNodeCur.m_strValue == null))
            {
            	// Invalid node.
                continue;
            }

            // Process node information.
            if (oNodeCur.m_strName.equalsIgnoreCase("lpt"))
            {
            	// Location point.
                if (!Helpers.IsEmpty(oNodeCur.m_strValue))
                {
                    // The "lpt" parts are time, latitude, longitude, bearing, speed, altitude and
                    // accuracy. "?" means unknown and becomes NaN. Parts that are absent keep
                    // their values from earlier lines.
                    Vector listLpt = Helpers.StrSplit(oNodeCur.m_strValue, ',');
                    if (listLpt.size() > 0)
                    {
                        oUser.m_oLocPoint.m_lLocationTime = Helpers.ParseLong((String)listLpt.elementAt(0));
                        fUpdated = true;
                    }
                    if (listLpt.size() > 1)
                    {
                        String strPart = (String)listLpt.elementAt(1);
                        oUser.m_oLocPoint.m_dLatitude = (strPart.equals("?")) ? Double.NaN : Helpers.ParseDouble(strPart);
                    }
                    if (listLpt.size() > 2)
                    {
                        String strPart = (String)listLpt.elementAt(2);
                        // A track point is attempted only once longitude is parsed. Degrees are
                        // scaled by 1e6 and truncated, so 47.6 becomes 47600000. The last argument
                        // is the response time for self and the point's own time for others.
                        oUser.m_oLocPoint.m_dLongitude = (strPart.equals("?")) ? Double.NaN : Helpers.ParseDouble(strPart);
                        // Attempt to add the new point. Make sure we have it.
                        if ((oUser.m_oLocPoint.HasTime()) &&
                        	(oUser.m_oLocPoint.HasLocation()) &&
                        	(oUser.m_oTrackServer.AddLocation(
                        		oUser.m_oLocPoint.m_lLocationTime,
                        		(int)(oUser.m_oLocPoint.m_dLatitude * 1000000.0),
                        		(int)(oUser.m_oLocPoint.m_dLongitude * 1000000.0),
                        		((oUser.IsSelf()) ? lResponseTime : oUser.m_oLocPoint.m_lLocationTime))
                        	))
                        {
                            Platform.instance().m_nUpdateFlags |= 0x800;
                        }
                    }
                    // Optional bits.
                    if (listLpt.size() > 3)
                    {
                        String strPart = (String)listLpt.elementAt(3);
                        oUser.m_oLocPoint.m_fltBearingDegrees = (strPart.equals("?")) ? Float.NaN : Helpers.ParseFloat(strPart);
                    }
                    if (listLpt.size() > 4)
                    {
                        // Convert knots to meters per second.
                        String strPart = (String)listLpt.elementAt(4);
                        // 10 knots becomes about 5.144 m/s.
                        oUser.m_oLocPoint.m_fltSpeedMetersPerSecond = (strPart.equals("?")) ? Float.NaN : (float)(Helpers.ParseDouble(strPart) * 0.514444444);
                    }
                    if (listLpt.size() > 5)
                    {
                        // Altitude in meters.
                        String strPart = (String)listLpt.elementAt(5);
                        oUser.m_oLocPoint.m_fltAltitudeMeters = (strPart.equals("?")) ? Float.NaN : Helpers.ParseFloat(strPart);
                    }
                    if (listLpt.size() > 6)
                    {
                        // Accuracy in meters.
                        String strPart = (String)listLpt.elementAt(6);
                        oUser.m_oLocPoint.m_fltAccuracyMeters = (strPart.equals("?")) ? Float.NaN : Helpers.ParseFloat(strPart);
                    }
                    // Extra parts are only logged; the first seven have already been applied.
                    if (listLpt.size() > 7)
                    {
                        Helpers.Log("Unknown friend line \"lpt\" value found.");
                    }
                }
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("act"))
            {
            	// Activity.
                oUser.m_strActivity = Helpers.SafeStr(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("dpn"))
            {
            	// Remember the nickname.
            	oUser.SetDisplayName(oNodeCur.m_strValue);
                // If this user is self, see if it's different that what we have in config.
                if ((oUser.IsSelf()) && (Platform.instance().m_oConfig.m_strNickName == null || !Platform.instance().m_oConfig.m_strNickName.equals(oNodeCur.m_strValue)))
                {
                	Platform.instance().m_oConfig.m_strNickName = oNodeCur.m_strValue;
                    Platform.instance().m_oConfig.Save();
                }
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("pht"))
            {
            	// Phone number type.
                oUser.m_nPhoneNumberType = Helpers.ParseInt(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("phn"))
            {
            	// Phone number.
                oUser.m_strPhoneNumber = Helpers.SafeStr(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("email"))
            {
            	// E-mail address.
                oUser.m_strEmail = Helpers.SafeStr(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("emailv"))
            {
            	// E-mail validity.
                oUser.m_nEmailValid = Helpers.ParseInt(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("wtf"))
            {
            	// Watching state.
                oUser.m_nWatching = Helpers.ParseInt(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("pic"))
            {
            	// Picture version.
                oUser.m_nAvatarVersion = Helpers.ParseInt(oNodeCur.m_strValue);
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("pin"))
            {
            	// Pin.
                oUser.m_nPin = Helpers.ParseInt(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("cuts"))
            {
            	// Created time.
                oUser.m_lCreatedTime = Helpers.ParseLong(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("ets"))
            {
            	// Expire time.
                oUser.m_lExpireTime = Helpers.ParseLong(oNodeCur.m_strValue);
                fUpdated = true;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("ard") ||
                     oNodeCur.m_strName.equalsIgnoreCase("uid") ||
                     oNodeCur.m_strName.equalsIgnoreCase("me"))
            {
            	// Known nodes; nothing more to do here.
            }
            else
            {
            	// Unknown node.
                Helpers.Log("Unknown friend line value found [" + oNodeCur.m_strName + "].");
            }
        }

        // User has been updated.
        if (fUpdated)
        {
            Platform.instance().m_nUpdateFlags |= 0x400;
        }

        return true;
    }

    /**
     * Drops a user. Only the first "uid" is used, and a decoded 0 is not remapped here.
     */
    public boolean ProcessSentenceFD(Vector listNameValues)
    {
    	// Look for the user id.
        long lUserId = -1;
        for (Enumeration iter = listNameValues.elements(); iter.hasMoreElements();)
        {
        	// Parse the node name/value.
            NameValueNode oNodeCur = (NameValueNode)iter.nextElement();
            if (oNodeCur.m_strName != null)
            {
            	// Process node information.
            	if (oNodeCur.m_strName.equalsIgnoreCase("uid"))
            	{
            		lUserId = Helpers.Base32ToLong(oNodeCur.m_strValue);
            		break;
            	}
            }
        }

        // Make sure we found a user id.
        if (-1 == lUserId)
        {
            Helpers.Log("Failed to find user ID in FD line.");
            return false;
        }

        // Try to find a user with the specified id.
        User oUser = UserFromId(lUserId);
        if (oUser == null)
        {
            Helpers.Log("Failed to find user to drop.");
            return false;
        }
        // Make sure this is not "self".
        else if (oUser.IsSelf())
        {
            Helpers.Log("FD line said to drop ourself.");
            return false;
        }

        // Is this the active user?
        if (oUser == m_oActiveUser)
        {
        	// Try to move to the next or previous user.
            if (!ActivateNext())
            {
                if (!ActivatePrevious())
                {
                    ActivateSelf();
                }
            }
        }

        // Remove the user from the vector.
        m_listUsers.removeElement(oUser);

        // Indicate update.
        Platform.instance().m_nUpdateFlags |= 0x400;

        return true;
    }

    /**
     * Expects named nodes such as "uid" first, followed by unnamed triples of time delta in
     * seconds, latitude delta and longitude delta in 1e-5 degrees. Nodes before "uid" are ignored.
     */
    public boolean ProcessSentenceFT(Vector listNameValues, long lResponseTime)
    {
    	// Look for the user ID.
        long lUserId = -1;
        Enumeration iter = listNameValues.elements();
        NameValueNode oNodeCur = null;
        if (iter.hasMoreElements()) {
        	oNodeCur = (NameValueNode)iter.nextElement();
        }
        while (oNodeCur != null) {
        	// Look for user id.
            if ((oNodeCur.m_strName != null) && (oNodeCur.m_strName.equalsIgnoreCase("uid")))
            {
                lUserId = Helpers.Base32ToLong(oNodeCur.m_strValue);
                if (iter.hasMoreElements()) {
                	oNodeCur = (NameValueNode)iter.nextElement();
                }
                else {
                	oNodeCur = null;
                }
                // oNodeCur has already been advanced past the "uid" node, so the skip below starts
                // at the following node.
                break;
            }
            if (iter.hasMoreElements()) {
            	oNodeCur = (NameValueNode)iter.nextElement();
            }
            else {
            	oNodeCur = null;
            }
        }

        // Make sure we found a user id.
        if (-1 == lUserId)
        {
            Helpers.Log("Failed to find user ID in FT line.");
            return false;
        }

        // Find the user with the specified id.
        User oUser = UserFromId(lUserId);
        if (oUser == null)
        {
            Helpers.Log("Failed to find user to add tracks to.");
            return false;
        }

        // Skip remaining named nodes.
        while ((oNodeCur != null) && (!Helpers.IsEmpty(oNodeCur.m_strName))) {
        	if (iter.hasMoreElements()) {
        		oNodeCur = (NameValueNode)iter.nextElement();
        	}
        	else {
            	oNodeCur = null;
            }
        }

        // FT sentence holds deltas of time, latitude and longitude from the previous point.
        long lEpochBase = 0, lEpochOffest;
        int nLatitudeBaseE5 = 0, nLatitudeOffsetE5;
        int nLongitudeBaseE5 = 0, nLongitudeOffsetE5;
        while (oNodeCur != null)
        {
        	// Time.
            if (Helpers.IsEmpty(oNodeCur.m_strValue))
            {
                // No time offset given; default to one second.
                lEpochOffest = 1000;
            }
            else
            {
                lEpochOffest = Helpers.ParseLong(oNodeCur.m_strValue);
                // A non-positive delta aborts the line. Points added from earlier triples stay in
                // the track.
                if (lEpochOffest <= 0L)
                {
                    Helpers.Log("Failed to parse FT time offset \"" + oNodeCur.m_strValue + "\".");
                    return false;
                }
                lEpochOffest *= 1000;
            }

            // Latitude.
            if (iter.hasMoreElements()) {
            	oNodeCur = (NameValueNode)iter.nextElement();
            }
            else {
            	oNodeCur = null;
            }
            // An incomplete final triple fails the whole sentence, but points already added are
            // kept.
            if (oNodeCur == null)
            {
                Helpers.Log("Failed to find latitude in FT sentence of " + listNameValues.size() + " items");
                return false;
            }
            nLatitudeOffsetE5 = Helpers.ParseInt(oNodeCur.m_strValue);

            // Longitude.
            if (iter.hasMoreElements()) {
            	oNodeCur = (NameValueNode)iter.nextElement();
            }
            else {
            	oNodeCur = null;
            }
            if (oNodeCur == null)
            {
                Helpers.Log("Failed to find longitude in FT sentence of " + listNameValues.size() + " items");
                return false;
            }
            nLongitudeOffsetE5 = Helpers.ParseInt(oNodeCur.m_strValue);

            // Update base time, latitude, and longitude.
            lEpochBase += lEpochOffest;
            nLatitudeBaseE5 += nLatitudeOffsetE5;
            nLongitudeBaseE5 += nLongitudeOffsetE5;

            // Add the corresponding location to the track.
            if (oUser.m_oTrackServer.AddLocation(
            		lEpochBase,
            		nLatitudeBaseE5 * 10,
                    nLongitudeBaseE5 * 10,
                    (oUser.IsSelf()) ? lResponseTime : oUser.m_oLocPoint.m_lLocationTime))
            {
                // Flag the track as updated.
                Platform.instance().m_nUpdateFlags |= 0x800;
            }

            if (iter.hasMoreElements()) {
            	oNodeCur = (NameValueNode)iter.nextElement();
            }
            else {
            	oNodeCur = null;
            }
        }
        
        return true;
    }

    public boolean ProcessSentenceTR(Vector listNameValues)
    {
        // Parse the ticket.
        Ticket oTicketNew = new Ticket();
        oTicketNew.Parse(listNameValues);

        // Need ticket AND user ids.
        if ((0L == oTicketNew.m_lTicketId) ||
        	(-1 == oTicketNew.m_lUserId))
        {
            Helpers.Log("Failed to find ticket ID and/or user ID in TR line.");
            return false;
        }

        // Find the user using user id.
        User oUser = UserFromId(oTicketNew.m_lUserId);
        if (oUser != null)
        {
        	// Look for this user's ticket.
        	Ticket oTicketCur;
        	Ticket oTicketFound = null;
        	for (Enumeration<Ticket> iter = oUser.m_listTickets.elements(); iter.hasMoreElements();)
            {
				// Check the current ticket.
                oTicketCur = iter.nextElement();
                if (oTicketCur.m_lTicketId == oTicketNew.m_lTicketId)
                {
                	// Found it.
                    oTicketFound = oTicketCur;
                    break;
                }
            }

            // Did we find the ticket?
            if (oTicketFound != null)
            {
            	// Keep track of old expire.
                long lExpireTime = oTicketFound.m_lExpireTime;

                // Update ticket and check expire time.
                oTicketFound.Parse(listNameValues);
                // Tickets are re-sorted only when the expire time changed, since other field
                // updates do not affect the order.
                if (lExpireTime != oTicketFound.m_lExpireTime)
                {
                	// Need to resort tickets.
                    oUser.m_fTicketsNeedsSorting = true;
                }
            }
            else
            {
            	// Add new ticket record to user.
                oUser.m_listTickets.insertElementAt(oTicketNew, 0);
                oUser.m_fTicketsNeedsSorting = true;
            }

            // Indicate update.
            Platform.instance().m_nUpdateFlags |= 0x400;
            
            return true;
        }

        // Unlike the other sentences, an unknown user here is logged but still returns true.
        Helpers.Log("Failed to find user specified in TR line.");
        return true;
    }

    /**
     * Runs after a batch of sentences. It prunes tracks, trims self's local track, and queues
     * avatar downloads.
     */
    public void ProcessDone()
    {
    	// Remove old entries.
    	long lCurrent = CorrectedTime.GetTime();
        for (Enumeration<User> iter = m_listUsers.elements(); iter.hasMoreElements();)
        {
        	// Check current user.
            User oUserCur = iter.nextElement();
            // Remove old locations for this user's track server.
            if (oUserCur.m_oTrackServer.RemoveOldLocations((oUserCur.IsSelf() ? lCurrent : oUserCur.m_oLocPoint.m_lLocationTime), false))
            {
                Platform.instance().m_nUpdateFlags |= 0x800;
            }
            // Prune points from self's local track up to the last server point.
            if ((oUserCur.IsSelf()) &&
                (!oUserCur.m_oTrackServer.isEmpty()) &&
                (Platform.instance().m_oServerPost.m_oTrackLocal.RemoveOldLocations(((Track.TrackLoc)oUserCur.m_oTrackServer.lastElement()).m_lTime, true)))
            {
                Platform.instance().m_nUpdateFlags |= 0x800;
            }
            // Check if an avatar needs to be downloaded.
            if (oUserCur.m_nAvatarVersion > oUserCur.m_nAvatarVersionLocal)
            {
                Platform.instance().m_oJobQueue.AddJob(new DownloadAvatarJob(oUserCur));
            }
        }
    }

    /**
     * Returns the first self entry. It is null only if the list holds no self entry.
     */
    public User GetSelf()
    {
    	// Check each user.
    	User oUserCur;
    	for (Enumeration<User> iter = m_listUsers.elements(); iter.hasMoreElements();)
        {
            oUserCur = iter.nextElement();
            if (oUserCur.IsSelf())
            {
                return oUserCur;
            }
        }

        return null;
    }

    /**
     * Returns true only when the active user actually changes to self.
     */
    public boolean ActivateSelf()
    {
        if (m_oActiveUser == null || !m_oActiveUser.IsSelf())
        {
        	User oUserSelf = GetSelf();
        	if (oUserSelf != null)
        	{
	            m_oActiveUser = oUserSelf;
	            return true;
        	}
        }

        return false;
    }

    public boolean ActivatePrevious()
    {
    	// Make sure we have an active user.
        if (m_oActiveUser != null)
        {
        	// Is there a previous user in the list?
            int nCur = m_listUsers.indexOf(m_oActiveUser);
            // If the active user is not in the list, indexOf gives -1 and nothing changes.
            if (nCur > 0)
            {
                m_oActiveUser = (User)m_listUsers.elementAt(nCur - 1);
                return true;
            }
        }

        return false;
    }

    public boolean ActivateNext()
    {
    	// Make sure we have an active user.
        if (m_oActiveUser != null)
        {
        	// Is there a next user in the list?
            int nCur = m_listUsers.indexOf(m_oActiveUser);
            // If the active user is not in the list, -1 + 1 = 0, so the first user becomes active.
            if (nCur + 1 < m_listUsers.size())
            {
                m_oActiveUser = (User)m_listUsers.elementAt(nCur + 1);
                return true;
            }
        }

        return false;
    }

    /**
     * Does not check list membership and accepts null. Returns true only on a change.
     */
    public boolean ActivateUser(User oUser)
    {
    	// Is this a new user?
    	boolean fChanged = false;
    	if (m_oActiveUser != oUser)
    	{
    		// Set the new user.
    		m_oActiveUser = oUser;
    		fChanged = true;
    	}

		return fChanged;
    }

    /**
     * Same search as FindById; the first user with a matching id wins.
     */
    public User UserFromId(long lUserId)
    {
    	// Look for a user with the specified id.
    	User oUserCur;
    	for (Enumeration<User> iter = m_listUsers.elements(); iter.hasMoreElements();)
        {
            oUserCur = iter.nextElement();
            if (oUserCur.m_lUserId == lUserId)
            {
                return oUserCur;
            }
        }

        return null;
    }

    public boolean AnyActive()
    {
    	// Get current time.
    	long lCurrentTime = CorrectedTime.GetTime();

    	// Check users.
    	Enumeration<User> iter = m_listUsers.elements();
    	while (iter.hasMoreElements())
        {
    		// Check if this user is active.
    		User oUserCur = iter.nextElement();
    		// Self never counts. An expire time of 0 means no expiry, so that user is active.
    		if ((!oUserCur.IsSelf()) && ((0 == oUserCur.m_lExpireTime) || (oUserCur.m_lExpireTime > lCurrentTime)))
    		{
    			return true;
    		}
    	}

    	// No valid users.
    	return false;
    }

    /**
     * Does the same pruning as ProcessDone, but without update flags or avatar jobs.
     */
    public void TrimTrails()
    {
    	// Get current time.
    	long lCurrentTime = CorrectedTime.GetTime();

    	// Check each user's track.
    	Enumeration<User> iter = m_listUsers.elements();
    	while (iter.hasMoreElements())
    	{
    		// Remove stale locations.
    		User oUserCur = iter.nextElement();
            oUserCur.m_oTrackServer.RemoveOldLocations((oUserCur.IsSelf() ? lCurrentTime : oUserCur.m_oLocPoint.m_lLocationTime), false);
            if ((oUserCur.IsSelf()) && (!oUserCur.m_oTrackServer.isEmpty()))
            {
                Platform.instance().m_oServerPost.m_oTrackLocal.RemoveOldLocations(((Track.TrackLoc)oUserCur.m_oTrackServer.lastElement()).m_lTime, true);
            }
    	}
    }

    public void ComputeElapsedAndDistancesAndBearings()
    {
    	// Get current time.
    	long lCurrentTime = CorrectedTime.GetTime();

    	// Check self's coordinates.
    	GCoordinates oCoordsSelf = null;
        User oUserSelf = GetSelf();
        if ((oUserSelf != null) &&
        	(oUserSelf.GetLocPoint().HasLocation()))
        {
            // Without a self location, every other user gets NaN distance and bearing.
            oCoordsSelf = new GCoordinates(oUserSelf.GetLocPoint());
        }

        // Process users.
        Enumeration<User> iter = m_listUsers.elements();
        while (iter.hasMoreElements())
        {
        	// Check last time.
        	User oUserCur = iter.nextElement();
            long lUserTime = oUserCur.m_oLocPoint.m_lLocationTime;
            // Users with no location time get Long.MAX_VALUE as elapsed, and future times clamp to
            // 0.
            if (lUserTime <= 0L)
            {
                oUserCur.m_lElapsed = Long.MAX_VALUE;
            }
            else if (lCurrentTime > lUserTime)
            {
                oUserCur.m_lElapsed = lCurrentTime - lUserTime;
            }
            else
            {
                oUserCur.m_lElapsed = 0L;
            }

            // Distance/bearing from self to self is 0.
            if (oUserCur == oUserSelf)
            {
                oUserCur.m_fltDistanceToMeters = 0.0F;
                oUserCur.m_fltBearingToDegrees = 0.0F;
            }
            else if ((oUserCur.HasLocation()) && (oCoordsSelf != null))
            {
            	// Get current user coordinates.
                GCoordinates oCoordsUser = new GCoordinates(oUserCur.m_oLocPoint);
                // Compute distance to self.
                oUserCur.m_fltDistanceToMeters = oCoordsSelf.DistanceTo(oCoordsUser);
                // Compute bearing to self.
                oUserCur.m_fltBearingToDegrees = oCoordsSelf.BearingTo(oCoordsUser);
            }
            else
            {
            	// Mark as unknown.
                oUserCur.m_fltDistanceToMeters = Float.NaN;
                oUserCur.m_fltBearingToDegrees = Float.NaN;
            }
        }
    }

    public void Sort()
    {
    	// Compute bearings and distances.
    	ComputeElapsedAndDistancesAndBearings();

    	// Sort list.
        m_listUsers.Sort(m_oUserComparator);

        // Sort tickets.
        Enumeration<User> iter = m_listUsers.elements();
        while (iter.hasMoreElements()) {
        	User oUserCur = iter.nextElement();
            oUserCur.SortTickets();
        }
    }

    public void UploadAvatar(GImage oImage)
    {
    	new UploadAvatarJob(oImage);
    }
}
