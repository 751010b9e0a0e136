package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonParser;

/**
 * Sends queued endpoints one at a time. Each run sends the head endpoint, and on success the job
 * re-queues itself while handleEndpoint returns true.
 */
public class BatchJob
    extends HttpJob
{
    public GBrirotoPrivate m_briroto;
    public GNetworkManagerPrivate m_networkManager;
    public BatchRequest m_endpointQueue;
    public String m_lastUrl;

    // Request Settings variables
    public String m_userAgent;
    public String m_baseUrl;
    public String m_accessToken;

    /**
     * User agent, base URL and access token are captured once here, so later changes on the server
     * post do not reach this job.
     */
    public BatchJob(GBrirotoPrivate briroto, BatchRequest endpointQueue)
    {
        _readResponseForFailedCall = true;
        m_briroto = briroto;
        m_endpointQueue = endpointQueue;
        m_networkManager = (GNetworkManagerPrivate)m_briroto.getNetworkManager();

        GServerPost sp = m_briroto.getServerPost();
        m_userAgent = sp.getUserAgent();
        m_baseUrl = sp.getBaseUrl();
        m_accessToken = sp.getAccessToken();
    }

    /**
     * The head endpoint is cancelled and removed only when it declines a retry at this failure
     * count; otherwise it stays at the head. The job aborts once the queue is empty.
     */
    public final void handleFailure(boolean throughTimeout)
    {
        GApiEndpoint endpoint = m_endpointQueue.getEndpoints().elementAt(0);
        if (!endpoint.shouldRetry(throughTimeout, _failures))
        {
            // Move on to next request if we're not retrying this one
            endpoint.cancel();
            m_endpointQueue.getEndpoints().removeElementAt(0);
        }
        // If there are no endpoints left, quit here.
        if (m_endpointQueue.getEndpoints().size() == 0)
        {
            abort();
        }
    }

    @Override
    public void onPreProcess()
    {
        // Abort if no endpoints present
        if (m_endpointQueue.getEndpoints().size() == 0)
        {
            abort();
            return;
        }

        // Get first endpoint in the queue
        GApiEndpoint endpoint = m_endpointQueue.getFirstEndpoint();

        // Build url for first endpoint
        m_lastUrl = BaseApiRequest.buildUrl(m_baseUrl, endpoint);
        // m_lastUrl is kept so onComplete can pass it to handleEndpoint.
        _httpConnection.setUrl(m_lastUrl);

        // Set headers
        if (endpoint.userAgent())
        {
            _httpConnection.setRequestHeader(Helpers.staticString("X-BrirotoAgent"), m_userAgent);
        }

        // Set POST message if specified
        String postMessage = endpoint.post();
        int method = pickMethod(endpoint.methodType(), postMessage);
        if (!Helpers.isEmpty(postMessage))
        {
            _httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));
        }

        // Set default method
        _httpConnection.setRequestMethod(method);

        // Build authorization after setting the request method.
        setAuthorization(m_accessToken);

        // Set request data.
        _httpConnection.setRequestData(postMessage);

        // Pass through retry intervals
        backOff.setInitialIntervalMillis(endpoint.getInitialRetryInterval());

        // Dump packet
        Debug.dumpPackets(postMessage);
    }

    @Override
    public void onComplete()
    {
        // Call base implementation
        super.onComplete();

        // If briroto is not started, we should just stop
        if (!m_briroto.isStarted())
        {
            return;
        }

        // Notify network manager about request completion and check for success
        boolean succeeded = isSucceeded();
        // Reported to the network manager for both outcomes, before any failure handling.
        m_networkManager.requestCompleted(succeeded);
        if (!succeeded)
        {
            handleFailure(false);
            return;
        }

        // Handle response data
        if (m_endpointQueue.handleEndpoint(m_lastUrl))
        {
            m_briroto.getJobQueue().addJob(Helpers.wrapThis(this), true);
        }
    }

    @Override
    public void onProcessResponse()
    {
        // If request succeeded, process result
        if (isSucceeded())
        {
            String responseData = _httpConnection.getResponseDataString();
            Debug.dumpPackets(responseData);

            // Let the first entry in the queue process the response
            GApiEndpoint endpoint = m_endpointQueue.getEndpoints().elementAt(0);

            // Parse the JSON response with the endpoint's handler
            JsonParser parser = new JsonParser();
            parser.pushHandler(endpoint.getHandler(parser));

            boolean result = parser.parse(responseData);
            parser.clearStack();

            _success = result;
            if (!result)
            {
                Debug.log(5, "http:batch: failed with parsing error");
            }
        }
    }

    @Override
    public void onAbort()
    {
        // Do base implementation
        super.onAbort();

        // If briroto is not started, we should just stop
        if (!m_briroto.isStarted())
        {
            // After the briroto stops, queued endpoints are left without abortAll.
            return;
        }

        // Abort all endpoints in the queue
        m_endpointQueue.abortAll(true);
    }

    @Override
    public void onRetry()
    {
        // Do base implementation
        super.onRetry();

        // Retries count as timeout failures (true); failures seen in onComplete pass false.
        handleFailure(true);
    }
}
