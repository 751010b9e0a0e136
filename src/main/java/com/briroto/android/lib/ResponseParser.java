package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

import unnamed.PrimitiveJsonHandler;

/**
 * Parser for the common Briroto server json wrappers.
 *
 */
public class ResponseParser extends BaseJsonHandler
{
    /**
     * Instantiates ResponseParser.
     */
    public ResponseParser()
    {
        // With both flags off, the response and meta objects are never captured; only values this
        // parser sees itself are recorded.
        m_expectResponse = false;
        m_expectMeta = false;
    }

    /**
     * Instantiates ResponseParser with flags for response and meta.
     */
    public ResponseParser(boolean expectResponse, boolean expectMeta)
    {
        m_expectResponse = expectResponse;
        m_expectMeta = expectMeta;
    }

    /**
     * Pops this handler at the end of the top-level object.
     */
    public boolean endObject(int depth)
    {
        if (depth == 1) {
            // Return to regular JSON processing.
            this.handlerStack.popHandler();
        }

        return true;
    }

    /**
     * Reads the standard elements from the meta object.
     */
    public GPrimitive parseResponse()
    {
        // Grab the meta element.
        GPrimitive meta = (null != m_metaHandler) ? m_metaHandler.root : null;
        // Without a captured meta object an empty primitive is returned, so null is never
        // returned, and time, error and errorDetail keep the values primitive() recorded.
        if (null == meta) {
            return new Primitive(2);
        }

        // Parse the standard elements.
        time = meta.getLong(Helpers.staticString("time"));
        error = meta.getString(Helpers.staticString("error"));
        errorDetail = meta.getString(Helpers.staticString("error_detail"));

        return meta;
    }

    public GPrimitive getResponsePrimitive() {

    	GPrimitive response = (null != m_responseHandler) ? m_responseHandler.root : null;

    	// Same fallback: callers always get a primitive, empty when the response was not expected
    	// or not present.
    	if (response == null) {
    		response = new Primitive(2);
    	}

    	return response;
    }

    /**
     * Records the result and the meta values.
     */
    public boolean primitive(int depth, GJsonPrimitive primitive)
    {
        // Depth 1 holds the wrapper's own pairs; depth 2 values reach here only when no
        // sub-handler has taken over that object.
        if (depth == 1) {
            // Within the result/error API response section.
            if (this.currentKey.equals("result")) {
                result = primitive.ownString(true);
            }
        }
        else if (depth == 2) {
            // Within the meta object.
            if (this.currentKey.equals("time")) {
                time = primitive.getLong();
            }
            else if (this.currentKey.equals("error")) {
                error = primitive.ownString(true);
            }
            else if (this.currentKey.equals("error_detail")) {
                errorDetail = primitive.ownString(true);
            }
        }
        return true;
    }

    /**
     * Records the key and pushes handlers for the response and meta objects.
     */
    public boolean startPair(int depth, String key)
    {
        // Record current key.
        this.currentKey = key;

        // Check for top-level pairs.
        if (depth == 1) {
            if (key.equals("response")) {
                // When this flag is off, the response object's contents stay with this parser and
                // are not collected.
                if (m_expectResponse) {
                    // Object containing all the actual results of the request.
                    m_responseHandler = new PrimitiveJsonHandler(this.handlerStack, depth);
                    this.handlerStack.pushHandler(m_responseHandler);
                }
            }
            else if (this.currentKey.equals("meta")) {
                if (m_expectMeta) {
                    // Object containing all the meta-information related to the request.
                    m_metaHandler = new PrimitiveJsonHandler(this.handlerStack, depth);
                    this.handlerStack.pushHandler(m_metaHandler);
                }
            }
        }

        return true;
    }

    /**
     * Flag for parsing the response object.
     */
    public boolean m_expectResponse;

    /**
     * Flag for parsing the meta obj.
     */
    public boolean m_expectMeta;

    /**
     * Handler for parsing the meta object.
     */
    public PrimitiveJsonHandler m_metaHandler;

    /**
     * Handler for parsing the response object.
     */
    public PrimitiveJsonHandler m_responseHandler;
}
