/*
 * Describes a POST to users/<userId>/post_message whose body is the given property written as
 * JSON. A successful "ok" result asks the server post to remember event 4096.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class UserPostMessage extends ApiEndpointBasic
{
    public UserPostMessage(GBrirotoPrivate briroto, String userId, GPrimitive property)
    {
        _briroto = briroto;
        _userId = userId;
        _property = property;
        _post = null;

        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    public boolean url(StringBuilder builder)
    {
        builder.append("users/");
        builder.append(_userId);
        builder.append("/post_message");
        return false;
    }

    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    public String post()
    {
        // The JSON body is built once and reused after that; an empty cached string counts as not
        // built, so it is serialized again.
        if (!Helpers.isEmpty(_post)) {
            return _post;
        }

        _post = JsonSerializer.toString(_property, 1024);
        return _post;
    }

    public boolean process()
    {
        if (_parser.result.equals("ok")) {
            _briroto.getServerPost().rememberEvents(4096);
            return true; 
        }
        return false;
    }

    public void cancel()
    {
        // Cancelling installs a fresh parser as the handler, so a later attempt does not see the
        // earlier response's result.
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    private GBrirotoPrivate _briroto;
    private String _userId;
    private GPrimitive _property;
    private String _post;
    private ApiResponseParser _parser;
}
