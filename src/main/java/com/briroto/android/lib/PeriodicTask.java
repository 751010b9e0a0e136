/*
 * Runs background upkeep jobs for a started instance. Only the read-stats job reposts itself,
 * every 5 seconds on the instance's handler, and it stops repeating once the instance is no longer
 * started. The other jobs do not reschedule themselves here.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.Helpers;

/**
 * Runs one of three jobs chosen by the task type fixed at construction. _briroto must be set
 * before run.
 */
public final class PeriodicTask implements Runnable
{
	public PeriodicTask(int taskType)
    {
        _taskType = taskType;
    }

    public final void run()
    {
        switch (_taskType)
        {
            case 0:
                validateReadStats();
                break;
            case 1:
                validateServerPostQueue();
                break;
            default:
                doAvatarUploader();
                break;
        }
    }
    
    /**
     * For each ticket in state 16, stamps every invite's last view time with one shared current
     * time, then schedules the next pass.
     */
    private void validateReadStats() {
    	GBriroto briroto = _briroto;

    	// Returning here also ends the 5 second cycle, because the repost at the end is skipped.
    	if (!briroto.isStarted()) {
    		return;
    	}
    	
    	long currentTime = Concurrent.getTime();
    	GArray<GTicket> array = briroto.getHistoryManager().getTickets();
    	int tickets = array.length();
    	
    	for (int i = 0; i < tickets; i++) {
    		GTicket ticket = array.at(i);
    		int brirotoState = ticket.getState();
    		
    		if (16 == brirotoState) {
    			GArray<GInvite> invites = ticket.getInvites();
    			int num_invites = invites.length();
    			
    			for (int j=0; j < num_invites; j++) {
    				GInvitePrivate invite = (GInvitePrivate)invites.at(j);
    				invite.setLastViewTime(currentTime);
    			}
    		}
    	}

        briroto.getHandler().postDelayed(Helpers.wrapThis(this), 5000L);
    }
    
    private void validateServerPostQueue() {
    	GBrirotoPrivate briroto = _briroto;
        if (briroto.isStarted()) {
       		// History is synced before queued events are sent, and both steps are skipped while
       		// the instance is not started.
       		GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)(briroto.getHistoryManager());
   			historyManager.syncedWithServer(new ContextHolder(), false);
         	briroto.getServerPost().sendEvents();
        }
    }
    
    private void doAvatarUploader() {
    	GBrirotoPrivate briroto = _briroto;
        briroto.getAvatarUploader();
    }

    public GBrirotoPrivate _briroto;
    
    /**
     * Values 0 and 1 select the read-stats and server-queue jobs; any other value, including
     * negatives, runs the avatar job.
     */
    public final int _taskType;
}
