/*
 * Builds console message primitives, each with the fields text, source and level, and source
 * always console-api. A message comes from a log line, from an event formatted by EventsFormatter,
 * or from a user ticket serialized to JSON text. The results are meant to be wrapped by
 * RDbgConsoleDomain.methodMessageAdded.
 */
package com.briroto.android.rdbg;

import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.EventsFormatter;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.json.JsonSerializer;

class RDbgConsoleMessage
{
    public static GPrimitive encodeLog(String text, int level)
    {
        String value;
        GPrimitive messageObj = CoreFactory.createPrimitive(2);

        messageObj.put(Helpers.staticString("text"), text);
        messageObj.put(Helpers.staticString("source"), Helpers.staticString("console-api"));

        // Map log levels onto console message levels
        switch (level)
        {
            // Levels 5 and 6 become error, 4 warning and 3 debug; any other value, such as 2 or 7,
            // falls to log.
            case 6:
            case 5:
                value = Helpers.staticString("error");
                break;
            case 4:
                value = Helpers.staticString("warning");
                break;
            case 3:
                value = Helpers.staticString("debug");
                break;
            default:
                value = Helpers.staticString("log");
                break;
        }
        messageObj.put(Helpers.staticString("level"), value);

        return messageObj;
    }

    /**
     * Events always get level debug, whatever their type or code, and the text comes from
     * EventsFormatter with null as its first argument.
     */
    public static GPrimitive encodeEvent(int type, int code, Object extra)
    {
        GPrimitive messageObj = CoreFactory.createPrimitive(2);

        messageObj.put(Helpers.staticString("text"), EventsFormatter.format(null, type, code, extra));
        messageObj.put(Helpers.staticString("source"), Helpers.staticString("console-api"));
        messageObj.put(Helpers.staticString("level"), Helpers.staticString("debug"));

        return messageObj;
    }

    public static GPrimitive encodeInvite(GUserTicket invite, boolean stats, GBrirotoPrivate briroto)
    {
        GPrimitive messageObj = CoreFactory.createPrimitive(2);

        GPrimitive jsonObj = CoreFactory.createPrimitive(2);
        // Always passes true for both stats and verbose, so an active ticket shows its id and
        // times. The nested primitive is then turned into a JSON string, which means the console
        // receives the invite as text, not as a structured object.
        ObjectEncoders.encodeTicketInvite(invite, jsonObj, true, true);
        String text = JsonSerializer.toString(jsonObj);
        messageObj.put(Helpers.staticString("text"), text);
        messageObj.put(Helpers.staticString("source"), Helpers.staticString("console-api"));
        messageObj.put(Helpers.staticString("level"), Helpers.staticString("log"));

        return messageObj;
    }

    public static GPrimitive encodeRequest(GUserTicket invite, boolean stats, GBrirotoPrivate briroto)
    {
        GPrimitive messageObj = CoreFactory.createPrimitive(2);

        GPrimitive jsonObj = CoreFactory.createPrimitive(2);
        // Uses the request layout, so the ticket appears under request; otherwise it follows the
        // same steps as encodeInvite, serialized to JSON text with level log.
        ObjectEncoders.encodeRequestInvite(invite, jsonObj, true, true);
        String text = JsonSerializer.toString(jsonObj);
        messageObj.put(Helpers.staticString("text"), text);
        messageObj.put(Helpers.staticString("source"), Helpers.staticString("console-api"));
        messageObj.put(Helpers.staticString("level"), Helpers.staticString("log"));

        return messageObj;
    }
}
