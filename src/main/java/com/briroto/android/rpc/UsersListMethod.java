/*
 * Transfers a list of users. call picks either standalone users or all users from the briroto's
 * user manager. It encodes them under "body" with a short-form flag and the current briroto time,
 * then sends them. handle decodes that body into a vector of users and raises it to the consumer
 * sink as one event.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class UsersListMethod implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("users_list");
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection connection,
                     GArray<Object> parameters) {

        GBriroto briroto = RpcMessages.providerUnpackBriroto(parameters);
        // Parameters hold the briroto at 0, a type string at 1 and a boolean at 2; the casts fail
        // on anything else.
        String type = ((GPrimitive) parameters.at(1)).getString();
        boolean shortOnly = ((GPrimitive) parameters.at(2)).getBool();
        // Only the exact string "standalone" selects standalone users; any other type yields all
        // users, and a null type throws a NullPointerException.
        GArray<GUser> users = type.equals("standalone") ?
                briroto.getUserManager().getStandaloneUsers() :
                briroto.getUserManager().getUsers();
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        UserCodec.encodeUsers(users, body, shortOnly, briroto.getTime());
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection connection,
                       GPrimitive body,
                       GArray<Object> parameters) {

        GEventListener sink = RpcMessages.consumerUnpackSink(parameters);
        GVector<GUser> users = new GVector<GUser>();
        GPrimitive array = body.get(Helpers.staticString("body"));
        // No "body" means no event; otherwise listeners get type 2, code 65536 with the decoded
        // users.
        if (array == null) return;
        UserCodec.decodeUsers(users, array);

        sink.eventsOccurred(null, 2, 65536, users);
    }
}
