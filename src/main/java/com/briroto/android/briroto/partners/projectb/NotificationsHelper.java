package com.briroto.android.briroto.partners.projectb;

import android.content.Context;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcMessages;
import com.briroto.android.rpc.RpcMethods;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Brings received shares and location requests to the connected watches, and the active shares of
 * mine when they change. It listens to the core (type 1: 0x100000 share received, 0x200000 request
 * received, 0x8000 / 0x10000 / 0x20000 / 0x40000 a share added / removed / changed / reordered)
 * and to the provider (type 1 code 1 session up / code 2 gone, type 3 code 4 pending notifications
 * asked for, type 3 code 1 the watch's answer to a request). Items are kept by ticket code until
 * answered.
 */
public class NotificationsHelper implements GEventListener
{
    private final Context _context;
    private final GRpcComponent _provider;
    private final ArrayList<GConnection> _connections = new ArrayList<GConnection>();
    private final LinkedHashMap<String, GUserTicket> _invites = new LinkedHashMap<String, GUserTicket>();
    private final LinkedHashMap<String, GUserTicket> _requests = new LinkedHashMap<String, GUserTicket>();

    public NotificationsHelper(Context context, GRpcComponent provider)
    {
        _context = context;
        _provider = provider;
        _provider.addListener(this);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        if (1 == type && extra instanceof GConnection)
        {
            GConnection connection = (GConnection)extra;
            if (0 != (code & 1))
            {
                _connections.add(connection);
            }
            else if (0 != (code & 2))
            {
                _connections.remove(connection);
            }
        }
        else if (1 == type && extra instanceof GUserTicket)
        {
            GUserTicket userTicket = (GUserTicket)extra;
            if (0 != (code & 0x100000))
            {
                _invites.put(userTicket.getTicket().getCode(), userTicket);
                for (GConnection connection : new ArrayList<GConnection>(_connections))
                {
                    RpcMethods.notifyOnTicketInvite(_provider, connection, briroto, userTicket);
                }
            }
            else if (0 != (code & 0x200000))
            {
                _requests.put(userTicket.getTicket().getCode(), userTicket);
                for (GConnection connection : new ArrayList<GConnection>(_connections))
                {
                    RpcMethods.notifyOnRequestInvite(_provider, connection, briroto, userTicket);
                }
            }
        }
        else if (1 == type && 0 != (code & (0x8000 | 0x10000 | 0x20000 | 0x40000)))
        {
            // My shares changed: the watches get the active ones again, as get_recent_tickets gives them.
            for (GConnection connection : new ArrayList<GConnection>(_connections))
            {
                _provider.invoke(connection, Helpers.staticString("recent_tickets_list"), RpcMessages.packParameters(briroto,
                        CoreFactory.createPrimitive(false), CoreFactory.createPrimitive(true)));
            }
        }
        else if (3 == type && 4 == code)
        {
            // The watch asks again for what it has not seen.
            GConnection connection = (GConnection)extra;
            for (GUserTicket userTicket : new ArrayList<GUserTicket>(_invites.values()))
            {
                RpcMethods.notifyOnTicketInvite(_provider, connection, briroto, userTicket);
            }
            for (GUserTicket userTicket : new ArrayList<GUserTicket>(_requests.values()))
            {
                RpcMethods.notifyOnRequestInvite(_provider, connection, briroto, userTicket);
            }
        }
        else if (3 == type && 1 == code)
        {
            answerRequest(briroto, (GPrimitive)extra);
        }
    }

    /**
     * The watch's answer to a request or a share (request_invite_response / ticket_invite_response,
     * both keyed by ticket code). An accepted share is viewed. An accepted request is answered like
     * on the phone: a new ticket with the request's duration to the request's own invites. A
     * declined one is only forgotten.
     */
    private void answerRequest(GBriroto briroto, GPrimitive arguments)
    {
        String code = arguments.getString(Helpers.staticString("code"));
        GUserTicket share = _invites.remove(code);
        if (null != share)
        {
            if (arguments.getBool(Helpers.staticString("accepted")))
            {
                briroto.viewTicket(share);
            }
            return;
        }
        GUserTicket request = _requests.remove(code);
        if (null == request)
        {
            return;
        }
        if (arguments.getBool(Helpers.staticString("accepted")))
        {
            GTicketPrivate ticket = LibFactory.createTicket(false);
            ticket.setDuration(request.getTicket().getDuration());
            for (GInvite invite : request.getTicket().getInvites())
            {
                ticket.addInvite(invite);
            }
            briroto.sendTicket(ticket);
        }
    }
}
