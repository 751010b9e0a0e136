/*
 * Serves the "get_call_log" request on both sides. call sends the method name, plus an "arguments"
 * object holding the lookback as a long when one is given. handle reads that lookback and sets it
 * on a phone history provider built from the briroto context. It then passes the resulting call
 * log to CallLogReply on the same gateway and connection.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GPhoneHistoryProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPartner;

public class CallLogMethod implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_call_log");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) {
        GPrimitive lookback = (GPrimitive) parameters.at(0);

        GPrimitive message = RpcMessages.createMessage(getName());
        // A null first parameter leaves out "arguments" entirely, so the receiving side falls back
        // to its default window.
        if( null != lookback )
        {
            GPrimitive arguments = CoreFactory.createPrimitive(2);
            arguments.put(Helpers.staticString("lookback"), lookback.getLong());
            message.put(Helpers.staticString("arguments"), arguments);
        }

        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive request, GArray<Object> parameters) {
        GBrirotoPartner briroto = RpcMessages.providerUnpackBriroto(parameters);
        // The default window is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day, kept when the
        // request has no "arguments" or no "lookback".
        long lookback = 1000L * 60L * 60L * 24L;
        GPrimitive arguments = request.get(Helpers.staticString("arguments"));
        if( null != arguments )
        {
            GPrimitive ll = arguments.get(Helpers.staticString("lookback"));
            if( null != ll )
            {
                lookback = ll.getLong();
            }
        }

        GPhoneHistoryProvider history = HalFactory.createPhoneHistoryProvider(briroto.getContextHolder().getContext());
        history.setLookback(lookback);

        GArray<GInvite> log = history.getCallLog();
        new CallLogReply().call( gateway, connection, RpcMessages.packParameters( briroto, log ) );
    }
}
