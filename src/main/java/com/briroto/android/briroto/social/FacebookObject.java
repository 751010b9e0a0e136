package com.briroto.android.briroto.social;

import org.json.JSONObject;

/**
 * Base Facebook object that consists of an ID for all Facebook objects
 */
abstract class FacebookObject
{
    @Override
    public String toString()
    {
        return "ID: " + _id;
    }

    /**
     * Parses the JSONObject from Facebook and fills in all it's data
     *
     * @param obj   JSONObject to parse
     */
    public abstract void parse(JSONObject obj);

    /**
     * The ID may be null, as for the placeholder user FacebookManager returns when logged out.
     */
    public FacebookObject(String id)
    {
        _id = id;
    }

    protected String _id;
}
