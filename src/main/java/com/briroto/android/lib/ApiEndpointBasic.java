/*
 * Gives API endpoints a shared base with default GApiEndpoint behaviour: GET-style method, no
 * body, no user agent, always retry, and no queue action. It also provides static helpers that
 * build a full request URL from a scheme, a base URL and the endpoint's own path and query. The
 * response handler in _handler may be one of two parser families. getHandler() and the result
 * accessors cast it to whichever type it is, so every subclass must set _handler to a
 * BaseJsonHandler or an ApiEndpointHandler.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandler;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.JsonHandlerBasic;

abstract class ApiEndpointBasic implements GApiEndpoint {

    ////////////////////////////////////////////////////////////////////////////////
    // Constants

    public final static int QUEUE_ACTION_UNDEFINED = 0;
    /**
     * shouldAdd() returns one of these values; the default is QUEUE_ACTION_UNDEFINED.
     */
    public final static int QUEUE_ACTION_ADD = 1;
    public final static int QUEUE_ACTION_REPLACE_INPLACE = 2;
    public final static int QUEUE_ACTION_REPLACE_BY_ADDING = 3;
    public final static int QUEUE_ACTION_IGNORE = 4;

    ////////////////////////////////////////////////////////////////////////////////
    // Static Functions

    public static String url(boolean useHttps, String baseUrl, GApiEndpoint endpoint)
    {
        // The initial capacity of 256 only pre-sizes the buffer. Longer URLs still grow it.
        StringBuilder sb = new StringBuilder(256);
        url(sb, useHttps, baseUrl, endpoint);
        return sb.toString();
    }

    public static boolean url(StringBuilder url, boolean useHttps, String baseUrl, GApiEndpoint endpoint)
    {
        // With a null baseUrl only the endpoint's relative path and query are written, with no
        // scheme.
        if (null != baseUrl) {
            url.append(useHttps ? StaticConfig.HTTPS() : StaticConfig.HTTP());
            url.append(baseUrl);
        }

        // The endpoint returns true when its part of the URL already contains a query string. The
        // next parameter must then start with '&' instead of '?'.
        boolean andSupported = endpoint.url(url);
        // At debug level 2 or lower, warnings=true is appended. For example,
        // "account/login?api_key=k" becomes "account/login?api_key=k&warnings=true". Because a
        // query now exists, true is always returned in this branch.
        if (Debug.getLevel() <= 2) {
            if (andSupported) {
                url.append('&');
            } else {
                url.append('?');
            }
            url.append("warnings=true");
            andSupported = true;
        }
        return andSupported;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Default implementations of GApiEndpoint interface

    @Override
    public boolean userAgent() {
        return false;
    }

    @Override
    public int methodType() {
        return BaseApiRequest.METHOD_DEFAULT;
    }

    @Override
    public String post() {
        return null;
    }

    @Override
    public GJsonHandler getHandler(GJsonHandlerStack handlerStack) {
        // Each request parse gets the caller's handler stack, so the handler can push and pop
        // nested handlers. A handler of neither type would fail the cast.
        if (_handler instanceof BaseJsonHandler) {
            ((BaseJsonHandler)_handler).handlerStack = handlerStack;
        } else {
            ((ApiEndpointHandler)_handler)._handlerStack = handlerStack;
        }
        return _handler;
    }

    @Override
    public boolean shouldRetry(boolean cleared, int count) {
        // By default a failed request is retried whatever its retry count.
        return true;
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint) {
        return QUEUE_ACTION_UNDEFINED;
    }

    @Override
    public long getTime()
    {
        // These four accessors read the same parsed field from whichever handler type is set, so
        // callers need not know which parser the endpoint uses.
        return _handler instanceof BaseJsonHandler ? ((BaseJsonHandler)_handler).time : ((ApiEndpointHandler)_handler)._time;
    }

    @Override
    public String getResult()
    {
        return _handler instanceof BaseJsonHandler ? ((BaseJsonHandler)_handler).result : ((ApiEndpointHandler)_handler)._result;
    }

    @Override
    public String getError()
    {
        return _handler instanceof BaseJsonHandler ? ((BaseJsonHandler)_handler).error : ((ApiEndpointHandler)_handler)._error;
    }

    @Override
    public String getErrorDetail()
    {
        return _handler instanceof BaseJsonHandler ? ((BaseJsonHandler)_handler).errorDetail : ((ApiEndpointHandler)_handler)._errorDetail;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Location serialization constants

    public final static int LOCATION_FIELDS = 8;
    public final static int LOCATION_COORD_ACCURACY = 1000000;
    public final static int LOCATION_SPEED_ACCURACY = 100;
    public final static int LOCATION_INVALUD_VALUE = 0xFFFFFFF;


    @Override
    public long getCode()
    {
        return _code;
    }

    @Override
    public void setCode(long code)
    {
        _code = code;
    }

    @Override
    public int getInitialRetryInterval()
    {
        // The default first retry interval, which a subclass can override.
        return 1000;
    }

    // an ApiEndpointHandler or, in the requests that parse with the newer parsers, a BaseJsonHandler
    public JsonHandlerBasic _handler;
    private long _code;
}
