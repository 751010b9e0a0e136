/*
 * Holds the five settings of an action (type, URL, headers, method and JSON body) and converts
 * them to and from a GPrimitive map whose keys match the field names. decode and encode hold all
 * the logic; the other methods read or replace single fields. Headers and body are nested
 * primitives rather than strings.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Server action implementation.
 */
public class ServerAction implements GActionPrivate {
    ////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////
    public String type;
    public String url;
    /**
     * Nested primitive, stored and returned by reference, as is json.
     */
    public GPrimitive headers;
    public String method;
    public GPrimitive json;



    ////////////////////////////////////////////////////////////////////////
    // Non-Private Methods
    ////////////////////////////////////////////////////////////////////////
    /**
     * Construct an empty server action implementation.
     */
    public ServerAction() {
    }


    /**
     * Construct a server action implementation with the given parameters.
     * @param type Type of server action.
     * @param url URL to use for this action.
     * @param headers Headers to use.
     * @param method Method to use.
     * @param json JSON to use.
     */
    public ServerAction(String type, String url, GPrimitive headers, String method, GPrimitive json) {
        // Save all our fields
        this.type = type;
        this.url = url;
        this.headers = headers;
        this.method = method;
        this.json = json;
    }



    ////////////////////////////////////////////////////////////////////////
    // GAction Interface
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void decode(GPrimitive data) {
        // Every field is overwritten from data, so values set before decode are not kept; what a
        // missing key yields depends on GPrimitive.
        type = data.getString(Helpers.staticString("type"));
        url = data.getString(Helpers.staticString("url"));
        headers = data.get(Helpers.staticString("headers"));
        method = data.getString(Helpers.staticString("method"));
        json = data.get(Helpers.staticString("json"));
    }


    @Override
    public void encode(GPrimitive data, int detail) {
        // The three string fields are written as they stand, even when null or empty.
        data.put(Helpers.staticString("type"), type);
        data.put(Helpers.staticString("url"), url);
        data.put(Helpers.staticString("method"), method);
        // A null headers field is replaced by a new empty primitive of kind 2 and kept, so
        // encoding changes this object: getHeaders returns that primitive afterwards instead of
        // null.
        if (null == headers) {
            headers = CoreFactory.createPrimitive(2);
        }
        data.put(Helpers.staticString("headers"), headers);
        // Same rule as headers.
        if (null == json) {
            json = CoreFactory.createPrimitive(2);
        }
        data.put(Helpers.staticString("json"), json);
    }



    ////////////////////////////////////////////////////////////////////////
    // GAction Interface
    ////////////////////////////////////////////////////////////////////////
    @Override
    public GPrimitive getHeaders() {
        // Returns the stored object itself; changes made through it show up in this action and in
        // later encodes.
        return headers;
    }


    @Override
    public GPrimitive getJson() {
        return json;
    }


    @Override
    public String getMethod() {
        return method;
    }


    @Override
    public String getType() {
        return type;
    }


    @Override
    public String getUrl() {
        return url;
    }


    @Override
    public void setHeaders(GPrimitive headers) {
        this.headers = headers;
    }


    @Override
    public void setJson(GPrimitive json) {
        this.json = json;
    }


    @Override
    public void setMethod(String method) {
        this.method = method;
    }


    @Override
    public void setType(String type) {
        this.type = type;
    }


    @Override
    public void setUrl(String url) {
        this.url = url;
    }
}
