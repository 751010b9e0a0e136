/*
 * Carries the answer to an invite request. call sends the invite code together with either an
 * "accepted" boolean or an "action" primitive. handle checks that the code and one of those keys
 * are present and reports an error back through ErrorMethod when they are not. Otherwise it passes
 * the whole arguments object to the provider sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

public class RequestInviteResponseMethod implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("request_invite_response");
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection connection,
                     GArray<Object> parameters) {

        // Parameters hold the code string at 0 and the answer primitive at 1.
        String code = (String) parameters.at(0);
        GPrimitive accepted = (GPrimitive) parameters.at(1);

        GPrimitive message = RpcMessages.createMessage(getName());

        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("code"), code);

        // A boolean answer goes as "accepted", any other action as "action".
        int type = accepted.type();
        // A primitive of any type other than 16 or 32 adds neither key, and the receiving handle
        // then rejects the message with INVALID_ACTION.
        if (16 == type) {
            arguments.put(Helpers.staticString("accepted"), accepted.getBool());
        } else if (32 == type) {
            arguments.put(Helpers.staticString("action"), accepted);
        }

        message.put(Helpers.staticString("arguments"), arguments);

        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection connection,
                       GPrimitive request,
                       GArray<Object> parameters) {

        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(parameters);
        GEventListener sink = RpcMessages.providerUnpackSink(parameters);

        GPrimitive arguments = request.get(Helpers.staticString("arguments"));
        // A message without "arguments" is ignored with no error sent.
        if (null == arguments) {
            return;
        }

        String code = arguments.getString(Helpers.staticString("code"));
        if (null == code) {

            // Errors are returned by calling the error method through the connection's protocol,
            // with this method's name, the error code and a null third value.
            GPrimitive error = CoreFactory.createPrimitive(
                    RpcErrors.INVITE_CODE_NOT_FOUND());
            connection.getProtocol().call(gateway, connection,
                    ErrorMethod.errorName(), RpcMessages.packParameters(
                            getName(), error, null));

            return;
        }

        if (!arguments.hasKey(Helpers.staticString("action"))
                && !arguments.hasKey(Helpers.staticString("accepted"))) {
            GPrimitive error = CoreFactory.createPrimitive(
                    RpcErrors.INVALID_ACTION());
            connection.getProtocol().call(gateway, connection,
                    ErrorMethod.errorName(), RpcMessages.packParameters(
                            getName(), error, null));

            return;
        }

        // Valid answers reach the sink as type 3, code 1, with the briroto and the raw arguments.
        sink.eventsOccurred(briroto, 3, 1, arguments);
    }
}
