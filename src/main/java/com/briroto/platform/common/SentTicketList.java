package com.briroto.platform.common;

import com.briroto.platform.GCoordinates;
import com.briroto.platform.GVector;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the tickets this client has sent, merges TG, TS and TD sentences into them and tracks
 * arrival. Sorting is deferred through m_fNeedsSorting until a reader calls Sort.
 */
public class SentTicketList
{
	protected boolean m_fNeedsSorting;
	protected int m_nNextSequence;
	public GVector.Tickets m_listTickets;
	
	protected Ticket.CompareByExpireTime m_oTicketComparator;
	
	public SentTicketList()
	{
		m_fNeedsSorting = false;
		// Sequences start at 1, because a sequence of 0 is never matched in ProcessSentenceTG.
		m_nNextSequence = 1;
		m_oTicketComparator = new Ticket.CompareByExpireTime();
		m_listTickets = new GVector.Tickets();
	}
	
	public void Start()
	{
	}
	
	public void Stop()
	{
		if (m_listTickets.size() > 0) 
		{
			m_listTickets.removeAllElements();
			m_fNeedsSorting = false;
			// The flag is raised only when the list held tickets, so stopping an empty list
			// reports no change.
			Platform.instance().m_nUpdateFlags |= 0x1000;
		}
	}
	
	public void Sort()
	{
		if (m_fNeedsSorting) 
		{
			// sort active tickets by expire time
			m_listTickets.Sort(m_oTicketComparator);
			m_fNeedsSorting = false;
		}
	}
		
	public boolean ProcessSentenceTG(Vector listNameValues)
	{
		Ticket oTicketNew = new Ticket();
		
		oTicketNew.Parse(listNameValues);
		
		// Keeps m_nNextSequence above every sequence seen, so GenerateTicket never reuses one.
		// Receiving 7 while next is 5 moves next to 8.
		if (oTicketNew.m_nSequence >= m_nNextSequence) 
		{	// make sure we don't duplicate sequence number
			m_nNextSequence = oTicketNew.m_nSequence + 1;
		}
		
		if (0 != oTicketNew.m_lTicketId)
		{
			Ticket oTicketFound = null;

			// A zero sequence never matches, so tickets without a sequence are paired by id only.
			// The first match in list order wins.
			for (Enumeration<Ticket> iter = m_listTickets.elements() ; iter.hasMoreElements() ;)
			{
				Ticket oTicketCur = iter.nextElement();
				
				// NOTE: match on sequence number or ticket id (since we may
				// have created app side ticket, but not yet saved it, and
				// we receive hard ticket with same sequence number)
				if ((oTicketCur.m_lTicketId == oTicketNew.m_lTicketId) ||
				    (oTicketNew.m_nSequence != 0 && oTicketCur.m_nSequence == oTicketNew.m_nSequence))
				{
					// if we haven't set ticket id yet, assign from resp
					oTicketCur.m_lTicketId = oTicketNew.m_lTicketId;
					
					// mark this ticket as found
					oTicketFound = oTicketCur;
					
					break;
				}
			}
			
			if (oTicketFound != null) 
			{
				// update field values
				long lExpireTime = oTicketFound.m_lExpireTime;
				// The found ticket is re-parsed from the same sentence and oTicketNew is dropped.
				// The old expiry is kept only to decide whether the order changed.
				oTicketFound.Parse(listNameValues);
				
				if (lExpireTime != oTicketFound.m_lExpireTime) 
					m_fNeedsSorting = true;
			}
			else 
			{
				// found no ticket to correlate, so add our new one
				m_listTickets.addElement(oTicketNew);
				m_fNeedsSorting = true;
			}
					
			// mark ticket changed
			Platform.instance().m_nUpdateFlags |= 0x1000;
			
			return true;
		}
							
		Helpers.Log("Failed to find ticket ID in TG line.");
		
		return false;
	}
	
