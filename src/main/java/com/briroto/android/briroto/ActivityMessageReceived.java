/*
 * Shows a received message with its sender's name and lets the user dismiss it or reply with a
 * ticket. The static start method stores the address, phrase and looked-up contact in static
 * fields and launches the activity, and onCreate reads those fields back, so start must run first.
 * The constructor records the live instance and onDestroy clears it, and start does nothing while
 * that instance is set.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.contacts.GMethod;
import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.hal.Helpers;

public class ActivityMessageReceived extends ActivityBase
{
    public static void start(String addr, String message)
    {
        // Only one at a time please
        if (null == _instance)
        {
            // Use this data
            _address = addr;
            _phrase = message;

            // Look up the sender
            _contact = G.get().getContactsManager().getContactAndMethod(GMethod.Type.Unknown, addr, null, true);

            // See if we have an activity open
            boolean isActive = false;
            // The activity counts as active only when the window manager has a dialog activity
            // that has reached at least the RESUMED state.
            WindowManager wm = G.get().getWindowManager();
            if (null != wm)
            {
                androidx.fragment.app.FragmentActivity activity = wm.getDialogActivity(null);
                if ((null != activity) && activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
                {
                    isActive = true;
                }
            }

            // Get the context
            Context context = G.get().getApplicationContext();

            // Create the intent to start the activity
            Intent intent = new Intent(context, ActivityMessageReceived.class);
            // NEW_TASK is needed because the intent is started from the application context.
            // CLEAR_TASK is added only when no activity is resumed, so a task the user is in is
            // not wiped.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | (isActive ? 0 : Intent.FLAG_ACTIVITY_CLEAR_TASK));
            context.startActivity(intent);
        }
    }

    public ActivityMessageReceived()
    {
        _instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Initialize
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.activity_message_received);

        // Nothing to show without the sender data
        if (null == _contact)
        {
            // With no contact from start there is nothing to render, so the screen closes at once.
            finish();
            return;
        }

        // Find the name to use
        String name = _contact.getName();
        if (Helpers.isEmpty(name))
        {
            // Falls back to the raw address when the contact has no name.
            name = _address;
        }

        // Replace the name
        TextView phrase = (TextView)findViewById(R.id.title);
        phrase.setText(getString(R.string.message_received, name, _phrase));

        // Set the duration
        TimerControl duration = (TimerControl)findViewById(R.id.duration);
        // The default duration is 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
        duration.setDurationMode(DEFAULT_DURATION);

        // Attach listeners
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Just dismiss the message
                finish();
            }
        });
        findViewById(R.id.reply).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Create the ticket
                TicketBuilder builder = new TicketBuilder();
                // The reply goes to the contact's first method. An email method gets an email
                // invite and any other type gets an SMS invite.
                GMethod method = (GMethod)_contact.getMethods().at(0);
                builder.add(new InviteBuilder(true, (GMethod.Type.Email == method.getType()) ? GInvite.TYPE_EMAIL : GInvite.TYPE_SMS, method.getAddress(), _contact.getName()));
                TimerControl duration = (TimerControl)findViewById(R.id.duration);
                builder._durationMs = duration.getDuration();
                builder._message = getString(R.string.message_received_reply);
                builder._source = "wru";

                // Hand this off to briroto to deliver
                GTicket ticket = builder.toTicket();
                G.get().sendTicket(ticket);

                // Award points and select this ticket
                DialogRate.addPoints(DialogRate.RATE_RESPOND_TO_REQUEST);
                // The sent ticket becomes the selected history ticket.
                G.get()._selectedHistoryTicket = ticket;

                // Close now
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Clear out the instance pointer
        super.onDestroy();
        // Clearing the instance lets the next start call launch a new prompt.
        _instance = null;
    }

    private static ActivityMessageReceived _instance;
    private static final int DEFAULT_DURATION = 15 * 60 * 1000;
    static GContact _contact;
    private static String _address;
    private static String _phrase;
}
