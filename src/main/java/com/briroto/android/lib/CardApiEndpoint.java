/*
 * Supplies default answers for API endpoint requests and builds request URLs. The static url
 * methods add a scheme and host only when a hostname is given, let the endpoint append its own
 * path and arguments, then add a warnings flag at low debug levels. Subclasses override only what
 * differs, such as url(StringBuilder) and methodType; the status code set through setCode is the
 * only state kept here.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.GJsonHandler;
import com.briroto.android.lib.json.GJsonHandlerStack;

abstract class CardApiEndpoint implements GApiEndpoint
{
    public static String url(final boolean secure, final String hostname, final GApiEndpoint endpoint)
    {
        // 256 is only the starting capacity; the builder grows if the URL is longer.
        StringBuilder buffer = new StringBuilder(256);
        url(buffer, secure, hostname, endpoint);
        return buffer.toString();
    }

    /**
     * Returns whether the URL now carries a query argument, so callers append more with '&'.
     * Example: the endpoint returns false and the debug level is 2, giving "...?warnings=true" and
     * true.
     */
    public static boolean url(StringBuilder url, final boolean secure, final String hostname, final GApiEndpoint endpoint)
    {
        // need to specify an outside server?
        if (null != hostname)
        {
            url.append(secure ? StaticConfig.HTTPS() : StaticConfig.HTTP());
            url.append(hostname);
        }

        // tack on extra info if necessary
        boolean havePrevious = endpoint.url(url);

        // debug diagnosis
        if (Debug.getLevel() <= 2)
        {
            url.append(havePrevious ? '&' : '?');
            url.append("warnings=true");
            havePrevious = true;
        }

        return havePrevious;
    }

    public boolean userAgent()
    {
        return false;
    }

    public String post()
    {
        return null;
    }

    public GPrimitive headers()
    {
        return null;
    }

    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_DEFAULT;
    }

    @Override
    public GJsonHandler getHandler(GJsonHandlerStack parserChain)
    {
        return null;
    }

    @Override
    public boolean shouldRetry(boolean customServer, int stage)
    {
        return true;
    }

    @Override
    public int shouldAdd(GApiEndpoint compare)
    {
        return 0;
    }

    @Override
    public long getTime()
    {
        return 0;
    }

    @Override
    public String getResult()
    {
        return null;
    }

    @Override
    public String getError()
    {
        return null;
    }

    @Override
    public String getErrorDetail()
    {
        return null;
    }

    @Override
    public long getCode()
    {
        return code;
    }

    @Override
    public void setCode(long code)
    {
        this.code = code;
    }

    @Override
    public int getInitialRetryInterval()
    {
        return 1000;
    }

    /**
     * Zero until setCode is called.
     */
    private long code;
}