	/**
	 * Merges one recipient state into its ticket. Returns false, with nothing changed, when the
	 * ticket id is zero or no listed ticket has it.
	 */
	public boolean ProcessSentenceTS(Vector listNameValues)
	{
		Recipient oRecipientNew = new Recipient();
		
		oRecipientNew.Parse(listNameValues);

		// make sure ticket id non-zero
		if (0 != oRecipientNew.m_lTicketId) 
		{
			Ticket oTicket = null;
			Recipient oRecipientFound = null;
			
			// find specified ticket in our active list
			for (Enumeration iter = m_listTickets.elements() ; iter.hasMoreElements() ;)
			{
				Ticket oTicketCur = (Ticket)iter.nextElement();
				if (oTicketCur.m_lTicketId == oRecipientNew.m_lTicketId)
				{
					oTicket = oTicketCur;
					break;
				}					
			}
			
			// found no ticket to correlate, ignore it
			if (null == oTicket)
			{
				Helpers.Log("Failed to find ticket specified in TS line.");
				return false;
			}

			// first try full match including url, type and display name
			for (Enumeration iter = oTicket.m_listRecipients.elements() ; iter.hasMoreElements() ;)
			{
				// A listed recipient with an empty URL matches any incoming URL, so a locally
				// assigned recipient can take the server's entry.
				Recipient oRecipientCur = (Recipient)iter.nextElement();
						
				// NOTE: we either have a matching recipient url (server sent a recipient created)
				// or this is an invite state for recipient we assigned (want to maintain uniqueness)
				if ((true == Helpers.IsEmpty(oRecipientCur.m_strRecipientUrl) || Helpers.SafeStr(oRecipientCur.m_strRecipientUrl).equals(Helpers.SafeStr(oRecipientNew.m_strRecipientUrl))) 
					&& (oRecipientCur.m_eRecipientType == oRecipientNew.m_eRecipientType) 
					&& Helpers.SafeStr(oRecipientCur.m_strTo).equals(Helpers.SafeStr(oRecipientNew.m_strTo))
					&& Helpers.SafeStr(oRecipientCur.m_strDisplayName).equals(Helpers.SafeStr(oRecipientNew.m_strDisplayName)))
				{
					// we found desired recipient to correlate
					oRecipientFound = oRecipientCur;
					break;
				}
			}
			
			// not found yet? match without the display name
			if (null == oRecipientFound) 
			{
				// The second pass drops only the display name check. The type, target and URL
				// rules stay the same.
				for (Enumeration iter = oTicket.m_listRecipients.elements() ; iter.hasMoreElements() ;)
				{
					Recipient oRecipientCur = (Recipient)iter.nextElement();
							
					// NOTE: we either have a matching recipient url (server sent a recipient created)
					// or this is an invite state for recipient we assigned (want to maintain uniqueness)
					if ((true == Helpers.IsEmpty(oRecipientCur.m_strRecipientUrl) 
						|| Helpers.SafeStr(oRecipientCur.m_strRecipientUrl).equals(Helpers.SafeStr(oRecipientNew.m_strRecipientUrl))) 
						&& (oRecipientCur.m_eRecipientType == oRecipientNew.m_eRecipientType) 
						&& Helpers.SafeStr(oRecipientCur.m_strTo).equals(Helpers.SafeStr(oRecipientNew.m_strTo)))
					{
						// we found desired recipient to correlate
						oRecipientFound = oRecipientCur;
						break;
					}
				}
			}
			
			// update existing data from new data if found to override any same values
			if (null != oRecipientFound)
			{
				// we found it so just copy data over
				oRecipientFound.Parse(listNameValues);
			}
			else 
			{
				// add new recipient object to this tickets recipient list
				oTicket.m_listRecipients.addElement(oRecipientNew);
				oRecipientFound = oRecipientNew;
			}
			
			// A result of -1 counts as failure only if a result string is present, while any other
			// nonzero result always does. Failure sets state 3 whatever the earlier state.
			if ( (-1 != oRecipientFound.m_nResult && oRecipientFound.m_nResult != 0) ||
				 (-1 == oRecipientFound.m_nResult && false == Helpers.IsEmpty(oRecipientFound.m_strResult)))
			{
				// move into failed state if a failure code in message or non-zero result with non-empty result string
				oRecipientFound.m_eSendState = 3;
			}
			// do we need to send invite to this recipient?
			else if (1 == oRecipientFound.m_eSendState)
			{
				// Set to 2 before the call, so the recipient is out of state 1 while the invite is
				// sent. A false return moves it to 3.
				oRecipientFound.m_eSendState = 2;
				
				if (false == Platform.instance().SendInviteToRecipient(oTicket, oRecipientFound)) 
				{
					oRecipientFound.m_eSendState = 3;
				}
			}
			// leave transmitting and failed states as they are, otherwise update state
			else if (2 != oRecipientFound.m_eSendState && 3 != oRecipientFound.m_eSendState)
			{
				// States 2 and 3 are kept, and any other state reached here becomes 4.
				oRecipientFound.m_eSendState = 4;
			}
			
			// mark ticket changed
			Platform.instance().m_nUpdateFlags |= 0x1000;
			
			// success
			return true;			
		}
		
		// ticket id was zero
		Helpers.Log("Failed to find ticket ID in TS line.");
			
		// failed, exit
		return false;
	}
	
