/*
 * Tracks one created ticket and reports its progress to the requesting app as result Intents.
 * buildResultIntent builds each Intent, and delivery goes through Create.Data.sendResult or the
 * activity result. Only type-4 ticket events count: the first creation, or an update seen before
 * it, sends created when events are enabled; bit 0x100000 reports failed_to_create; once no invite
 * has state 1, progress bits report done_sending. The flags shared, finished and updateReceived
 * carry state between events. The listener detaches at failure, at done_sending when events are
 * off or an update was seen, or at an update after finishing.
 */
package com.briroto.android.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.GArray;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.LibFactory;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Event listener used to track ticket state and send any results.
 */
public final class TicketEventListener implements GEventListener
{
    /**
     * Must be set before the first event, because handleEvent, finishTicket and buildResultIntent
     * read its flags, context extra and return URL without a null check.
     */
    public Create.Data data;
    /**
     * Cleared after the activity is finished, so each later branch sees null and does not finish
     * or set a result on it again.
     */
    public Create createActivity;
    /**
     * Set by the first creation handled, so created is sent at most once and later creation bits
     * fall through to the other branches.
     */
    public boolean shared;
    /**
     * Set by finishTicket, so only the first terminal event, done_sending or failed_to_create, is
     * reported.
     */
    public boolean finished;
    /**
     * Records that an update bit has arrived; it decides whether done_sending may stop listening
     * at once.
     */
    public boolean updateReceived;

    public final Intent buildResultIntent(final GBriroto briroto, final GTicket ticket, final String event)
    {
        Intent intent = new Intent();

        // Compute relevant values.
        final String context = data.contextExtra;
        final String urlPattern = data.returnUrl;
        // An empty context extra is omitted from the result entirely rather than sent as an empty
        // string.
        final String returnedContext = (!Helpers.isEmpty(context)) ? context : null;
        final String returnedEvent = event;
        // Clamped at zero so an expired ticket reports 0: expire time 5000 and current time 7000
        // give max(0, -2000) = 0.
        final long remaining = Math.max(0L, ticket.getExpireTime() - briroto.getTime());
        final long duration = ticket.getDuration();
        final String message = (!Helpers.isEmpty(ticket.getMessage())) ? ticket.getMessage() : null;

        // Setup result.
        if (returnedContext != null)
        {
            intent.putExtra("context", returnedContext);
        }

        intent.putExtra("event", returnedEvent);
        intent.putExtra("remaining", remaining);
        intent.putExtra("duration", duration);

        if (message != null)
        {
            intent.putExtra("message", message);
        }

        GPlace destination = ticket.getDestination();
        if (destination != null)
        {
            Place dest = new Place(destination.getName(), destination.getLatitude(), destination.getLongitude());
            // Only a destination whose Place reports valid is added; otherwise the destination
            // extra is omitted.
            if (dest.isValid())
            {
                intent.putExtra("destination", dest.toString());
            }
        }

        GArray<GInvite> invites = ticket.getInvites();
        LinkedList<String> others = new LinkedList<String>();
        for (GInvite invite : com.briroto.android.hal.Helpers.emptyIfNull(invites))
        {
            // Invites whose type converts to an empty string produce no recipient.
            String inviteType = BrirotoTools.inviteTypeEnumToString(invite.getType());
            if (!Helpers.isEmpty(inviteType))
            {
                String address = invite.getAddress();
                boolean linkInvite = "link".equals(inviteType);
                String otherAddress = null;
                // A link invite with an address is reported as type app and keeps its address.
                // Every other invite, including a link without an address, moves its address into
                // otherAddress and passes address as null.
                if (linkInvite && !Helpers.isEmpty(address))
                {
                    inviteType = "app";
                }
                else
                {
                    otherAddress = address;
                    address = null;
                }
                Recipient recipient = Recipient.createFromInvite(inviteType, address, invite.getName(), otherAddress, invite.getUrl());
                others.add(recipient.toString());
            }
        }

        // Add any recipients we created.
        if (!others.isEmpty())
        {
            // Sent as an array of each recipient's toString form, only when at least one invite
            // produced a recipient.
            intent.putExtra("recipients", others.toArray(new String[others.size()]));
        }

        // Populate data if needed and return result.
        if (!Helpers.isEmpty(urlPattern))
        {
            // With a return URL pattern, a deep link built from the ticket, event and the raw
            // context extra becomes the Intent's data URI.
            String deepLink = LibFactory.generateReturnUri(briroto, urlPattern, ticket, returnedEvent, context);
            intent.setData(Uri.parse(deepLink));
            Debug.log(Debug.INFO, deepLink);
        }

        return intent;
    }

