package com.briroto.android.lib;

import com.briroto.android.hal.GHttpConnection;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

/**
 * Runs one HTTP request on a job-queue thread. Subclasses fill the connection in onPreProcess and
 * read it in onProcessResponse; the connection is closed before onComplete. A failed request is
 * retried through the queue after getRetryInterval (a backoff by default, -1 for no retry) until
 * the subclass aborts.
 */
public class HttpJob extends BaseJob
{
    public GHttpConnection _httpConnection;
    public ExponentialBackOff backOff = new ExponentialBackOff();
    public boolean _success;
    public int _responseCode;
    public int _failures;
    /**
     * Set by subclasses that parse the response body of failed calls too.
     */
    public boolean _readResponseForFailedCall;
    /**
     * Set in onPreProcess to skip the HTTP request; the job then completes as failed.
     */
    public boolean _abortHttp;

    /**
     * Method codes: 1 GET, 2 POST, 3 PUT, 4 DELETE; 0 picks GET without a body and POST with one.
     */
    public static int pickMethod(int methodType, boolean hasBody)
    {
        if (BaseApiRequest.METHOD_DEFAULT != methodType)
        {
            return methodType;
        }
        return hasBody ? BaseApiRequest.METHOD_POST : BaseApiRequest.METHOD_GET;
    }

    public static int pickMethod(int methodType, String body)
    {
        return pickMethod(methodType, !Helpers.isEmpty(body));
    }

    public static String httpMethodEnumToString(int method)
    {
        switch (method)
        {
            case BaseApiRequest.METHOD_POST: return Helpers.staticString("POST");
            case BaseApiRequest.METHOD_PUT: return Helpers.staticString("PUT");
            case BaseApiRequest.METHOD_DELETE: return Helpers.staticString("DELETE");
            default: return Helpers.staticString("GET");
        }
    }

    public static String authorizationString(String accessToken)
    {
        return Helpers.staticString("Bearer ") + accessToken;
    }

    /**
     * An empty token (the account calls) sends no Authorization header.
     */
    public static void setAuthorization(GHttpConnection connection, String accessToken)
    {
        if (!Helpers.isEmpty(accessToken))
        {
            connection.setRequestHeader(Helpers.staticString("Authorization"), authorizationString(accessToken));
        }
    }

    public void setAuthorization(String accessToken)
    {
        setAuthorization(_httpConnection, accessToken);
    }

    /**
     * onComplete, where the results reach the core, runs on the handler's (main) thread.
     */
    @Override
    public boolean useHandler()
    {
        return true;
    }

    public boolean isSucceeded()
    {
        return _success;
    }

    public void onPreProcess()
    {
    }

    public void onProcessResponse()
    {
    }

    /**
     * Only 200 is accepted by default.
     */
    public boolean checkResponse(int status, int length)
    {
        return 200 == status;
    }

    public int getRetryInterval(int failures)
    {
        return backOff.getNextBackOffMillis();
    }

    @Override
    public void onProcess()
    {
        _success = false;
        _responseCode = 0;
        _abortHttp = false;
        _httpConnection = HalFactory.createHttpConnection();
        try
        {
            onPreProcess();
            if (isAborted() || _abortHttp)
            {
                return;
            }
            _httpConnection.setConnectTimeout(backOff.getOsConnectTimeout());
            _httpConnection.setReadTimeout(backOff.getOsReadTimeout());
            _httpConnection.establish();
            if (isAborted())
            {
                return;
            }
            _responseCode = _httpConnection.getResponseCode();
            _success = checkResponse(_responseCode, _httpConnection.getResponseDataLength());
            if (_success || _readResponseForFailedCall)
            {
                onProcessResponse();
            }
        }
        catch (Exception e)
        {
            Debug.ex(e, false);
            _success = false;
        }
        finally
        {
            if (!_success && !_abortHttp)
            {
                _failures++;
            }
            _httpConnection.close();
        }
    }

    /**
     * Subclasses call this first; a failed, not aborted job is queued again after the retry
     * interval. Subclasses that give up call abort(), which drops the pending retry.
     */
    @Override
    public void onComplete()
    {
        if (_success || _abortHttp || isAborted() || (null == _queue))
        {
            return;
        }
        int interval = getRetryInterval(_failures);
        if (interval >= 0)
        {
            _queue.retryDelayed(this, interval);
        }
    }

    @Override
    public void abort()
    {
        super.abort();
        if (null != _httpConnection)
        {
            _httpConnection.close();
        }
    }
}