	/**
	 * The first "tid" name, compared ignoring case, is decoded as base 32. Returns false if it is
	 * absent, decodes to 0 or matches no ticket.
	 */
	public boolean ProcessSentenceTD(Vector listNameValues)
	{
		long lTicketId = 0;
		
		//
		// find the ticket to delete
		//
	
		// find ticket id parameter in sentence's list
		for (Enumeration iter = listNameValues.elements() ; iter.hasMoreElements() ;)
		{
			NameValueNode oNodeCur = (NameValueNode)iter.nextElement();
			if (null != oNodeCur.m_strName)
			{
				if (true == oNodeCur.m_strName.equalsIgnoreCase("tid"))
				{
					lTicketId = Helpers.Base32ToLong(oNodeCur.m_strValue);
					break;
				}						
			}
		}
						
		if (0 != lTicketId) 
		{
			// find specified ticket in our active list and delete it
			for (Enumeration iter = m_listTickets.elements() ; iter.hasMoreElements() ;)
			{
				Ticket oTicketCur = (Ticket)iter.nextElement();
				if (oTicketCur.m_lTicketId == lTicketId)
				{
					// Removing inside the enumeration works only because the method returns right
					// after.
					m_listTickets.removeElement(oTicketCur);
					
					// mark ticket changed
					Platform.instance().m_nUpdateFlags |= 0x1000;
					
					// ticket deleted, removed from list
					return true;
				}					
			}
		}
		else 
		{
			// ticket id was zero
			Helpers.Log("Failed to find ticket ID in TD line.");
		}
		
		return false;
	}
	
	public void ProcessDone(boolean fPhoneSession)
	{
		if (fPhoneSession) 
		{
			// save the session expire time if it has changed
			long lExpireTime = GetExpireTime();
			// Config is saved only on change. An empty list yields 0, which is saved like any
			// other value.
			if (Platform.instance().m_oConfig.m_lExpireTime != lExpireTime) 
			{
				Platform.instance().m_oConfig.m_lExpireTime = lExpireTime;
				Platform.instance().m_oConfig.Save();
			}
		}
	}
	
	//
	// Utility methods.
	//
	
	public boolean GenerateTicket(Ticket oTicket)
	{
		// set the sequence number of our new message
		oTicket.m_nSequence = m_nNextSequence++;
		
		// set the start time of the ticket
		oTicket.m_lStartTime = CorrectedTime.GetTime();
		// With start 1000 and duration 60000 the expiry is 61000.
		oTicket.m_lExpireTime = oTicket.m_lStartTime + oTicket.m_nDurationMs;
		
		// add our new ticket to end of list (then sort)
		m_listTickets.addElement(oTicket);
		// The ticket stays listed and the client is updated even if posting fails. The return
		// value reflects only whether the request was queued and posted.
		m_fNeedsSorting = true;
		
		// we have changed ticket list, updated client
		Platform.instance().DoUpdate(4096);
		
		boolean fSuccess = false;
		if (Platform.instance().m_oServerPost.AddGenerateTicket(oTicket)) 
		{
			Platform.instance().m_oServerPost.PostNow();
			fSuccess = true;
		}

		return fSuccess;
	}
	
	/**
	 * Queues a change whose "after" copy has duration 0 and leaves the passed ticket as it is.
	 * Nothing is posted here, so callers must call PostNow.
	 */
	public boolean ExpireTicket(Ticket oTicket)
	{
		boolean fSuccess = false;
		
		// make sure we were given a valid ticket to expire
		if (null != oTicket) 
		{
			// generate new expired ticket object to use as "after" (based on old object)
			Ticket oTicketNew = new Ticket(oTicket);
			
			// alter ticket as "after" state by expiring ticket
			oTicketNew.m_nDurationMs = 0;
			
			// add the expire command to the pending post
			fSuccess = Platform.instance().m_oServerPost.AddModifyTicket(oTicket, oTicketNew);  			
		}
		
		return fSuccess;
	}
	
