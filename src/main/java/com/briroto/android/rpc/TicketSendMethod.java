package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * Handles send_ticket: rebuilds a ticket from the message body and sends it with only the invites
 * this side is allowed to send.
 */
public class TicketSendMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("send_ticket");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        // params[0] must be the ticket to serialise.
        GTicket ticket = (GTicket)params.at(0);

        GPrimitive message = RpcMessages.createMessage(getName());
        // Keyed primitive holding the ticket
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        TicketSerializer.toPrimitive(ticket, arguments);
        message.put(Helpers.staticString("body"), arguments);

        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, final GArray<Object> relay)
    {
        String invitesError;
        GBriroto briroto = RpcMessages.providerUnpackBriroto(relay);
        GLinkedAccountsManager accounts = briroto.getLinkedAccountsManager();

        //  Retrieve message body
        GPrimitive body = message.get(Helpers.staticString("body"));
        // A missing body is answered with an INVALID_BODY error call and nothing is sent.
        if (body == null)
        {
            GPrimitive error = CoreFactory.createPrimitive(RpcErrors.INVALID_BODY());
            connection.getProtocol().call(gateway, connection, ErrorMethod.methodName(), RpcMessages.packParameters(getName(), error, null));
            return;
        }

        //  Drop any state sent along with the ticket
        body.remove(Helpers.staticString("state"));

        //  Create ticket from the body
        GTicketPrivate ticket = LibFactory.createTicket(false);
        // A non-null result is the error text, which is returned to the caller unchanged.
        invitesError = TicketSerializer.fromPrimitive(ticket, body, briroto);

        //  If anything went wrong - reject immediately
        if (invitesError != null)
        {
            final GPrimitive error = CoreFactory.createPrimitive(invitesError);
            connection.getProtocol().call(gateway, connection, ErrorMethod.methodName(), RpcMessages.packParameters(getName(), error, null));
            return;
        }

        // Get all available invites
        GArray<GInvite> invites = ticket.getInvites().clone();
        // Remove all of them from the ticket, we will readd and send only those that we have been authorized to use
        ticket.removeAllInvites();
        // Nothing to send without invites
        int numInvites = invites.length();
        // With no invites, the request ends without any reply and the SMS send mode is left
        // untouched.
        if (numInvites == 0)
        {
            return;
        }

        // Check if we have supported brand request
        String brand = connection.getBrand();
        //  Keep only the invites that may be sent
        for (int index = 0; index < numInvites; ++index)
        {
            GInvite invite = invites.at(index);

            switch (invite.getType())
            {
                case 4:
                    // Allowed only with a linked Twitter account
                    if (isAccountLinked(accounts.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER())))
                    {
                        if (brand != null)
                        {
                            invite.setBrand(brand);
                        }
                        ticket.addInvite(invite);
                    }
                    break;

                case 10:
                    // Allowed only with a linked Evernote account
                    if (isAccountLinked(accounts.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE())))
                    {
                        if (brand != null)
                        {
                            invite.setBrand(brand);
                        }
                        ticket.addInvite(invite);
                    }
                    break;

                case 5:
                    // Never sent from here
                    break;

                default:
                    // All other types can be directly added
                    if (brand != null)
                    {
                        invite.setBrand(brand);
                    }
                    ticket.addInvite(invite);
                    break;
            }
        }

        /**
         * Set a listener to restore the previous SMS send mode once
         * the ticket has been sent.
         */
        ticket.addListener(new SmsModeListener(briroto.getSmsSendMode()));
        // The listener captures the mode before it is changed, so the value it restores is the one
        // in force before this send.
        briroto.setSmsSendMode(3);

        briroto.sendTicket(ticket);
    }

    /**
     * A missing account counts as not linked, and only state 2 counts as linked.
     */
    public final boolean isAccountLinked(GLinkedAccount account)
    {
        return ((account != null) && (2 == account.getState()));
    }

    /**
     * Restores the saved SMS send mode once every invite on the ticket has reached state 4, 7 or
     * 8, then detaches. A ticket with no invites restores the mode on the first matching event.
     */
    public static class SmsModeListener implements GEventListener
    {
        public SmsModeListener(int smsSendMode)
        {
            m_smsSendMode = smsSendMode;
        }

        @Override
        public void eventsOccurred(final GBriroto briroto, final int type, final int detail, final Object extra)
        {
            if (type == 4 && (detail & 0x1f000) != 0)
            {
                GTicket ticket = (GTicket)extra;
                GArray<GInvite> invites = ticket.getInvites();
                int inviteCount = invites.length();

                // Wait until every invite has reached a final state
                for (int kk = 0; kk < inviteCount; ++kk)
                {
                    GInvite invite = invites.at(kk);

                    if ((invite.getState() != 4) &&
                        (invite.getState() != 7) &&
                        (invite.getState() != 8))
                    {
                        return;
                    }
                }

                briroto.setSmsSendMode(m_smsSendMode);
                // Detaching after the restore keeps later events from setting the mode again.
                ticket.removeListener(Helpers.wrapThis(this));
            }
        }

        public int m_smsSendMode;
    }
}
