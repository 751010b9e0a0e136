/*
 * Sends the endpoints collected in a BatchQueue to the server's batch path as one JSON request and
 * hands the outcome back to that queue. The constructor copies the token, base URL and user agent
 * from the server post, and onPreProcess builds the URL, headers and body from them, or aborts
 * when there is nothing to send or no token. onProcessResponse lets the queue parse a successful
 * reply, and its result replaces _success. onComplete reports to the network manager, then either
 * completes the batch or prunes endpoints that should not be retried. An empty endpoint list
 * aborts the job.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class HttpBatchJob extends HttpJob
{
    private GBrirotoPrivate _briroto;
    private GNetworkManagerPrivate _networkManager;
    private String _accessToken;
    private String _baseUrl;
    private String _userAgent;
    private boolean _ssl;

    protected BatchQueue _batchQueue;

    public HttpBatchJob(GBrirotoPrivate briroto, BatchQueue batchQueue)
    {
        super();

        _readResponseForFailedCall = true;

        _briroto = briroto;
        _batchQueue = batchQueue;
        // The cast needs the network manager to be a GNetworkManagerPrivate, or construction
        // throws ClassCastException.
        _networkManager = (GNetworkManagerPrivate)_briroto.getNetworkManager();

        // These values are read once here, so later changes on the server post do not reach a job
        // that already exists.
        GServerPost serverPost = _briroto.getServerPost();
        _ssl = true; // the current GServerPost always posts over https
        _userAgent = serverPost.getUserAgent();
        _baseUrl = serverPost.getBaseUrl();
        _accessToken = serverPost.getAccessToken();
    }

    @Override
    public void onPreProcess()
    {
        GVector<GApiEndpoint> endpoints = _batchQueue.getEndpoints();
        int len = endpoints.size();
        // With zero endpoints or an empty token, no request is built at all.
        if (0 == len || Helpers.isEmpty(_accessToken))
        {
            abort();
        }
        else
        {
            StringBuilder sb = new StringBuilder(256);
            sb.append(_ssl ? StaticConfig.HTTPS() : StaticConfig.HTTP());
            sb.append(_baseUrl);
            // "batch" is added straight after the base URL, so the base URL has to end with a path
            // separator already.
            sb.append("batch");
            String url = sb.toString();

            _httpConnection.setUrl(url);
            _httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));

            // set by the queue when the agent header has to be sent
            GPrimitive appendAgent = CoreFactory.createPrimitive(false);
            String body = _batchQueue.getBodyBatch(appendAgent);

            _httpConnection.setRequestMethod(2);
            _httpConnection.setRequestData(body);
            // The flag can only be read after getBodyBatch, since that call is what may set it.
            if (appendAgent.getBool())
            {
                _httpConnection.setRequestHeader(Helpers.staticString("X-BrirotoAgent"), _userAgent);
            }
            setAuthorization(_accessToken);

            Debug.dumpPackets(body);
        }
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            String response = _httpConnection.getResponseDataString();
            // A null body leaves _success as it was.
            if (null != response)
            {
                Debug.dumpPackets(response);

                _success = _batchQueue.parseBatch(response);
                if (!_success)
                {
                    Debug.log(5, "[http:batch]: failed with parsing error");
                }
            }
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // Once the instance is stopped, nothing is reported and the queue is left alone.
        if (_briroto.isStarted())
        {
            boolean success = isSucceeded();
            _networkManager.requestCompleted(success);
            if (!success)
            {
                // false here and true from onRetry tell each endpoint's shouldRetry which path is
                // asking, together with the current failure count.
                handleRetry(false);
            }
            else
            {
                _batchQueue.handleBatchCompletion();
            }
        }
    }

    @Override
    public void onRetry()
    {
        super.onRetry();
        handleRetry(true);
    }

    private void handleRetry(boolean before)
    {
        GVector<GApiEndpoint> endpoints = _batchQueue.getEndpoints();
        int i = 0, len = endpoints.size();

        for (; i<len; ++i)
        {
            GApiEndpoint endpoint = endpoints.elementAt(i);
            if (!endpoint.shouldRetry(before, _failures))
            {
                endpoint.cancel();
                endpoints.removeElementAt(i);
                // Stepping the index and the length back after a removal means the element that
                // shifted into slot i is checked next. For example, with len 3 and index 1
                // removed, i becomes 0 and then 1, and len becomes 2.
                --i;
                --len;
            }
        }

        if (0 == endpoints.size())
        {
            // abort() is called only when every endpoint has been dropped.
            abort();
        }
    }

    @Override
    public void onAbort()
    {
        super.onAbort();

        if (_briroto.isStarted())
        {
            _batchQueue.failBatch(true);
        }
    }
}
