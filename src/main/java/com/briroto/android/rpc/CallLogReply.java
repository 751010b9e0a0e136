package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.lib.GInvitePrivate;

/**
 * call_log_list: answer to get_call_log. params are [briroto, GArray<GInvite> log]; the invites
 * go as they are. The consumer raises type 2, code 2 with the invites (it makes the tickets).
 */
public class CallLogReply implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("call_log_list");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        GArray<GInvite> log = (GArray<GInvite>)params.at(1);
        int count = log.length();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive item = CoreFactory.createPrimitive(2);
            InviteCodec.encodeInvite(log.at(i), item);
            body.put(item);
        }
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GEventSink sink = RpcMessages.consumerUnpackSink(params);
        GPrimitive array = message.get(Helpers.staticString("body"));
        // A reply without "body" raises no event.
        if (null == array) return;
        GVector<GInvite> invites = new GVector<GInvite>();
        int count = array.size();
        for (int i = 0; i < count; ++i)
        {
            GInvitePrivate invite = (GInvitePrivate)BrirotoFactory.createInvite(0, null, null);
            InviteCodec.decodeInvite(invite, array.get(i));
            invites.addElement(invite);
        }
        sink.eventsOccurred(null, 2, 2, invites);
    }
}
