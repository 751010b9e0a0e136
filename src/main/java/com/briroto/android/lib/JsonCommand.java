/*
 * Base for server commands whose reply is parsed by a ResponseParser. process reads the parsed
 * result and hands the outcome to an optional HandoffSink listener: it calls dispatch on success
 * and send with the error text otherwise.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public abstract class JsonCommand extends BaseApiRequest {

    public ResponseParser responseParser;
    public HandoffSink listener;

    public JsonCommand(HandoffSink eventHandler) {
        // response and responseParser point at the same parser object, so whatever the base
        // request writes into response is what process later reads.
        response = responseParser = new ResponseParser(true, true);
        this.listener = eventHandler;

    }

    public JsonCommand() {
        response = responseParser = new ResponseParser(true, true);

    }

    @Override
    public void cancel() {
        // Cancelling swaps in a fresh parser, so state from a partly read reply does not reach a
        // later process call.
        response = responseParser = new ResponseParser(true, true);
    }

    @Override
    public boolean process() {
        // Only the exact result "ok" counts as success, and it returns true even when no listener
        // is set.
        if (this.responseParser.result.equals("ok")) {
            HandoffSink handler = this.listener;
            if (null != handler) {
                JsonCommand self = Helpers.wrapThis(this);
                GPrimitive responsePrimitive = this.responseParser.getResponsePrimitive();
                GPrimitive parsed = this.responseParser.parseResponse();
                handler.dispatch(self, responsePrimitive, parsed);
            }

            return true;
        } else if (null != this.listener) {
            this.responseParser.parseResponse();
            String message = Helpers.safeStr(this.responseParser.error);
            HandoffSink handler = this.listener;
            JsonCommand self = Helpers.wrapThis(this);
            handler.send(message);
        }

        return false;
    }
}
