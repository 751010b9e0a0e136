package com.briroto.android.briroto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.service.ConnectionHolder;
import com.briroto.android.briroto.service.NotificationIntentService;
import com.briroto.android.briroto.util.TicketCache;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcMethods;
import com.briroto.android.rpc.TicketCommandMethod;

/**
 * Runs a notification action on the phone over RPC while showing a spinner, then closes:
 * view a received share (accept it), expire or add 15 minutes to an active ticket, stop viewing
 * everyone who is tracked.
 */
public class ActionProgressActivity extends Activity
{
    private static final long FIFTEEN_MINUTES = 15 * 60 * 1000L;
    private static final long CLOSE_DELAY = 1500L;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(this));
        setContentView(layout);

        runAction(getIntent());

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        }, CLOSE_DELAY);
    }

    private void runAction(Intent intent)
    {
        GRpcComponent consumer = ConnectionHolder.getConsumer();
        String action = intent.getAction();
        if (null == consumer || null == action)
        {
            return;
        }
        if (action.startsWith(NotificationIntentService.ACTION_TICKET_VIEW))
        {
            GUserTicket invite = TicketCache.fetchPendingTicketInvite(intent.getStringExtra(ActivityHelpers.TICKET_CODE));
            if (null != invite)
            {
                RpcMethods.responseToTicketInvite(consumer, invite, true);
            }
        }
        else if (action.startsWith(NotificationIntentService.ACTION_TICKET_EXPIRE))
        {
            GTicket ticket = TicketCache.getActiveTicketById(intent.getStringExtra(ActivityHelpers.TICKET_ID));
            if (null != ticket)
            {
                RpcMethods.expireTicket(consumer, ticket);
            }
        }
        else if (action.startsWith(NotificationIntentService.ACTION_TICKET_PLUS_FIFTEEN))
        {
            GTicket ticket = TicketCache.getActiveTicketById(intent.getStringExtra(ActivityHelpers.TICKET_ID));
            if (null != ticket)
            {
                // The watch's copy carries the new duration (start to expiry) to the phone.
                ((GTicketPrivate)ticket).setExpireTime(ticket.getExpireTime() + FIFTEEN_MINUTES, true);
                RpcMethods.modifyTicket(consumer, ticket, TicketCommandMethod.MODIFY_DURATION);
            }
        }
        else if (action.startsWith(NotificationIntentService.ACTION_TICKET_ALL_STOP_VIEWING))
        {
            for (GUser user : TicketCache.getTrackedUsers())
            {
                RpcMethods.stopWatchingUser(consumer, user);
            }
        }
    }
}