	/**
	 * Returns true only when the ticket was listed, has a nonzero id and the delete was queued. A
	 * ticket with id 0 is still removed locally but yields false.
	 */
	public boolean DeleteTicket(Ticket oTicket)
	{
		// try to find our ticket, then remove it and post deletion to server
		if (true == m_listTickets.removeElement(oTicket)) 
		{
			// we have changed ticket list, updated client
			Platform.instance().DoUpdate(4096);
			
			// if the ticket has an id, have deletion post to server
			if ((0 != oTicket.m_lTicketId) && 
				true == Platform.instance().m_oServerPost.AddDeleteTicket(oTicket.m_lTicketId)) 
			{
				Platform.instance().m_oServerPost.PostNow();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the first ticket in list order with that id, or null.
	 */
	public Ticket FindTicket(long lTicketId)
	{
		// find specified ticket in our active list
		for (Enumeration<Ticket> iter = m_listTickets.elements() ; iter.hasMoreElements() ;)
		{
			Ticket oTicketCur = iter.nextElement();
			if (oTicketCur.m_lTicketId == lTicketId)
			{
				return oTicketCur;
			}					
		}
		
		return null;
	}
	
	public boolean AnyActive()
	{
		// make sure the ticket list is sorted by expire time
		Sort();
		
		// Only element 0 is examined, so the result depends on the order CompareByExpireTime
		// imposes. An empty list gives false.
		return (false == m_listTickets.isEmpty()) ? 
			(m_listTickets.elementAt(0).m_lExpireTime > CorrectedTime.GetTime()) : 
			false;
	}
	
	public long GetExpireTime()
	{
		// make sure the ticket list is sorted by expire time
		Sort();
		
		return (true == m_listTickets.isEmpty()) ? 
			0 : 
			m_listTickets.elementAt(0).m_lExpireTime;
	}
	
	/**
	 * Returns false without touching any ticket when the point has no location. Only tickets not
	 * yet arrived that have a destination get a distance update.
	 */
	public boolean ProcessExpireOnArrival(LocPoint oLocPoint) 
	{
		if (oLocPoint.HasLocation()) 
		{
			// make sure all tickets are sorted by expire time
			Sort();
			
			// coordinates to use for distance calculation
			GCoordinates oCoordsLoc = null;
			
			// record the time here as some logic below requires tracking changes in time
			long lCurrent = CorrectedTime.GetTime();
			
			// cycle all tickets
			for (Enumeration<Ticket> iter = m_listTickets.elements() ; iter.hasMoreElements() ;) 
			{
				// When the minimum falls and more than 20 s remain, m_lAutoExpireTime becomes now
				// plus 1 s per 1.25 m plus 20 s. A 100 m minimum gives 80000 + 20000 = 100000 ms.
				Ticket oTicketCur = iter.nextElement();
	
				// stop once we reach an expired ticket
				if (oTicketCur.m_lExpireTime <= lCurrent) break;
				
				// if we haven't arrived yet and have a location, calculate distance from point
				if (false == oTicketCur.m_fArrived && oTicketCur.HasLocation())
				{
					// ensure coordinates used to track are valid
					if (null == oCoordsLoc) 
					{
						// Built once, for the first ticket that needs it, and reused for the rest.
						oCoordsLoc = new GCoordinates(oLocPoint);
					}
				
					// update arrival information now (we have valid lat/lon to parse against)
					GCoordinates oCoordsDest = new GCoordinates(oTicketCur.m_oDestination.m_dLatitude, oTicketCur.m_oDestination.m_dLongitude);
					oTicketCur.m_fltCurDistMeters = oCoordsLoc.DistanceTo(oCoordsDest);
			
					// update min distance now if location has accuracy
					if (true == oLocPoint.HasAccuracy()) 
					{	// add accuracy to our distance measurement
						// Adding the accuracy radius makes the distance an upper estimate, so a
						// coarse fix cannot look closer than it may be.
						oTicketCur.m_fltCurDistMeters += oLocPoint.m_fltAccuracyMeters;
					}
					
					// if cur dist less than min dist, update min dist now
					if (oTicketCur.m_fltCurDistMeters < oTicketCur.m_fltMinDistMeters) 
					{ 
						// update min distance measured
						oTicketCur.m_fltMinDistMeters = oTicketCur.m_fltCurDistMeters;
						
						// only reset the timer if more than 20 seconds are left on it
						if ((oTicketCur.m_lAutoExpireTime - lCurrent) > 20000) 
						{
							// reset our auto expire time, trying to measure closer distance if decreasing
							// NOTE: give us at least 20 seconds to move closer if shows we're decreasing
							// in distance
							oTicketCur.m_lAutoExpireTime = lCurrent + 1000L * (long)(oTicketCur.m_fltMinDistMeters / 1.25) + 20000;
						}
					}
				}
			}
	
			// check for arrival conditions on open tickets
			return CheckForArrival(lCurrent);
		}
		// no location info, nothing processed
		else 
		{
			return false;
		}
	}

	
	/**
	 * Stops at the first expired ticket, so the list must already be sorted, and
	 * ProcessExpireOnArrival sorts before calling. Returns true if any ticket was newly marked
	 * arrived.
	 */
	public boolean CheckForArrival(long lCurrent)
	{
		// track whether any tickets arrived or not
		boolean fChangedArrival = false;
		
		// if we need to post expired tickets to server
		boolean fPostExpiredTickets = false;
		
		// cycle all tickets
		for (Enumeration<Ticket> iter = m_listTickets.elements() ; iter.hasMoreElements() ;) 
		{
			// Arrival needs proximity first, then either a passed m_lAutoExpireTime or a distance
			// 500 m past the minimum, for example a 200 m minimum and 700 m now.
			Ticket oTicketCur = iter.nextElement();

			// stop once we reach an expired ticket
			if (oTicketCur.m_lExpireTime <= lCurrent) break;
			
			// check proximity requirements if not yet satisfied
			if (false == oTicketCur.m_fProximitySatisfied)
			{
				// all proximity arrays are identical size, so we choose hysterisis based on arrays length
				for (int i = 0; i < oTicketCur.m_alProximityStartTimes.length; ++i) 
				{
					// set up a requirement for hysterisis time management based on array size
					// NOTE: goes from five minutes down to zero in equal steps (i will step 0, 1, 2),
					// so proximity times become [300000, 150000, 0] given 3 segments
					long lTimeRequirement = (long)(300000.0F - i * (300000.0F / (oTicketCur.m_alProximityStartTimes.length - 1)));
					
					// set up a setting for our distances require to count time against hysterisis
					// NOTE: goes from 1000 to 50 meters in equal steps (i will step 0, 1, 2), so distance requirement become [1000, 525, 50] given 3 segments 
					float fltDistRequirement = 1000.0F - i * (950.0F / (oTicketCur.m_alProximityStartTimes.length - 1));
					
					// check if we're in proximity now
					if (oTicketCur.m_fltCurDistMeters <= fltDistRequirement)
					{
						// if set to zero, set the start time now, we just entered into the given range
						if (0 == oTicketCur.m_alProximityStartTimes[i])
						{
							// set start time now, we just got into range for given expiry criteria
							oTicketCur.m_alProximityStartTimes[i] = lCurrent;
						}
						
						// check if time elapsed matches our requirement, if so we've arrived
						if ((lCurrent - oTicketCur.m_alProximityStartTimes[i]) >= lTimeRequirement) 
						{
							// proximity requirement met
							oTicketCur.m_fProximitySatisfied = true;
							
							// once any proximity range checks pass, we've satisfied proximity requirement, exit loop
							break;
						}
					}
					// out of the required distance, reset the range's start time to zero
					else 
					{
						// we got out of range for this given expiry criteria, so reset start time
						oTicketCur.m_alProximityStartTimes[i] = 0;
					}
				}
			}
			
			// arrived, either by distance or time, mark ticket arrived
			if (true == oTicketCur.m_fProximitySatisfied && false == oTicketCur.m_fArrived &&
				((oTicketCur.m_lAutoExpireTime <= lCurrent) || oTicketCur.m_fltCurDistMeters >= oTicketCur.m_fltMinDistMeters + 500.0F)) 
			{
				// Expire requests from several tickets are queued here and posted once after the
				// loop.
				oTicketCur.m_fArrived = true;					
				
				// record that a ticket arrived
				fChangedArrival = true;
				
				// check if we are auto-expiring on arrival
				if (2 == Platform.instance().m_oConfig.m_eExpireOnArrival) 
				{
					// make sure we can add our ticket expire command to the post to post data to server
					if (true == Platform.instance().m_oSentTickets.ExpireTicket(oTicketCur)) 
					{
						// mark that we need to post now
						fPostExpiredTickets = true;
					}
				}
			}			
		}
		
		// NOTE: happens after the loop so all expired tickets are posted at once
		if (true == fPostExpiredTickets) 
		{
			// post now, forcing consolidation of expired ticket POST and generating associated change messages
			Platform.instance().m_oServerPost.PostNow();
			
			// show arrival notification
			Platform.instance().ShowArrivalNotification();
		}
		
		return fChangedArrival;
	}
}
