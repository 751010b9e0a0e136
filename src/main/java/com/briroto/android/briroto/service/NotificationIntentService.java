/*
 * Carries out notification actions on the IntentService worker thread. Each intent's action is
 * matched by prefix against the ticket action constants, and the required extras are checked. The
 * ticket is then looked up in TicketCache before the matching activity is launched in a new task.
 * If the RPC consumer does not exist yet, the intent only starts ConnectionHolder and its action
 * is not carried out.
 */
package com.briroto.android.briroto.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.ui.ActionProgressActivity;
import com.briroto.android.briroto.ui.ActivityHelpers;
import com.briroto.android.briroto.ui.MapViewActivity;
import com.briroto.android.briroto.util.TicketCache;

/**
 * Handles ticket actions triggered from notifications.
 */
public class NotificationIntentService extends IntentService
{
    /**
     * Actions are compared with startsWith, so an action with extra text appended still selects
     * its branch; no constant is a prefix of another, so the order of the checks does not change
     * which branch runs.
     */
    public final static String ACTION_TICKET_VIEW = "com.briroto.android.briroto.ACTION_TICKET_VIEW";
    public final static String ACTION_TICKET_EXPIRE = "com.briroto.android.briroto.ACTION_TICKET_EXPIRE";
    public final static String ACTION_TICKET_PLUS_FIFTEEN = "com.briroto.android.briroto.ACTION_TICKET_PLUS_FIFTEEN";
    public final static String ACTION_TICKET_MAP = "com.briroto.android.briroto.ACTION_TICKET_MAP";
    public final static String ACTION_TICKET_ALL_STOP_VIEWING = "com.briroto.android.briroto.ACTION_TICKET_ALL_STOP_VIEWING";
    public final static String ACTION_TICKET_STOP_VIEWING = "com.briroto.android.briroto.ACTION_TICKET_STOP_VIEWING";

    public NotificationIntentService()
    {
        // The name passed to the superclass is used for the worker thread that runs
        // onHandleIntent.
        super("NotificationIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // kickstart ConnectionHolder if the consumer is null
        if (ConnectionHolder.getConsumer() == null)
        {
            // Returning here means this intent's action is not performed; only intents handled
            // after the consumer exists reach the branches below.
            ConnectionHolder.instance().init(getApplicationContext());
            return;
        }
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (action.startsWith(ACTION_TICKET_VIEW))
        {
            if (bundle != null)
            {
                Intent notificationIntent = null;
                // Both extras must be present and the invite must still be pending in TicketCache;
                // the user id is only checked for presence and is not passed on.
                if (bundle.containsKey(ActivityHelpers.USER_ID) &&
                        bundle.containsKey(ActivityHelpers.TICKET_CODE) &&
                        TicketCache.fetchPendingTicketInvite(bundle.getString(ActivityHelpers.TICKET_CODE)) != null)
                {
                    // launch accept activity with the ticket code as param
                    notificationIntent = new Intent(ACTION_TICKET_VIEW, null, this, ActionProgressActivity.class);
                    notificationIntent.putExtra(ActivityHelpers.TICKET_CODE, bundle.getString(ActivityHelpers.TICKET_CODE));
                }
                // notificationIntent stays null when any check above fails, in which case nothing
                // is launched and the notification is left showing.
                if (notificationIntent != null)
                {
                    // A new-task flag is needed because startActivity is called from a service
                    // context rather than from an activity.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(notificationIntent);

                    // remove the notification
                    int notificationId = bundle.getInt(ActivityHelpers.NOTIFICATION_ID);
                    // Bundle.getInt returns 0 when the id extra is absent, so cancel then targets
                    // notification id 0.
                    NotificationManagerCompat.from(this).cancel(notificationId);
                }
            }
        }
        else if (action.startsWith(ACTION_TICKET_EXPIRE))
        {
            if (bundle != null && bundle.containsKey(ActivityHelpers.TICKET_ID))
            {
                // Only a ticket that is still active in the cache is acted on; the id taken from
                // that cached ticket, not the raw extra, is what gets forwarded.
                GTicket ticket = TicketCache.getActiveTicketById(bundle.getString(ActivityHelpers.TICKET_ID));
                if (ticket != null)
                {
                    Intent notificationIntent = new Intent(ACTION_TICKET_EXPIRE, null, this, ActionProgressActivity.class);
                    notificationIntent.putExtra(ActivityHelpers.TICKET_ID, ticket.getId());
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(notificationIntent);
                }
            }
        }
        else if (action.startsWith(ACTION_TICKET_PLUS_FIFTEEN))
        {
            if (bundle != null && bundle.containsKey(ActivityHelpers.TICKET_ID))
            {
                GTicket ticket = TicketCache.getActiveTicketById(bundle.getString(ActivityHelpers.TICKET_ID));
                if (ticket != null)
                {
                    // Same checks as the expiry branch; only the intent action distinguishes this
                    // launch of ActionProgressActivity from the expiry one.
                    Intent notificationIntent = new Intent(ACTION_TICKET_PLUS_FIFTEEN, null, this, ActionProgressActivity.class);
                    notificationIntent.putExtra(ActivityHelpers.TICKET_ID, ticket.getId());
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(notificationIntent);
                }
            }
        }
        else if (action.startsWith(ACTION_TICKET_MAP))
        {
            // The map opens only when TicketCache holds a tracked ticket for this user id, and the
            // activity receives the user id rather than the ticket.
            if (bundle != null && bundle.containsKey(ActivityHelpers.USER_ID) && TicketCache.fetchTrackedTicketByUserId(bundle.getString(ActivityHelpers.USER_ID)) != null)
            {
                Intent notificationIntent = new Intent(ACTION_TICKET_MAP, null, this, MapViewActivity.class);
                notificationIntent.putExtra(ActivityHelpers.USER_ID, bundle.getString(ActivityHelpers.USER_ID));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);
            }
        }
        else if (action.startsWith(ACTION_TICKET_ALL_STOP_VIEWING))
        {
            // This branch needs no extras and no cache lookup, so it runs whenever the consumer
            // exists, even with a null bundle.
            Intent notificationIntent = new Intent(ACTION_TICKET_ALL_STOP_VIEWING, null, this, ActionProgressActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(notificationIntent);
        }
    }
}
