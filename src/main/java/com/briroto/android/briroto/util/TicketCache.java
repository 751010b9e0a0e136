/*
 * Holds process-wide static lists of tracked users, active tickets, pending ticket invites and six
 * recipient lists, each filled by a setter and read by a getter. Setters replace the stored list,
 * and every list getter lazily substitutes an empty vector for null, so readers never get null
 * even after a setter stored none. Favorites and recents pass through cleanupUnsendableTickets,
 * call-log invites and signed-in social accounts are wrapped into new tickets, and calendar and
 * phone-favorite tickets are copied as given. clearRecipientCache empties the six recipient lists
 * in place, and the pending sent ticket is a single slot emptied when read.
 */
package com.briroto.android.briroto.util;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * Static cache of tracked users, active tickets, recipient lists and pending tickets.
 */
public class TicketCache 
{
	////////////////////////////////////////////////////////////////////////////
	// Public static functions
	////////////////////////////////////////////////////////////////////////////
	public static boolean setTrackedUsers(GArray<GUser> usersToTrack) 
    {
		// Always builds a fresh vector, so the previous tracked list is dropped rather than
		// merged, and a null argument leaves an empty list; the result is always true.
		trackedUsers = new GVector<GUser>();
		if(usersToTrack != null)
		{
			for (GUser user : usersToTrack)
			{
				trackedUsers.add(user);
			}
		}
		return true;
	}
    
    public static GVector<GUser> getTrackedUsers()
	{
		if(trackedUsers == null)
		{
			trackedUsers = new GVector<GUser>();
		}

		return trackedUsers;
	}

    public static void setActiveTickets(GVector<GTicket> tickets) 
    {
		// Stores the caller's vector reference itself, so later changes by the caller show up
		// here; null is allowed and getActiveTickets replaces it with an empty vector.
		activeTickets = tickets;
	}
    
    public static GVector<GTicket> getActiveTickets()
	{
		if(activeTickets == null)
		{
			activeTickets = new GVector<GTicket>();
		}

		return activeTickets;
	}
    
    public static GTicket getActiveTicketById(String ticketId)
    {
    	GTicket foundTicket = null;
    	// Returns the first ticket whose id equals ticketId; tickets with a null id are skipped,
    	// and a null ticketId never matches, giving null.
    	for(GTicket ticket : getActiveTickets())
    	{
    		String id = ticket.getId();
    		if(id != null && id.equals(ticketId))
    		{
    			foundTicket = ticket;
    			break;
    		}
    	}
    	
    	return foundTicket;
    }
    
    public static void setFavorites(GArray<GTicket> tickets)
    {
    	favorites = new GVector<GTicket>();
    	if(tickets != null)
    	{
    		// cleanupUnsendableTickets returns null when no ticket keeps a sendable invite, so
    		// favorites may end up null here; getFavorites then hands out an empty vector.
    		favorites = cleanupUnsendableTickets(tickets);
    	}
    }
    
    public static GVector<GTicket> getFavorites()
    {
		if(favorites == null)
		{
			favorites = new GVector<GTicket>();
		}

		return favorites;
    }
    
    public static void setRecents(GArray<GTicket> tickets)
    {
    	recents = new GVector<GTicket>();
    	if(tickets != null)
    	{
    		// Same filtering as favorites; a null result is turned into an empty vector by
    		// getRecents.
    		recents = cleanupUnsendableTickets(tickets);
    	}    	
    }
    
    public static GVector<GTicket> getRecents()
    {
		if(recents == null)
		{
			recents = new GVector<GTicket>();
		}

		return recents;
    }
    
    public static void setCallLog(GArray<GInvite> callLogEntries)
    {
    	callLog = new GVector<GTicket>();
    	if(callLogEntries != null)
    	{
    		for (GInvite invite : callLogEntries)
    		{
				// Each call-log entry becomes its own one-invite ticket with a duration of 30 × 60
				// × 1000 = 1,800,000.
				GTicketPrivate ticket = LibFactory.createTicket(false);
				ticket.setDuration(30 * 60 * 1000);
    			// Adds a clone, so the cached ticket does not share the invite object with the
    			// input array.
    			ticket.addInvite(invite.clone());
    			callLog.add(ticket);
    		}
    	}    	
    }
    
    public static GVector<GTicket> getCallLog()
    {
		if(callLog == null)
		{
			callLog = new GVector<GTicket>();
		}

		return callLog;
    }
    
