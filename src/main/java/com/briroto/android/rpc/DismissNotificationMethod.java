package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Forwards a notification dismissal, identified by type and code.
 */
public class DismissNotificationMethod
    implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("dismiss_notification");
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection conn,
                     GArray<Object> params)
    {
        // Type id 1 maps to "ticket_invite" and 2 to "request_invite". Any other value sends
        // nothing. The code from index 2 is sent as given.
        GPrimitive typePrim = (GPrimitive) params.at(1);
        int typeId = (int)typePrim.getLong();
        String code = (String) params.at(2);

        String type = null;
        if (1 == typeId)
        {
            type = Helpers.staticString("ticket_invite");
        }
        else if (2 == typeId)
        {
            type = Helpers.staticString("request_invite");
        }

        if (null == type)
        {
            return;
        }

        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("type"), type);
        arguments.put(Helpers.staticString("code"), code);
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(conn, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection conn,
                       GPrimitive msg,
                       GArray<Object> params)
    {
        GEventListener listener = RpcMessages.consumerUnpackSink(params);

        GPrimitive arguments = msg.get(Helpers.staticString("arguments"));
        // No arguments means no event. The listener gets the argument map with type and code.
        if(null == arguments)
        {
            return;
        }

        listener.eventsOccurred(null,
                            2,
                            32768,
                            arguments);
    }
}
