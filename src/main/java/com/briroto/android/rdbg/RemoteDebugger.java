/*
 * Sends the app's log lines and Briroto events to a remote debugger console as JSON messages over
 * a persistent channel, and answers the requests the debugger sends back. start() opens the
 * channel and registers this object as listener of both the channel and the Briroto instance;
 * stop() undoes both and clears the shared _briroto and _channel fields, which every callback
 * checks before acting. Once connected it registers the device first, then dispatches each
 * incoming text message by its "method" field. The log threshold and event flag are shared between
 * the public setters and the console commands typed in the debugger.
 */
package com.briroto.android.rdbg;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.PersistentChannel;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.ws.GWebSocket;
import com.briroto.android.ws.GWebSocketListener;

/**
 * Bridges a Briroto instance to a remote debugger over a persistent channel. It forwards log lines
 * and events to the console and answers the Console, Elements and Page requests that the debugger
 * sends back.
 */
class RemoteDebugger implements GRemoteDebugger, GWebSocketListener
{
    public RemoteDebugger()
    {
        // The other fields keep Java defaults until start() sets the log threshold and the event
        // flag.
        _isConnected = false;
    }

    /**
     * Only the first call takes effect while a session is active. A later call is ignored until
     * stop() clears _briroto.
     */
    @Override
    public void start(final GBriroto briroto, final String url, String product)
    {
        if (_briroto == null) {
            // With threshold 7, log() passes only levels of 7 or more, such as the help text sent
            // at level 100, and event forwarding starts off.
            _consolePassLogLevel = 7;
            _consolePassEvents = false;

            // _channel is assigned before _briroto, so the guards in messageReceived and
            // eventsOccurred never see a set _briroto with a null _channel.
            _channel = new PersistentChannel(briroto.getHandler());
            _channel.open(url, Helpers.wrapThis(this));

            _briroto = (GBrirotoPrivate)briroto;
            _briroto.addListener(Helpers.wrapThis(this));
        }
    }

    /**
     * Detaches from the Briroto instance and closes the channel. Calling start() again afterwards
     * opens a new session.
     */
    @Override
    public void stop()
    {
        // Cleared even when no session is active, so isConnected() is false after any stop() call.
        _isConnected = false;

        if (_briroto != null) {
            _briroto.removeListener(Helpers.wrapThis(this));
            _briroto = null;

            // The channel is closed only after the listener is removed, so no later Briroto event
            // reaches a closed channel.
            _channel.close();
            _channel = null;
        }
    }

    @Override
    public void setListener(final GRemoteDebugListener listener)
    {
        _listener = listener;
    }

    @Override
    public boolean isConnected()
    {
        return _isConnected;
    }

    @Override
    public void setConsoleDomainLogLevel(int level)
    {
        _consolePassLogLevel = level;
    }

    @Override
    public void setConsoleDomainEventsEnabled(boolean enabled)
    {
        _consolePassEvents = enabled;
    }

    @Override
    public void log(int level, final String msg, boolean error)
    {
        // The threshold is checked before the error override. With threshold 5, an error logged at
        // level 2 is dropped rather than raised to 5, while a plain message at level 6 passes with
        // level 6.
        if (level >= _consolePassLogLevel) {

            // Errors are always reported with level 5.
            if (error) {
                level = 5;
            }

            GPrimitive msgData = RDbgConsoleMessage.encodeLog(msg, level);
            GPrimitive msgMethod = RDbgConsoleDomain.methodMessageAdded(msgData);

            final String data = JsonSerializer.toString(msgMethod);
            // Uses _channel without a check, so log() needs a session opened by start().
            _channel.send(data);
        }
    }

    @Override
    public void connected(GWebSocket webSocket)
    {
        // Send an initial device registration message to the gateway...
        GPrimitive deviceObj = RDbgGatewayDevice.encodeDevice(_briroto);
        GPrimitive registerDeviceMethod = RDbgGatewayDomain.methodRegisterDevice(deviceObj);

        final String data = JsonSerializer.toString(registerDeviceMethod);
        _channel.send(data);

        // Set only after the registration message has been queued, so a listener reacting to
        // connected() follows the registration.
        _isConnected = true;

        if (_listener != null) {
            _listener.connected();
        }
    }