    public static void setCalendarEvents(GArray<GTicket> calendarEventTickets)
    {
    	calendarEvents = new GVector<GTicket>();
    	if(calendarEventTickets != null)
    	{
    		for (GTicket ticket : calendarEventTickets)
    		{
    			// Calendar and phone-favorite tickets are stored as given, with no
    			// unsendable-invite filtering.
    			calendarEvents.add(ticket);
    		}
    	}
    }
    
    public static GVector<GTicket> getCalendarEvents()
    {
		if(calendarEvents == null)
		{
			calendarEvents = new GVector<GTicket>();
		}

		return calendarEvents;
    }
    
    public static void setPhoneFavorites(GArray<GTicket> phoneFavoriteTickets)
    {
    	phoneFavorites = new GVector<GTicket>();
    	if(phoneFavoriteTickets != null)
    	{
    		for (GTicket ticket : phoneFavoriteTickets)
    		{
    			phoneFavorites.add(ticket);
    		}
    	}    	
    }

	public static GVector<GTicket> getPhoneFavorites()
    {
		if(phoneFavorites == null)
		{
			phoneFavorites = new GVector<GTicket>();
		}

		return phoneFavorites;
    }

	@SuppressWarnings("HardCodedStringLiteral")
	public static void setSocial(GPrimitive theSocialTickets)
    {
    	social = new GVector<GTicket>();
    	// Input that is not an array leaves the social list empty; each element is read for its
    	// type, signed_in flag and account_name.
    	if(theSocialTickets.isArray())
    	{
    		int inviteNum = theSocialTickets.size();
    		for(int i = 0 ; i < inviteNum ; i ++)
    		{
    			GPrimitive socialAccountItem = theSocialTickets.get(i);
    			String accountType = socialAccountItem.getString("type");
    			boolean isSignedIn = socialAccountItem.getBool("signed_in");
    			String accountName = socialAccountItem.getString("account_name");
    			
    			// Only signed-in accounts produce a ticket; the others are skipped without trace.
    			if(isSignedIn)
    			{
    				GTicketPrivate ticket = LibFactory.createTicket(false);
    				// Capitalises the first letter for the ticket name, e.g. "facebook" becomes
    				// "Facebook".
    				accountType = accountType.substring(0, 1).toUpperCase() + accountType.substring(1);
    				ticket.setName(accountType);
    				ticket.setDuration(30 * 60 * 1000);
    				
    				int inviteType = 0;
    				
    				// Lowercased again, so the comparison below is case-insensitive whatever case
    				// the input used.
    				accountType = accountType.toLowerCase();
    				if(accountType.equals("facebook"))
    				{
    					inviteType = 5;
    				}
    				else if(accountType.equals("twitter"))
    				{
    					inviteType = 4;
    				}
    				else if(accountType.equals("evernote"))
    				{
    					inviteType = 10;
    				}
    				
    				// Account types other than the three listed keep invite type 0; the account
    				// name is passed as both string arguments.
    				GInvite invite = LibFactory.createInvite(inviteType, accountName, accountName);
    				ticket.addInvite(invite);
    				social.add(ticket);
    			}
    		}
    	}
    }

	public static GVector<GTicket> getSocial()
    {
		if(social == null)
		{
			social = new GVector<GTicket>();
		}
		
		return social;
    }

    public static void clearRecipientCache()
    { 
    	// clear recipient cache
    	if (favorites != null) {
    		// Each list is cleared in place, so vectors already returned by the getters become
    		// empty too; tracked users, active tickets and pending items are not touched.
    		favorites.clear();
    		}
    	if (recents != null) {
    		recents.clear();
    	}
    	if (callLog != null) {
    		callLog.clear();
    	}
    	if (calendarEvents != null) {
    		calendarEvents.clear();
    	}
    	if (social != null) {
    		social.clear();
    	}
    	if (phoneFavorites != null) {
    		phoneFavorites.clear();
    	}
    }
   
    
    public static void pushPendingSentTickets(GTicket ticket) 
    {
		// Single slot: a second push before a pop overwrites the first ticket.
		pendingSentTicket = ticket;
	}
    
    public static GTicket popPendingSentTicket()
	{
    	GTicket retVal = null;
    	if(pendingSentTicket != null)
		{
    		// Hands out a clone and empties the slot, so a second pop without a new push returns
    		// null.
    		retVal = pendingSentTicket.clone();
    		pendingSentTicket = null;
		}

		return retVal;
	}
    
