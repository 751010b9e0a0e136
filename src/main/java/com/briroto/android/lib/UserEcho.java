/*
 * Sends a POST to users/self/echo with the given data appended to the query string, and succeeds
 * when the parsed result equals ok; the briroto argument is not kept.
 */
package com.briroto.android.lib;

/* package */ class UserEcho extends ApiEndpointBasic
{
    public UserEcho(GBrirotoPrivate briroto, String data)
    {
        _data = data;
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    // ApiEndpointBasic
    public boolean url(StringBuilder url)
    {
        url.append("users/self/echo?data=");
        url.append(_data);
        return true;
    }

    // ApiEndpoint
    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    // ApiEndpointBasic
    public boolean process()
    {
        return _parser.result.equals("ok");
    }

    // ApiEndpoint
    public void cancel()
    {
        // Cancel swaps in a fresh parser, so no partial response is left behind.
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    /**
     * Data.
     */
    private String _data;

    /**
     * Response parser.
     */
    private ApiResponseParser _parser;
}
