package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

import java.util.List;

/**
 * social_tokens_list: the linked social accounts for the watch. params are [briroto, list of
 * [service, linked, handle] primitive triples]; each goes as {type, signed_in, account_name}.
 * The consumer raises type 2, code 0x10 with that array.
 */
public class SocialTokensListMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("social_tokens_list");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        for (Object entry : (List<?>)params.at(1))
        {
            List<?> values = (List<?>)entry;
            GPrimitive item = CoreFactory.createPrimitive(2);
            item.put(Helpers.staticString("type"), (GPrimitive)values.get(0));
            item.put(Helpers.staticString("signed_in"), (GPrimitive)values.get(1));
            item.put(Helpers.staticString("account_name"), (GPrimitive)values.get(2));
            body.put(item);
        }
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GEventSink sink = RpcMessages.consumerUnpackSink(params);
        GPrimitive body = message.get(Helpers.staticString("body"));
        if (null == body) return;
        sink.eventsOccurred(null, 2, 0x10, body);
    }
}
