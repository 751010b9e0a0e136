package com.briroto.android.rpc;

import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GUserManagerPrivate;

/**
 * Asks the provider to stop watching a user. The user is chosen by id, or by invite code when
 * there is no id.
 */
public class StopWatchingUserMethod
    implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("stop_watching_user");
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection conn,
                     GArray<Object> params)
    {
        // The sending side only ever sends an id, taken from index 0.
        String id = (String) params.at(0);
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("id"), id);
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(conn, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection conn,
                       GPrimitive msg,
                       GArray<Object> params)
    {
        GBrirotoPrivate private_briroto = RpcMessages.providerUnpackBriroto(params);
        GUserManagerPrivate userMgr = (GUserManagerPrivate)private_briroto.getUserManager();

        GPrimitive arguments = msg.get(Helpers.staticString("arguments"));
        // A message with no arguments is dropped without an error reply.
        if(arguments == null)
        {
            return;
        }

        String id = arguments.getString(Helpers.staticString("id"));
        GUser user;
        // The id takes precedence; the code is read only when the id is absent. Each error reply
        // goes through the connection's protocol and names this method.
        if (null != id)
        {
            // A cache miss on the id is reported as USER_ID_NOT_FOUND along with that id.
            user = userMgr.extractFromCache(id, false);
            if (null == user)
            {
                GPrimitive error = CoreFactory.createPrimitive(RpcErrors.USER_ID_NOT_FOUND());

                conn.getProtocol().call(gateway,
                                        conn,
                                        ErrorMethodNames.errorName(),
                                        RpcMessages.packParameters(getName(),
                                        error,
                                        id));
                return;
            }
        }
        else
        {
            final String code = arguments.getString(Helpers.staticString("code"));
            if (null == code)
            {
                // Having neither id nor code gives CODE_OR_ID_REQUIRED, with no value attached.
                GPrimitive error = CoreFactory.createPrimitive(RpcErrors.CODE_OR_ID_REQUIRED());

                conn.getProtocol().call(gateway,
                        conn,
                        ErrorMethodNames.errorName(),
                        RpcMessages.packParameters(getName(),
                        error,
                        null));
                return;
            }

            user = userMgr.findUserByInviteCode(code);
            if (null == user)
            {
                // An unknown invite code is reported as INVITE_CODE_NOT_FOUND along with the code.
                GPrimitive error = CoreFactory.createPrimitive(RpcErrors.INVITE_CODE_NOT_FOUND());

                conn.getProtocol().call(gateway,
                        conn,
                        ErrorMethodNames.errorName(),
                        RpcMessages.packParameters(getName(),
                        error,
                        code));
                return;
            }
        }

        // Reached only when one of the two lookups found a user.
        user.stopWatching();
    }
}
