package com.briroto.android.rpc;

import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Reports the provider's network and battery state to the consumer as two short strings.
 */
public class SystemHealthMethod
    implements GRpcMethod
{
    public static String systemHealthName()
    {
        return Helpers.staticString("system_health");
    }

    @Override
    public String getName()
    {
        return systemHealthName();
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection conn,
                     GArray<Object> params)
    {
        // Unpack
        GBriroto brirotoPublic = RpcMessages.providerUnpackBriroto(params);

        GNetworkManager networkMgr = brirotoPublic.getNetworkManager();
        GBatteryManager batteryMgr = brirotoPublic.getBatteryManager();

        // Send message
        GPrimitive msg = RpcMessages.createMessage(getName());
        GPrimitive args = CoreFactory.createPrimitive(2);
        // "failure" is sent whenever the network manager reports an error; otherwise "ok".
        args.put(Helpers.staticString("network"), (networkMgr.isNetworkError()) ? Helpers.staticString("failure") : Helpers.staticString("ok"));

        String battery;
        // The order matters. A good battery level wins, so "force" is sent only when the level is
        // not good, and "low" covers every remaining case.
        if (batteryMgr.isBatteryLevelGood()) 
            battery = Helpers.staticString("ok");
        else if (batteryMgr.isBatteryForce())
            battery = Helpers.staticString("force");
        else 
            battery = Helpers.staticString("low");
        
        args.put(Helpers.staticString("battery"), battery);
        msg.put(Helpers.staticString("arguments"), args);
        gateway.sendData(conn, msg);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection conn,
                       GPrimitive msg,
                       GArray<Object> params)
    {
        GEventListener sink = RpcMessages.consumerUnpackSink(params);

        // Handle
        GPrimitive args = msg.get(Helpers.staticString("arguments"));
        // No arguments means no event. The sink gets the argument map as it arrived.
        if(args == null)
        {
            return;
        }
        sink.eventsOccurred(null,
                            2,
                            512,
                            args);
    }
}
