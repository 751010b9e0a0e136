package com.briroto.android.rpc;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GInvitePrivate;

/**
 * The consumer asks for a picture: get_user_avatar (params [user id]) is answered with
 * user_avatar, get_invite_avatar (params [invite]) with invite_avatar. The provider looks the user
 * up by id, and the invite among its own tickets by invite code (else uses the invite as sent).
 */
public class AvatarRequestMethod implements GRpcMethod
{
    private final boolean _invite;

    public AvatarRequestMethod(boolean invite)
    {
        _invite = invite;
    }

    @Override
    public String getName()
    {
        return Helpers.staticString(_invite ? "get_invite_avatar" : "get_user_avatar");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        if (_invite)
        {
            InviteCodec.encodeInvite((GInvite)params.at(0), arguments);
        }
        else
        {
            arguments.put(Helpers.staticString("id"), (String)params.at(0));
        }
        GPrimitive message = RpcMessages.createMessage(getName());
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(params);
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        if (null == arguments)
        {
            return;
        }
        if (!_invite)
        {
            GUser user = briroto.getUserManager().findUserByUserId(arguments.getString(Helpers.staticString("id")));
            if (null != user)
            {
                new UserAvatarMethod().call(gateway, connection, RpcMessages.packParameters(briroto, user));
            }
            return;
        }
        GInvitePrivate sent = (GInvitePrivate)BrirotoFactory.createInvite(6, null, null);
        InviteCodec.decodeInvite(sent, arguments);
        GInvite invite = sent;
        GTicket ticket = (null == sent.getCode()) ? null : briroto.getHistoryManager().findTicketByInviteCode(sent.getCode());
        if (null != ticket)
        {
            for (GInvite own : ticket.getInvites())
            {
                if (sent.getCode().equals(own.getCode()))
                {
                    invite = own;
                }
            }
        }
        new InviteAvatarMethod().call(gateway, connection, RpcMessages.packParameters(briroto, invite));
    }
}
