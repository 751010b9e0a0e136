package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandler;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Parses a batch response as it streams in. It collects the top-level result, time and error
 * fields and an optional logging object, and hands each per-endpoint response to that endpoint's
 * own handler.
 */
class BatchJobHandler extends JsonHandlerBasic {
    public BatchJobHandler(GVector<GApiEndpoint> endpoints, GVector<GApiEndpoint> parsed, GJsonHandlerStack handlerStack) {
        super();
        _endpoints = endpoints;
        _parsed = parsed;
        _handlerStack = handlerStack;
        _result = Helpers.emptyString();
        _error = Helpers.emptyString();
        _errorDetail = Helpers.emptyString();
        _time = 0;
    }

    @Override
    public boolean startObject(int indent)
    {
        // We need to feed any of this item's objects into the
        // current endpoint's object handler before starting the
        // next object.
        if (4 == indent) {
            // Each depth-4 object belongs to the first remaining endpoint, so responses must
            // arrive in request order. endObject removes that endpoint, so the next object maps to
            // the next one.
            _currentEndpoint = _endpoints.elementAt(0);
        } else if (5 == indent) {
            // The endpoint's handler sees depths shifted down by 4, so it parses as if its object
            // were the root.
            GJsonHandler currentHandler = _currentEndpoint.getHandler(_handlerStack);
            currentHandler.startObject(indent - 4);
            _handlerStack.pushHandler(currentHandler, indent - 4);
        }

        // Always return success.
        return true;
    }

    @Override
    public boolean endObject(int indent)
    {
        // At indent level 2, finish any logging object.
        if (2 == indent) {
            // If logging deserializer exists, pull debug and file tags.
            if (null != _loggingDeserializer) {
                GPrimitive map = _loggingDeserializer.getRoot();
                if (map.isObject()){
                    _fileLogTag = map.getString(Helpers.staticString("file"));
                    _debugLogTag = map.getString(Helpers.staticString("debug"));
                }
                _loggingDeserializer = null;
            }
        }

        // At indent level 4, the current endpoint's object is complete.
        else if (4 == indent) {
            // Close the current endpoint if there is one.
            if (null != _currentEndpoint) {
                // Move the endpoint from the unparsed (input) list
                // to the parsed (output) list.
                _parsed.addElement(_currentEndpoint);
                // Endpoints still in _endpoints after parsing got no response.
                _endpoints.removeElementAt(0);

                _currentEndpoint = null;
            }
        }

        return true;
    }

    @Override
    public boolean startPair(int indent, String key)
    {
        // Note the key.
        _jsonKey = key;

        // For handling logging, when we encounter the logging
        // tag, start a deserializer
        if (2 == indent) {
            if (_jsonKey.equals("logging")) {
                // The deserializer takes the nested value through the handler stack; endObject at
                // depth 2 reads its root and drops it.
                _loggingDeserializer = new JsonSerializer.Deserializer(_handlerStack, indent);
                _handlerStack.pushHandler(_loggingDeserializer);
            }
        }

        return true;
    }

    @Override
    public boolean primitive(int indent, GJsonPrimitive value)
    {
        // We only pay attention to primitives at level 1 and 2 and will
        // ignore all others.
        if (1 == indent) {
            // result
            if (_jsonKey.equals("result")) {

                _result = value.ownString(true);
            }
        } else if (2 == indent) {
            // time
            if (_jsonKey.equals("time")) {
                _time = value.getLong();

                // error
            } else if (_jsonKey.equals("error")) {
                _error = value.ownString(true);

                // error_detail
            } else if (_jsonKey.equals("error_detail")) {
                _errorDetail = value.ownString(true);
            }
        }

        // Always return success.
        return true;
    }

    private GVector<GApiEndpoint> _endpoints;
    private GVector<GApiEndpoint> _parsed;
    private GJsonHandlerStack _handlerStack;
    public String _result;
    public String _error;
    public String _errorDetail;
    public long _time;
    public String _debugLogTag;
    public String _fileLogTag;
    private String _jsonKey;
    private JsonSerializer.Deserializer _loggingDeserializer;
    private GApiEndpoint _currentEndpoint;
}
