/*
 * Parses a server response, delivered as streamed JSON events, and uses depth to decide what each
 * value means. The top-level "result" and the depth-2 "time", "error" and "error_detail" values
 * fill plain fields. A depth-2 "logging" value is handed to a PrimitiveJsonHandler, whose root is
 * read for "file" and "debug" when the depth-2 object ends. Each depth-4 object is matched by
 * position with the head of the current queue: its "code" is set on that endpoint, and any depth-5
 * object is passed to the endpoint's own handler through the shared stack. When the depth-4 object
 * ends, the endpoint moves from current to output.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandler;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

import unnamed.PrimitiveJsonHandler;

public class ApiResponseHandler extends JsonHandlerBasic
{
    public ApiResponseHandler(GVector<GApiEndpoint> current, GVector<GApiEndpoint> output, GJsonHandlerStack handlerStack)
    {
        this.current = current;
        this.output = output;
        this.handlerStack = handlerStack;
        // When the response has no matching key, result, error and errorDetail keep these starting
        // values and time stays 0.
        this.result = Helpers.emptyString();
        this.error = Helpers.emptyString();
        this.errorDetail = Helpers.emptyString();
        this.time = 0;
    }

    @Override public boolean endObject(int depth)
    {
        // Every depth-2 object ends here, so the null check limits the read to the logging value.
        // Clearing loggingHandler stops a later depth-2 object from being read as logging.
        if (2 == depth) {
            if (null != loggingHandler) {
                GPrimitive logging = loggingHandler.root;
                if (logging.isObject()) {
                    this.logFile = logging.getString(Helpers.staticString("file"));
                    this.logDebug = logging.getString(Helpers.staticString("debug"));
                }
                this.loggingHandler = null;
            }
        } else if (4 == depth) {
            // Ensure we're not going to pass the next object a bad endpoint.
            if (null != endpoint) {
                    this.output.addElement(this.endpoint);
                // Removing the head makes the next queued endpoint index 0, which startObject
                // takes for the next depth-4 object. For example, current [A, B] ends as output
                // [A, B] and an empty current after two such objects.
                this.current.removeElementAt(0);
                this.endpoint = null;
            }
        }
        return true;
    }

    @Override public boolean primitive(int depth, GJsonPrimitive value)
    {
        if (1 == depth) {
            if (this.currentKey.equals("result")) {
                String tmpResult = value.ownString(true);
                this.result = tmpResult;
            }
        } else if (2 == depth) {
            if (this.currentKey.equals("time")) {
                this.time = value.getLong();
            } else if (this.currentKey.equals("error")) {
                String tmpError = value.ownString(true);
                this.error = tmpError;
            } else if (this.currentKey.equals("error_detail")) {
                String tmpErrorDetail = value.ownString(true);
                this.errorDetail = tmpErrorDetail;
            }
        } else if (4 == depth) {
            if (this.currentKey.equals("code")) {
                this.endpoint.setCode(value.getLong());
            }
        }

        return true;
    }

    @Override public boolean startObject(int depth)
    {
        if (4 == depth) {
            this.endpoint = this.current.elementAt(0);
        } else if (5 == depth) {
            GJsonHandler handler = this.endpoint.getHandler(this.handlerStack);
            // The endpoint handler is pushed after this opening event was dispatched, so it is
            // started by hand with depth reduced by 4, which makes depth 5 its depth 1.
            handler.startObject(depth - 4);
            this.handlerStack.pushHandler(handler, depth - 4);
        }
        return true;
    }

    @Override public boolean startPair(int depth, String key)
    {
        // Every pair at every depth overwrites currentKey, so primitive must check the depth as
        // well as the key.
        this.currentKey = key;
        if ((2 == depth) && key.equals("logging") ) {
            this.loggingHandler = new PrimitiveJsonHandler(this.handlerStack, depth);
            this.handlerStack.pushHandler(this.loggingHandler);
        }
        return true;
    }

    public GVector<GApiEndpoint> current;
    public GVector<GApiEndpoint> output;
    public GApiEndpoint endpoint;
    public PrimitiveJsonHandler loggingHandler;
    public GJsonHandlerStack handlerStack;

    public String result;
    public long time;
    public String error;
    public String errorDetail;
    public String currentKey;
    public String logFile;
    public String logDebug;
}
