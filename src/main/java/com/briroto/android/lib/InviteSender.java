/*
 * Sends an invite from the device according to its type and reports the outcome to an optional
 * event sink. performSend sets invite state 3 and then branches on type. For SMS it hands the text
 * to the SMS provider with a callback that owns this sender. Type 9 copies the message and URL to
 * the clipboard, type 11 delegates to the applications manager, and five other types are reported
 * as unsupported. Each report uses eventCode as the event type and one of the three configured
 * outcome codes, and passes the sink itself as the payload.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GClipboard;
import com.briroto.android.hal.GSmsProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

public final class InviteSender implements GCommon
{
    public final GBrirotoPrivate briroto;
    public final GTicketPrivate ticket;
    public final GInvitePrivate invite;
    public final GEventSink listener;
    /**
     * The caller supplies all four event numbers: eventCode is the event type, and the other three
     * select the outcome reported.
     */
    public final int eventCode;
    public final int unsupportedEvent;
    public final int successEvent;
    public final int failureEvent;

    public InviteSender(
        GBrirotoPrivate briroto,
        GTicketPrivate ticket,
        GInvitePrivate invite,
        GEventSink listener,
        int eventCode,
        int unsupportedEvent,
        int successEvent,
        int failureEvent
    )
    {
        this.briroto = briroto;
        this.ticket = ticket;
        this.invite = invite;
        this.listener = listener;
        this.eventCode = eventCode;
        this.unsupportedEvent = unsupportedEvent;
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    public final void onSendComplete(boolean success)
    {
        // exit if Briroto is not started
        if (!briroto.isStarted())
        {
            // A completion that arrives after Briroto has stopped is ignored, leaving both the
            // invite and the sink untouched.
            return;
        }

        // check if the invite is still pending
        GInvite invite = this.invite;
        // Only an invite still in state 2 is completed. In any other state the call changes
        // nothing and sends no event.
        if (2 != invite.getState())
        {
            return;
        }

        // update the invite and dispatch event
        invite.completeClientSideSend(success);
        GEventListener listener = this.listener;
        if (null != listener)
        {
            // For example, success true sends successEvent and false sends failureEvent.
            int sendEvent = (success) ? successEvent : failureEvent;
            listener.eventsOccurred(briroto, eventCode, sendEvent, listener);
        }
    }

    public final void performSend()
    {
        // set state before sending
        GInvitePrivate invite = this.invite;
        // State 3 is set before the switch, so it holds even for types the switch does not list.
        invite.setState(3);

        // perform any device specific handling based on invite type
        GBrirotoPrivate briroto = this.briroto;
        GEventListener listener = this.listener;
        switch (invite.getType())
        {
            case 3:
            {
                int capability = briroto.canDeviceSendSms();
                // Capability 1 sends from the device, 2 reports unsupported, and any other value
                // counts as an immediate failure.
                if (1 == capability)
                {
                    // check if the SMS was sent
                    invite.initiateClientSideSend();
                    // The invite enters its client-side send before the provider is called.
                    GSmsProvider smsProvider = briroto.getSmsProvider();
                    // The callback keeps this sender, wrapped by Helpers.wrapThis, as its owner.
                    InviteSender sender = Helpers.wrapThis(this);
                    SmsCallback smsCallback = new SmsCallback();
                    smsCallback.owner = sender;
                    // A false return from sendSms fails the invite at once and reports
                    // failureEvent.
                    if (!smsProvider.sendSms(invite.getAddress(), invite.getText(), smsCallback))
                    {
                        invite.completeClientSideSend(false);
                        if (null != listener)
                        {
                            listener.eventsOccurred(briroto, eventCode, failureEvent, (Object)listener);
                        }
                    }
                }
                else if (2 == capability)
                {
                    // SMS is not sent from here; report it as unsupported
                    if (null != listener)
                    {
                        listener.eventsOccurred(briroto, eventCode, unsupportedEvent, (Object)listener);
                    }
                }
                else
                {
                    // device cannot send SMS, flag the invite as failed
                    invite.completeClientSideSend(false);
                    if (null != listener)
                    {
                        listener.eventsOccurred(briroto, eventCode, failureEvent, (Object)listener);
                    }
                }
                break;
            }

            case 9:
            {
                GClipboard clipboard = HalFactory.createClipboard(briroto.getContextHolder().getContext());
                String text = ticket.getMessage();
                // For example, message "Join me" with URL u copies "Join me u", while an empty
                // message copies the URL alone.
                if (Helpers.isEmpty(text))
                {
                    text = invite.getUrl();
                }
                else
                {
                    text += Helpers.staticString(" ") + invite.getUrl();
                }
                clipboard.copy(text);
                // Copying is treated as an immediate success with no later completion step.
                invite.completeClientSideSend(true);
                if (null != listener)
                {
                    listener.eventsOccurred(briroto, eventCode, successEvent, listener);
                }
                break;
            }

            case 11:
            {
                GApplicationsManagerPrivate manager = (GApplicationsManagerPrivate)briroto.getApplicationsManager();
                // The manager's boolean both completes the invite and picks successEvent or
                // failureEvent.
                boolean success = manager.send(ticket, invite);
                int sendEvent;
                if (success)
                {
                    sendEvent = successEvent;
                }
                else
                {
                    sendEvent = failureEvent;
                }
                invite.completeClientSideSend(success);
                if (null != listener)
                {
                    listener.eventsOccurred(briroto, eventCode, sendEvent, (Object)listener);
                }
                break;
            }

            // These types only emit unsupportedEvent and leave the invite in state 3 without
            // completing it. Types that match no case emit nothing at all.
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            {
                // these types are not sent from here; report them as unsupported
                if (null != listener)
                {
                    listener.eventsOccurred(briroto, eventCode, unsupportedEvent, (Object)listener);
                }
                break;
            }
        }
    }
}
