package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonParser;
import com.briroto.android.lib.json.JsonParser;

/**
 * Sends queued API calls one per HTTP request, always the head of the batch queue. After each
 * success it re-adds itself to keep going.
 */
class SerialJob extends HttpJob {
    //= Public interface from HttpJob implemented here =============================================

    @Override
    public void onPreProcess() {
        // Get current batch of outstanding API calls.
        GVector<GApiEndpoint> endpoints = _batchQueue.getEndpoints();
        // An empty queue aborts instead of sending an empty request.
        if (endpoints.size() == 0) {
            abort();
        } else {
            // Create a post message containing a single API call.
            GApiEndpoint apiCall = _batchQueue.getSingleEndpoint();
            _endpointUrl = ApiEndpointBasic.url(_ssl, _baseUrl, apiCall);
            _httpConnection.setUrl(_endpointUrl);
            if (apiCall.userAgent()) {
                _httpConnection.setRequestHeader(Helpers.staticString("X-BrirotoAgent"), _userAgent);
            }

            String bodyStr = apiCall.post();
            // The method is picked from the endpoint's type and the body. Content-Type is set only
            // when there is a body.
            int methodType = pickMethod(apiCall.methodType(), bodyStr);
            if (!Helpers.isEmpty(bodyStr)) {
                _httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));
            }
            _httpConnection.setRequestMethod(methodType);
            // Uses the token captured at construction.
            setAuthorization(_accessToken);
            _httpConnection.setRequestData(bodyStr);

            // Optionally dump requests to log.
            Debug.dumpPackets(bodyStr);
        }
    }

    @Override
    public void onProcessResponse() {
        // Process response only if the call succeeded.
        if (isSucceeded()) {
            // Optionally dump responses to log.
            String responseStr = _httpConnection.getResponseDataString();
            Debug.dumpPackets(responseStr);

            // The response is parsed with the queue head's handler, so the head must not change
            // between sending and this step.
            GApiEndpoint apiCall = _batchQueue.getEndpoints().elementAt(0);
            GJsonParser parser = new JsonParser();
            parser.pushHandler(apiCall.getHandler(parser));
            boolean parsed = parser.parse(responseStr);
            // The stack is cleared so the parser holds no handler after parsing.
            parser.clearStack();
            _success = parsed;

            // If it didn't succeed, we're going to retry.
            if (!parsed) {
                Debug.log(5, "http:batch: failed with parsing error");
            }
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // Once the Briroto instance is stopped, nothing is reported, retried or queued.
        if (_briroto.isStarted()) {
            // Notify network manager http communication either succeeded or failed.
            boolean success = isSucceeded();
            _networkManager.requestCompleted(success);

            if (!success) {
                // Passes false here and true from onRetry; shouldRetry receives this flag.
                handleRetry(false);
            } else {
                // Remove the processed API call.
                if (_batchQueue.handleSingleCompletion(_endpointUrl)) {
                    // Add a new job to keep the processing going.
                    _briroto.getJobQueue().addJob(Helpers.wrapThis(this), true);
                }
            }
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        handleRetry(true);
    }

    @Override
    public void onAbort() {
        super.onAbort();
        if (_briroto.isStarted()) {
            // Aborting fails the whole batch, not just the head call.
            _batchQueue.failBatch(true);
        }
    }

    //= Private methods ============================================================================

    private void handleRetry(boolean before) {
        // A failure occurred. Retry call a finite number of times before giving up and moving on.
        boolean removeCall = true;
        GApiEndpoint endpoint = _batchQueue.getEndpoints().elementAt(0);
        // shouldRetry decides from the before flag and the failure count.
        if (endpoint.shouldRetry(before, _failures)) {
            removeCall = false;
        } else {
            // A dropped call is cancelled before it leaves the queue.
            endpoint.cancel();
        }

        // Remove this call if it is not going to be retried.
        if (removeCall) {
            _batchQueue.getEndpoints().removeElementAt(0);
        }

        // If there are no more calls, then exit.
        if (_batchQueue.getEndpoints().size() == 0) {
            // Abort once no calls remain.
            abort();
        }
    }

    //= Construction ===============================================================================

    public SerialJob(GBrirotoPrivate briroto, BatchQueue batchQueue) {
        _readResponseForFailedCall = true;
        _briroto        = briroto;
        _batchQueue     = batchQueue;
        _networkManager = (GNetworkManagerPrivate)_briroto.getNetworkManager();
        // Get the connection details from the server post.
        GServerPost serverPost  = _briroto.getServerPost();
        _ssl                    = true; // the current GServerPost always posts over https
        _userAgent              = serverPost.getUserAgent();
        _baseUrl                = serverPost.getBaseUrl();
        _accessToken            = serverPost.getAccessToken();
    }

    //= Private attributes =========================================================================

    protected String            _baseUrl;

    private GBrirotoPrivate     _briroto;               // Base object
    private String              _accessToken;           // Current accessToken.
    protected BatchQueue         _batchQueue;           // Batch this job is updating.
    private String              _userAgent;             // User agent to send.
    private boolean             _ssl;                   // Whether this request is SSL or not.
    private GNetworkManagerPrivate _networkManager;     // Network manager.
    private String              _endpointUrl;           // Cached for when we flush its batched data.
}
