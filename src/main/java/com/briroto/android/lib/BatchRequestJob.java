/*
 * Sends a group of API endpoints as one JSON POST to the server's "batch" path and routes the
 * outcome back to those endpoints. The constructor captures the user agent, base URL and access
 * token from the server post object once. onPreProcess builds the URL, headers and body and sizes
 * the back-off. onProcessResponse hands a successful body to the BatchRequest to parse. onComplete
 * reports the HTTP outcome to the network manager and then either prunes endpoints or lets the
 * batch process its results. onRetry and the failure path both go through pruneEndpoints.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import unnamed.Joiner;

public class BatchRequestJob extends HttpJob
{
    public BatchRequestJob(GBrirotoPrivate briroto, BatchRequest endpoints)
    {
        m_briroto = briroto;
        m_endpoints = endpoints;
        // Cast to the private type so onComplete can call requestCompleted on it.
        m_networkManager = (GNetworkManagerPrivate)m_briroto.getNetworkManager();

        GServerPost serverPost = briroto.getServerPost();
        m_userAgent = serverPost.getUserAgent();
        m_baseUrl = serverPost.getBaseUrl();
        m_accessToken = serverPost.getAccessToken();

        _readResponseForFailedCall = true;
    }


    @Override
    public void onAbort()
    {
        super.onAbort();
        // Once briroto has stopped, abort and completion leave the endpoints untouched.
        if (!m_briroto.isStarted())
        {
            return;
        }
        // Passes the abort on to the batch through abortAll(true).
        m_endpoints.abortAll(true);
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        if (!m_briroto.isStarted())
        {
            return;
        }

        // Report the result status to the network manager
        boolean isHttpSuccess = isSucceeded();
        // Reported before the failure check, so the network manager hears about both successful
        // and failed requests.
        m_networkManager.requestCompleted(isHttpSuccess);

        // Check if the http request is failed, not successful:
        if (!isHttpSuccess)
        {
            // Ensure that all endpoints that require retry stay in list:
            pruneEndpoints(false);
            return;
        }

        // Reached only when the briroto object is still started and the HTTP request succeeded.
        m_endpoints.processResults();
    }

    @Override
    public void onRetry()
    {
        super.onRetry();

        // Before the next attempt, endpoints whose shouldRetry(true, _failures) is false are
        // cancelled and dropped, so the retry carries only the rest; an empty list aborts the job.
        pruneEndpoints(true);
    }

    @Override
    public void onPreProcess()
    {
        // build the batch payload data
        GVector<GApiEndpoint> apiList = m_endpoints.getEndpoints();
        int apiCount = apiList.size();
        // With no endpoints or no access token there is nothing to send, so the job aborts before
        // any URL, header or body is set.
        if (apiCount == 0 || Helpers.isEmpty(m_accessToken))
        {
            abort();
            return;
        }

        String url = Joiner.join(new StringBuilder(256).append(StaticConfig.HTTPS()), m_baseUrl, "batch");
        _httpConnection.setUrl(url);
        _httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));

        // includeUserAgent works as an out-parameter: buildBody may set it to true, and only then
        // is the X-BrirotoAgent header added below.
        GPrimitive includeUserAgent = CoreFactory.createPrimitive(false);
        String data = m_endpoints.buildBody(includeUserAgent);

        _httpConnection.setRequestMethod(2);
        _httpConnection.setRequestData(data);

        if (includeUserAgent.getBool())
        {
            _httpConnection.setRequestHeader(Helpers.staticString("X-BrirotoAgent"), m_userAgent);
        }
        setAuthorization(m_accessToken);

        // Use the largest initial retry interval of the endpoints, at least 1000 ms
        int maxInitialInterval = 1000;
        for (int ii = 0; ii < apiCount; ++ii)
        {
            GApiEndpoint api = apiList.elementAt(ii);
            int apiInitial = api.getInitialRetryInterval();
            if (apiInitial > maxInitialInterval)
            {
                maxInitialInterval = apiInitial;
            }
        }

        backOff.setInitialIntervalMillis(maxInitialInterval);
        Debug.dumpPackets(data);
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            // Handle data
            String data = _httpConnection.getResponseDataString();
            if (null != data)
            {
                Debug.dumpPackets(data);
                // Overwrites _success with the parse result, so a body that fails to parse is
                // recorded as unsuccessful even when the HTTP status was good.
                _success = m_endpoints.parseResponse(data);
                if (!_success)
                {
                    Debug.log(5, "[http:batch]: failed with parsing error");
                }
            }
        }
    }

    /**
     * Walks the batch's own endpoint vector in place, cancelling and removing each endpoint whose
     * shouldRetry(isRetrying, _failures) is false. Example: for [A, B, C] where B declines, B is
     * removed at ii=1, ii drops to 0 and then steps back to 1, so C is checked next, and length
     * becomes 2.
     */
    public final void pruneEndpoints(boolean isRetrying)
    {
        // Prune any endpoints that should not retry:
        GVector<GApiEndpoint> apis = m_endpoints.getEndpoints();
        for (int ii=0, length=apis.size(); ii<length; ++ii)
        {
            GApiEndpoint ep = apis.elementAt(ii);
            if (!ep.shouldRetry(isRetrying, _failures))
            {
                // cancel the endpoint
                ep.cancel();
                apis.removeElementAt(ii); // this will shift list from removal so adjust
                ii--;
                length--;
            }
        }
        if (apis.size()==0)
        {
            abort(); // no valid requests, so just abort.
        }
    }

    public GBrirotoPrivate m_briroto;
    public BatchRequest m_endpoints;
    public GNetworkManagerPrivate m_networkManager;
    public String m_baseUrl;
    public String m_userAgent;
    public String m_accessToken;
}
