package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.GJsonPrimitive;

import unnamed.PrimitiveJsonHandler;

/**
 * Handles the server response envelope: "result" at the top level, and error, error_detail,
 * version and time one level down. The value of a "data" key goes to its own handler.
 */
public final class ServerResponseHandler extends BaseJsonHandler
{

    // Public members. Parsed from the corresponding JSON from the response.
    public String _version;
    public PrimitiveJsonHandler _dataHandler;
    public GPrimitive _dataPrimitive;

    @Override
    public final boolean primitive(int depth, GJsonPrimitive primitive)
    {
        switch (depth) {
            case 1: { // Top level
                // this.currentKey is set in startPair, which runs before any primitive inside that
                // pair.
                if (this.currentKey.equals("result")) {
                    result = primitive.ownString(true);
                }
                break;
            }
            case 2: { // "data" level
                if (this.currentKey.equals("error")) {
                    error = primitive.ownString(true);
                } else if (this.currentKey.equals("error_detail")) {
                    errorDetail = primitive.ownString(true);
                } else if (this.currentKey.equals("version")) {
                    this._version = primitive.ownString(false);
                } else if (this.currentKey.equals("time")) {
                    time = primitive.getLong();
                }
                break;
            }
        }
        return true;
    }

    @Override
    public final boolean endObject(int depth)
    {
        switch (depth) {
            case 1: { // End of the top level
                // When the top-level object closes, this handler is popped from the handler stack.
                handlerStack.popHandler();
                break;
            }
            case 2: {
                if (_dataHandler != null) {
                    // _dataPrimitive stays null if no "data" key was seen at depth 2.
                    _dataPrimitive = _dataHandler.root;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public final boolean startPair(int depth, String key)
    {
        this.currentKey = key;

        // See if the sub-object is 'data'; its contents are read by a PrimitiveJsonHandler.
        if ((2 == depth) && key.equals("data")) {
            // Later JSON events for the "data" value go to this handler, built with the current
            // depth.
            _dataHandler = new PrimitiveJsonHandler(handlerStack, depth);
            handlerStack.pushHandler(_dataHandler);
        }
        return true;
    }

}
