package com.briroto.android.rpc;

import com.briroto.android.core.GPrimitive;

/**
 * The transport under the RPC components: sends a message (JSON text or a primitive) over a
 * connection.
 */
public interface GMessageGateway
{
    void sendData(GConnection connection, GPrimitive message);

    void sendData(GConnection connection, String message);

    //! Closes the transport link of the connection.
    void disconnect(GConnection connection);
}
