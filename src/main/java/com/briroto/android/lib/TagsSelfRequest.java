/*
 * Builds a GET request to the tags/self endpoint; the response goes to the sink passed to the
 * constructor.
 */
package com.briroto.android.lib;

public class TagsSelfRequest extends JsonCommand
{
    public TagsSelfRequest(HandoffSink sink)
    {
        listener = sink;
    }

    public int methodType()
    {
        return METHOD_GET;
    }

    public boolean url(StringBuilder urlBuilder)
    {
        urlBuilder.append("tags/self");
        return false;
    }
}
