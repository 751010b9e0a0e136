/*
 * Wraps an already encoded console message in an envelope whose method is Console.messageAdded and
 * whose params hold the message under the key message.
 */
package com.briroto.android.rdbg;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class RDbgConsoleDomain
{
    public static GPrimitive methodMessageAdded(GPrimitive message)
    {
        GPrimitive messageObj = CoreFactory.createPrimitive(2);

        messageObj.put(Helpers.staticString("method"), Helpers.staticString("Console.messageAdded"));
        GPrimitive paramsObj = CoreFactory.createPrimitive(2);
        // The message is attached as given and not re-encoded, so the caller must build it first,
        // for example with RDbgConsoleMessage.
        paramsObj.put(Helpers.staticString("message"), message);
        messageObj.put(Helpers.staticString("params"), paramsObj);

        return messageObj;
    }

}