    public final void handleEvent(final GBriroto briroto, final int type, final int code, final Object object)
    {
        // Only ticket change events are of interest.
        if ((4 != type) || !(object instanceof GTicket))
        {
            return;
        }

        GTicket ticket = (GTicket)object;
        // Bit 2 marks an update; it is kept so both the pre-creation step and the final update
        // step can test it.
        final int updated = code & 2;

        // An update before the creation was seen is handled as a creation first.
        if ((0 != updated) && !shared)
        {
            // The recursive call uses code 1, so it takes the creation branch and sets shared. The
            // outer call then skips creation and goes on to the failure and progress checks.
            handleEvent(briroto, type, 1, object);
        }

        // Handle new ticket objects or errors.
        if ((0 != (code & 1)) && !shared)
        {
            // A creation seen while shared is already true falls through to the failure and
            // progress checks instead.
            shared = true;
            if (data.eventsEnabled)
            {
                Create.Data.sendResult(data, buildResultIntent(briroto, ticket, "created"));
            }
        }
        else if (0 != (code & 0x100000))
        {
            // Failure reports failed_to_create, detaches from the ticket at once, and closes the
            // Create activity unless a dialog is showing.
            finishTicket(briroto, ticket, "failed_to_create");
            ticket.removeListener(this);
            if (createActivity != null)
            {
                createActivity.finishUnlessDialogShowing(false);
                createActivity = null;
            }
        }
        else
        {
            // Track progress and fire events.
            if (0 != (code & 0x1b000))
            {
                // Any bit of 0x1b000 starts a scan of the invites; a single invite with state 1
                // blocks completion.
                boolean allGood = true;
                for (Iterator<GInvite> iterator = ticket.getInvites().iterator(); iterator.hasNext();)
                {
                    if (1 == iterator.next().getState())
                    {
                        allGood = false;
                        break;
                    }
                }
                if (allGood)
                {
                    finishTicket(briroto, ticket, "done_sending");

                    // Listening continues after done_sending only while events are enabled and no
                    // update has arrived yet. The next update then removes the listener, because
                    // finished is already set.
                    if ((!data.eventsEnabled) || updateReceived)
                    {
                        ticket.removeListener(this);
                    }

                    if (createActivity != null)
                    {
                        createActivity.finish();
                        createActivity = null;
                    }
                }
            }

            // Because 0x12 includes the update bit 2, every update also sends duration_changed
            // when events are enabled, even in the same event as done_sending.
            if ((0 != (code & 0x12)) && data.eventsEnabled)
            {
                Create.Data.sendResult(data, buildResultIntent(briroto, ticket, "duration_changed"));
            }

            if (0 != updated)
            {
                updateReceived = true;
                if (finished)
                {
                    ticket.removeListener(this);
                }
            }
        }
    }

    /**
     * Reports a terminal event once. With replyViaAction it goes through sendResult; if that flag
     * is off or sendResult returns false, it falls back to setResult on the Create activity when
     * useActivityResult is set and the activity is still held. If neither delivers, a ticket with
     * a link recipient is expired.
     */
    public final void finishTicket(final GBriroto briroto, final GTicket ticket, final String event)
    {
        if (!finished)
        {
            finished = true;

            if (!data.replyViaAction || !Create.Data.sendResult(data, buildResultIntent(briroto, ticket, event)))
            {
                if (data.useActivityResult)
                {
                    if (createActivity != null)
                    {
                        // Returning here skips the expiry below, so a ticket whose result went to
                        // the activity is left running.
                        createActivity.setResult(Activity.RESULT_OK, buildResultIntent(briroto, ticket, event));
                        return;
                    }
                }
                if (data.hasLinkRecipient)
                {
                    ticket.expire();
                }
            }
        }
    }

    @Override
    public final void eventsOccurred(final GBriroto briroto, final int type, final int code, final Object object)
    {
        // Exceptions from handleEvent are logged through Debug.ex instead of being thrown back
        // into the event source.
        try
        {
            handleEvent(briroto, type, code, object);
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }
}