    @Override
    public void disconnected(GWebSocket webSocket)
    {
        _isConnected = false;

        if (_listener != null) {
            _listener.disconnected();
        }
    }

    @Override
    public void failed(GWebSocket webSocket, int errorCode)
    {
        // Unlike disconnected(), this leaves _isConnected unchanged, and the error code is not
        // passed on to the listener.
        if (_listener != null) {
            _listener.failed();
        }
    }

    /**
     * Binary messages from the debugger are ignored.
     */
    @Override
    public void messageReceived(GWebSocket webSocket, final byte[] bytes)
    {
    }

    @Override
    public void messageReceived(GWebSocket webSocket, final String data)
    {
        // Messages arriving after stop(), or empty ones, are dropped without a reply.
        if ((_briroto != null) && (_channel != null) && (!Helpers.isEmpty(data))) {

            DebugBase.writeConsole(false, Helpers.staticString("------Debugger messageReceived-------"));
            DebugBase.writeConsole(false, data);

            GPrimitive msg = JsonSerializer.toPrimitive(data);
            // A message that does not parse to a primitive, or has no method, gets no reply.
            if (msg != null) {

                String methodId = msg.getString(Helpers.staticString("method"));

                if (!Helpers.isEmpty(methodId)) {

                    if (methodId.equals("Runtime.evaluate")) {

                        GPrimitive params = msg.get(Helpers.staticString("params"));
                        String objectGroupName = params.getString(Helpers.staticString("objectGroup"));
                        // Runtime.evaluate calls from any other object group get no reply at all.
                        if (objectGroupName.equals("console"))
                        {
                            // Handle commands from Console Tab
                            String expression = params.getString(Helpers.staticString("expression"));
                            // Requires at least one character before '=', so "=5" falls through to
                            // the plain-command checks. "logging=5" splits into "logging" and "5"
                            // and sets the threshold to 5.
                            if (expression.indexOf('=') > 0) {
                                GVector<String> expParts = Helpers.split(expression, "=");
                                if (expParts.at(0).equalsIgnoreCase("logging")) {
                                    int level = (int)Helpers.toLong(expParts.at(1));
                                    setConsoleDomainLogLevel(level);
                                } else if (expParts.at(0).equalsIgnoreCase("events")) {
                                    // Only "true", "1" or "yes" enable events; any other value,
                                    // such as "on", turns them off.
                                    boolean result = expParts.at(1).equals("true") || expParts.at(1).equals("1") || expParts.at(1).equals("yes");
                                    setConsoleDomainEventsEnabled(result);
                                }
                            } else if (expression.equalsIgnoreCase("refreshdom")) {
                                GPrimitive methodRefresh = RDbgDomDomain.methodDocumentUpdated();

                                final String methodData = JsonSerializer.toString(methodRefresh);
                                // Replies go back on the socket that delivered the request rather
                                // than through _channel.
                                webSocket.send(methodData);
                            } else if (expression.equalsIgnoreCase("help")) {

                                StringBuilder sb = new StringBuilder();
                                sb.append("Commands:").append("\n");
                                sb.append("    events=(true|false)").append("\n");
                                sb.append("            Toggles event logging. ex: events=true").append("\n");
                                sb.append("    refreshdom").append("\n");
                                sb.append("            Causes the Elements tab to refresh its contents.").append("\n");
                                sb.append("    logging=(0 - 7)").append("\n");
                                sb.append("            Changes text logging level displayed in this Console. 0 displays all log levels, 7 displays none. ex: logging=5").append("\n");
                                sb.append("    help").append("\n");
                                sb.append("            Displays this text.");

                                // Level 100 is above every threshold in the documented 0 to 7
                                // range, so the help text is shown whatever the current setting.
                                log(100, Helpers.staticString(sb.toString()), false);
                            }
                        }
                    } else if (methodId.equals("DOM.getDocument")) {

                        // Handle calls from Element Tab
                        GPrimitive methodResult = RDbgDomDomain.responseGetDocument(msg, _briroto);

                        // Build response msg and send it back
                        final String methodData = JsonSerializer.toString(methodResult);
                        // The response is built from the request message, so it can carry the
                        // request's id back to the debugger.
                        webSocket.send(methodData);

                    } else if (methodId.equals("Page.getResourceTree")) {

                        // Handle Page domain calls
                        GPrimitive methodResult = RDbgPageDomain.responseGetResourceTree(msg, _briroto);

                        final String methodData = JsonSerializer.toString(methodResult);
                        DebugBase.writeConsole(false, methodData);
                        webSocket.send(methodData);

                    } else if (methodId.equals("Page.getResourceContent")) {

                        // Handle Page domain calls
                        GPrimitive methodResult = RDbgPageDomain.responseGetResourceContent(msg, _briroto);

                        final String methodData = JsonSerializer.toString(methodResult);
                        DebugBase.writeConsole(false, methodData);
                        webSocket.send(methodData);

                    } else {
                        // Reply to unhandled methods with an empty error response
                        GPrimitive emptyMethod = CoreFactory.createPrimitive(2);
                        // The reply echoes the request id with a null error, so the debugger gets
                        // an answer it can match to each request this code does not handle.
                        long id = msg.getLong(Helpers.staticString("id"));

                        emptyMethod.put(Helpers.staticString("id"), id);
                        emptyMethod.putNull(Helpers.staticString("error"));

                        final String methodData = JsonSerializer.toString(emptyMethod);
                        webSocket.send(methodData);
                    }
                }
            }
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object source)
    {
        if ((_briroto != null) && (_channel != null)) {

            // Both bits can be set in one code, in which case the same source is reported twice,
            // first as a ticket and then as a request, before the general event message.
            if (1 == type)
            {
                if ((0x400000 & code) != 0) {
                    // Relies on the source being a GUserTicket whenever these bits are set; any
                    // other object fails the cast.
                    GUserTicket ticket = (GUserTicket)source;
                    handleTicket(ticket);
                }

                if ((0x800000 & code) != 0) {
                    GUserTicket request = (GUserTicket)source;
                    handleRequest(request);
                }
            }

            // Event forwarding depends only on this flag and ignores the log threshold.
            if (_consolePassEvents) {
                GPrimitive msgData = RDbgConsoleMessage.encodeEvent(type, code, source);
                GPrimitive msgMethod = RDbgConsoleDomain.methodMessageAdded(msgData);

                final String data = JsonSerializer.toString(msgMethod);
                _channel.send(data);
            }
        }
    }

    private void handleTicket(GUserTicket ticket)
    {
        // Wrapped in the same messageAdded method as log lines, so it appears in the debugger
        // console as an ordinary message.
        GPrimitive msgData = RDbgConsoleMessage.encodeInvite(ticket, true, _briroto);
        GPrimitive msgMethod = RDbgConsoleDomain.methodMessageAdded(msgData);

        final String data = JsonSerializer.toString(msgMethod);
        _channel.send(data);
    }

    private void handleRequest(GUserTicket request)
    {
        GPrimitive msgData = RDbgConsoleMessage.encodeRequest(request, true, _briroto);
        GPrimitive msgMethod = RDbgConsoleDomain.methodMessageAdded(msgData);

        final String data = JsonSerializer.toString(msgMethod);
        _channel.send(data);
    }

    /**
     * Set by connected() and cleared by disconnected() and stop(), but left unchanged by failed().
     */
    private boolean                 _isConnected;
    private boolean                 _consolePassEvents;
    /**
     * Minimum level that log() forwards; set by start(), setConsoleDomainLogLevel() or the
     * "logging=" console command.
     */
    private int                     _consolePassLogLevel;

    /**
     * Set before _briroto in start() and cleared after it in stop(); both are non-null only during
     * an active session.
     */
    private PersistentChannel       _channel;
    private GBrirotoPrivate         _briroto;
    private GRemoteDebugListener    _listener;
}