    //////////////////////////////////////////////////////////////////////////////
    // Public static functions
    //////////////////////////////////////////////////////////////////////////////
	public static void addToPendingTicketInvites(GUserTicket userTicket)
	{
		if(pendingTicketInvites == null)
		{
			pendingTicketInvites = new GVector<GUserTicket>();
		}
		// Duplicates are not checked, so the same invite can be queued twice.
		pendingTicketInvites.add(userTicket);	
	}
	
	public static GUserTicket fetchPendingTicketInvite(String code)
	{
		GUserTicket pendingTicketInvite = null;
		// Returns the first queued invite whose ticket code equals code, or null when none match
		// or nothing was ever queued.
		for (GUserTicket item : Helpers.emptyIfNull(pendingTicketInvites))
		{
			String ticketCode = item.getTicket().getCode();
			if(ticketCode.equals(code))
			{
				pendingTicketInvite = item;
				break;
			}
		}
		
		return pendingTicketInvite;
	}
	
	public static GVector<GUserTicket> getPendingTicketInvites()
	{
		if(pendingTicketInvites == null)
		{
			pendingTicketInvites = new GVector<GUserTicket>();
		}
		
		return pendingTicketInvites;
	}
	
	public static GUser fetchTrackedTicketByUserId(String userId) 
	{
		GUser retVal = null;
		// Looks the user up in the list from setTrackedUsers by id and returns the first match, or
		// null.
		for (GUser item : Helpers.emptyIfNull(trackedUsers))
		{
			if(item.getId().equals(userId))
			{
				retVal = item;
				break;
			}
		}
		
		return retVal;
	}
    /**
     * This will create a copy of the array but ignore the unsendable tickets.
     * Returns null when no sendable ticket remains.
     */
    public static GVector<GTicket> cleanupUnsendableTickets(GArray<GTicket> theInputVec)
    {
    	GVector<GTicket> retVec = new GVector<GTicket>();
    	
    	for (GTicket ticket : Helpers.emptyIfNull(theInputVec))
		{
			// The clone is filtered rather than the input, so the caller's tickets keep all their
			// invites; the cast assumes every ticket is a GTicketPrivate.
			GTicket clonedTicket = ticket.clone();
    		// set the original ID first thru private interface
			((GTicketPrivate)clonedTicket).setId(ticket.getId());
			for (GInvite invite : Helpers.emptyIfNull(clonedTicket.getInvites()))
			{
				// invite types 11, 9, 6 and 8 cannot be sent
				if(invite.getType() == 11 ||
					invite.getType() == 9 ||
					invite.getType() == 6 ||
					invite.getType() == 8) 
				{
					clonedTicket.deleteInvite(invite);
				}
			}
			// Tickets left with no invites are dropped: a ticket with invites of types 6 and 2
			// keeps only type 2, while one with only type 9 is omitted.
			if(clonedTicket.getInvites().length() > 0)
			{
				retVec.add(clonedTicket);
			}
		}
    	
    	if(retVec.length() > 0)
    	{
    		return retVec;
    	}
    	// A null or all-unsendable input also ends here, because retVec stays empty.
    	return null;
    }

	
	////////////////////////////////////////////////////////////////////////////
	// Private static variables
	////////////////////////////////////////////////////////////////////////////    
    /** Currently tracked users. */
    private static GVector<GUser> trackedUsers = null;

    /** Current active tickets. */
    private static GVector<GTicket> activeTickets = null;

	/** Ticket cache for favorite items. */
	private static GVector<GTicket> favorites = null;

	/** Ticket cache for recent items. */
	private static GVector<GTicket> recents = null;

	/** Ticket Cache for call logs */
	private static GVector<GTicket> callLog = null;

	/** Ticket Cache for calendar events */
	private static GVector<GTicket> calendarEvents = null;

	/** Ticket Cache for social accounts	 */
	private static GVector<GTicket> social = null;

	/** Ticket Cache for phone favorites */
	private static GVector<GTicket> phoneFavorites = null;

    /** Pending sent ticket, handed out once by popPendingSentTicket. */
    private static GTicket pendingSentTicket = null;
    
    /** Pending ticket invites. */
    private static GVector<GUserTicket> pendingTicketInvites = null;
}
