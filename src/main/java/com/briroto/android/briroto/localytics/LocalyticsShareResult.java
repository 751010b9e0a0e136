/*
 * Tags the outcome of a share or request once every invite on its ticket has finished. Tickets are
 * first registered in one of two static pending lists. Each later saveShareIfCompleted or
 * saveRequestIfCompleted call re-checks that ticket. When no invite is still in progress, it sends
 * one Localytics event with bucketed recipient and failure counts and drops the ticket from its
 * list. A ticket that is not pending is ignored, and one still in progress stays pending for the
 * next check.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalyticsShareResult
{
    private static final String SHARE_RESULT_KEY = "Share Result";
    private static final String REQUEST_RESULT_KEY = "Request Result";
    /**
     * Static lists shared by all callers. A ticket added twice stays pending after one tagging,
     * because remove drops only one occurrence, and it may then be tagged again.
     */
    private static List<GTicket> _pendingShares = new ArrayList<GTicket>();
    private static List<GTicket> _pendingRequests = new ArrayList<GTicket>();
    
    public static void saveShareIfCompleted(GTicket ticket)
    {
        if(_pendingShares.contains(ticket))
        {
            // Removal depends on the returned flag, so an unfinished ticket remains listed and a
            // later call can tag it.
            boolean result = saveIfCompleted(SHARE_RESULT_KEY, ticket);
            if(result)
                _pendingShares.remove(ticket);
        }
    }

    public static void saveRequestIfCompleted(GTicket ticket)
    {
        if(_pendingRequests.contains(ticket))
        {
            boolean result = saveIfCompleted(REQUEST_RESULT_KEY, ticket);
            if(result)
                _pendingRequests.remove(ticket);
        }
    }
    
    public static void addPendingShare(GTicket ticket)
    {
        _pendingShares.add(ticket);
    }
    
    public static void addPendingRequest(GTicket ticket)
    {
        _pendingRequests.add(ticket);
    }

    private static boolean saveIfCompleted(String eventName, GTicket ticket)
    {
        boolean result = false;
        
        // Stays -1 until a failed invite is seen, which keeps the failure type entry out of the
        // event when nothing failed.
        int failureType = -1;

        int recipientsErrored = 0;
        int recipientsComplete = 0;
        int recipientCount = 0;
        for(GInvite invite : Helpers.emptyIfNull(ticket.getInvites()))
        {
            int isComplete = isInviteComplete(invite);
            
            recipientCount++;
            
            if(-1 == isComplete)
            {
                recipientsErrored++;
                
                // Only the first failed invite's type is kept; later failures add to the count but
                // not to the type.
                if(failureType < 0)
                    failureType = invite.getType();
            }
            else if (1 == isComplete)
            {
                recipientsComplete++;
            }
        }
        
        int inviteResults = recipientsComplete + recipientsErrored;
        
        // Pending invites add to recipientCount only, so the event fires just when none is
        // pending. For 3 invites with 2 complete and 1 failed, 3 >= 3 and the event is sent. A
        // ticket with no invites passes at 0 >= 0 and is tagged with 0 recipients.
        if(inviteResults >= recipientCount)
        {
            Map<String, String> eventValues = new HashMap<String, String>();
            eventValues.put("Recipients", getBucketedCount(recipientCount));
            eventValues.put("Recipients failed", getBucketedCount(recipientsErrored));
            
            if(failureType >= 0)
                eventValues.put("Failure invite type", getFailureInviteType(failureType));
            
            Localytics.tagEvent(eventName, eventValues);
            
            result = true;
        }
        
        return result;
    }

    // Returns 1 for a completed invite, -1 for a failed one and 0 while still in progress.
    private static int isInviteComplete(GInvite invite)
    {
        int result = 0;
        if(null != invite)
        {
            // State codes 4 to 6 count as complete, 7 to 9 as failed, and any other state as still
            // in progress.
            switch (invite.getState())
            {
                case 4:
                case 5:
                case 6:
                    result = 1;
                    break;
                    
                case 7:
                case 8:
                case 9:
                    result = -1;
                    break;
            }
        }
        else
        {
            // A missing invite is counted as failed rather than pending, so it does not hold its
            // ticket in the pending list.
            result = -1;
        }
        
        return result;
    }
    
    private static String getFailureInviteType(int failureType)
    {
        // Codes outside 0 to 11 keep this default string.
        String ret = "Unkown";
        switch(failureType)
        {
        case 0:     //  Unknown/unspecified type.
            ret = "Unknown";
            break;
        case 1:     //  Briroto user.
            ret = "Briroto User";
            break;
        case 2:     //  Email address.
            ret = "Email";
            break;
        case 3:     //  Phone number.
            ret = "SMS";
            break;
        case 4:     //  Twitter account.
            ret = "Twitter";
            break;
        case 5:     //  Facebook account.
            ret = "Facebook";
            break;
        case 6:     //  Glym or briroto URL.
            ret = "Link";
            break;
        case 7:     //  Group name.
            ret = "Group";
            break;
        case 8:     //  External destination(s).
            ret = "Share";
            break;
        case 9:     //  Clipboard share
            ret = "Clipboard";
            break;
        case 10:
            ret = "Evernote";
            break;
        case 11:
            ret = "App";
            break;  
        }
        
        return ret;
    }
    
    private static String getBucketedCount(int count)
    {
        // Negative counts are clamped to 0. Values 0 to 3 are reported as digits and anything from
        // 4 up as "4+", so 7 becomes "4+".
        if (0 > count)
            count = 0;
    
        String ret = "4+";
        if(4 > count)
            ret = String.valueOf(count);
        
        return ret;
    }
}
