/*
 * Provides the shared base for API endpoint requests. Static helpers build a request URL from an
 * optional root, the endpoint's own path and a debug-only query flag. The instance methods report
 * the stored response code, and the result, error, detail and time held by the response handler.
 * Subclasses set response to their own JSON handler and override url, and usually methodType, post
 * and the retry hooks. The defaults here give the default method, no body, no user agent, always
 * retry, no add decision and a 1000 retry interval.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandler;
import com.briroto.android.lib.json.GJsonHandlerStack;

//! @brief BaseApiRequest class
//!
//! Base class of the API endpoints. Holds the response handler and the response code and
//! provides the default endpoint behaviour.
public abstract class BaseApiRequest implements GApiEndpoint
{
    // Method types.
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    public static final int METHOD_PUT = 3;
    public static final int METHOD_DELETE = 4;

    //--------------------------------------------------------------------------------------------
    // Overrides from GApiEndpoint
    //--------------------------------------------------------------------------------------------

    public static String buildUrl(String basePath, GApiEndpoint endpoint)
    {
        // The builder is sized for typical URLs, and the query-open flag returned by appendUrl is
        // dropped here.
        StringBuilder builder = new StringBuilder(256);
        appendUrl(builder, basePath, endpoint);
        return builder.toString();
    }

    public static boolean appendUrl(StringBuilder builder, String rootUrl, GApiEndpoint endpoint)
    {
        if (null != rootUrl)
        {
            // The scheme and root are written only when rootUrl is non-null, so a null root gives
            // a URL made of the endpoint path alone.
            builder.append(StaticConfig.HTTPS());
            builder.append(rootUrl);
        }
        // The endpoint appends its path and returns whether it has already opened a query string,
        // which picks the separator below.
        boolean path = endpoint.url(builder);
        if (Debug.getLevel() <= 2)
        {
            // For example, a path ending in ?activity=true returns true, so &warnings=true is
            // added, while a path with no query returns false and gets ?warnings=true.
            char ch = (path) ? '&' : '?';
            builder.append(ch);
            builder.append("warnings=true");
            // The query is now open, so the returned flag tells a caller that appends more
            // parameters to use '&'.
            path = true;
        }
        return path;
    }

    @Override
    public long getCode()
    {
        return code;
    }

    @Override
    public String getResult()
    {
        return response.result;
    }

    @Override
    public String getError()
    {
        return response.error;
    }

    @Override
    public String getErrorDetail()
    {
        return response.errorDetail;
    }

    @Override
    public GJsonHandler getHandler(GJsonHandlerStack stack)
    {
        BaseJsonHandler handler = response;
        // The stack is stored on the shared response handler so it can push and pop nested
        // handlers during parsing, which relies on the subclass having set response.
        handler.handlerStack = stack;
        return handler;
    }

    @Override
    public long getTime()
    {
        return response.time;
    }

    @Override
    public int getInitialRetryInterval()
    {
        return 1000;
    }

    @Override
    public void setCode(long code)
    {
        this.code = code;
    }

    @Override
    public boolean userAgent()
    {
        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_DEFAULT;
    }

    @Override
    public String post()
    {
        return null;
    }

    @Override
    public boolean shouldRetry(boolean offline, int code)
    {
        return true;
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint)
    {
        return 0;
    }

    public static final int METHOD_DEFAULT = 0;
    public static final int MAX_FLAGS_MASK = 268435455;
    public static final int PERCENT_MAX = 100;
    public static final int MICRO_UNIT = 1000000;
    /**
     * TicketCreateRequest cuts its source parameter to this many characters before URL-encoding
     * it.
     */
    public static final int MAX_SOURCE_LENGTH = 8;

    // API response data.
    public long code;
    public BaseJsonHandler response;
}
