package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandler;
import com.briroto.android.lib.json.GJsonParser;
import com.briroto.android.lib.json.JsonParser;

import java.util.Enumeration;

/**
 * Sends a group of endpoints as one batch request, or one at a time, and routes results, retries,
 * rate limiting and session failures to the listener.
 */
class BatchQueue
    implements GCommon
{
    public BatchQueue(GBrirotoPrivate briroto, GBatchListener batchListener, GVector<GApiEndpoint> endpoints)
    {
        _briroto = briroto;
        _batchListener = batchListener;
        _endpoints = endpoints;

        _endpointUrls = new GVector<String>();
        _parsed = new GVector<GApiEndpoint>();
        _time = 0;

        GServerPost serverPost = _briroto.getServerPost();
        // The token is captured when the batch is built, so an oauth failure reports the session
        // that sent it. AvatarUploader.sessionFailed compares it with the current one.
        _accessToken = serverPost.getAccessToken();
    }

    public GVector<GApiEndpoint> getEndpoints()
    {
        return _endpoints;
    }

    public void setEndpoints(GVector<GApiEndpoint> endpoints)
    {
        _endpoints = endpoints;
    }

    public GApiEndpoint getSingleEndpoint()
    {
        return _endpoints.elementAt(0);
    }

    public String getBodyBatch(GPrimitive userAgentNeeded)
    {
        // Create a batch body encompassing all requests.
        int endpointsCount = _endpoints.size();
        boolean userAgent = false;
        // The capacity assumes about 1 KB per endpoint; the builder grows past it if needed.
        StringBuilder body = new StringBuilder(endpointsCount * 1024);
        body.append('[');

        // Go through each endpoint and append its formatted URL and posted content (if any)
        for (int endpointIndex = 0; endpointIndex < endpointsCount; endpointIndex++) {
            // Get at the endpoint object.
            GApiEndpoint apiEndpoint = _endpoints.elementAt(endpointIndex);

            // Build the endpoint's URL.
            String apiUrl = ApiEndpointBasic.url(true, null, apiEndpoint);

            // If there IS posted content, include the body
            // parameter, otherwise leave it out.
            String apiBody = apiEndpoint.post();
            boolean hasBody = !Helpers.isEmpty(apiBody);
            int apiMethodType = HttpJob.pickMethod(apiEndpoint.methodType(), hasBody);

            // Append data for a single endpoint to HTTP request array
            // in batch request string.
            body.append("{\"method\":\"");
            body.append(HttpJob.httpMethodEnumToString(apiMethodType));
            body.append("\",\"url\":\"");
            body.append(apiUrl);
            body.append('\"');

            if (hasBody) {
                body.append(",\"body\":");
                body.append(apiBody);
            }
            body.append('}');

            // We have to place proper commas to delimit individual endpoint objects
            if (endpointIndex < (endpointsCount - 1)) {
                body.append(',');
            }

            // We need to keep track of the sent endpoint url for debugging and log messages
            _endpointUrls.addElement(apiUrl);

            // User agent is an OR of all the endpoints in the array.
            // Once true it will always be true.
            userAgent = userAgent || apiEndpoint.userAgent();
        }

        body.append(']');

        // Also include the value that was passed in.
        userAgent |= userAgentNeeded.getBool();

        // Report the needed User Agent value out.
        userAgentNeeded.set(userAgent);

        // Compose and return the body
        return body.toString();
    }

    public boolean parseBatch(String responseStr)
    {
        GJsonParser parser = new JsonParser();
        BatchJobHandler batchHandler = new BatchJobHandler(_endpoints, _parsed, parser);
        parser.pushHandler(batchHandler);
        // The handler moves each answered endpoint from _endpoints to _parsed as it parses.
        boolean parsed = parser.parse(responseStr);
        parser.clearStack();

        // Copy collected data to enclosing class member variables to allow use outside local scope.
        _result = batchHandler._result;
        _error = batchHandler._error;
        _errorDetail = batchHandler._errorDetail;
        _time = batchHandler._time;
        _fileLogTag = batchHandler._fileLogTag;
        _debugLogTag = batchHandler._debugLogTag;

        return parsed;
    }

    public void handleBatchCompletion()
    {
        setServerTime(_time);

        if (Helpers.isEmpty(_result) || !_result.equals("ok")) {
            // No result or not "ok"--something went wrong at the batch level.
            Debug.log(4, "http://batch: failed with error: " + Helpers.safeStr(_error) +
                " details: " + Helpers.safeStr(_errorDetail));
            if (!Helpers.isEmpty(_error)) {
                if (_error.equals("rate_limited")) {
                    // Remember that we were rate limited.
                    _briroto.getServerPost().rememberEvents(33554432);
                    // Since we were rate limited, empty 'endpoints' so that we don't result in
                    // switching to single-endpoint mode.
                    _endpoints.removeAllElements();
                }
                // Inform the listener of the failure
                _batchListener.batchFailed(Helpers.wrapThis(this));

                // For oauth_token, batchFailed is reported first, then sessionFailed with the
                // token captured at construction.
                if (_error.equals("oauth_token")) {
                    // In the event of oauth problems, notify the listener
                    // of the problem with our session.
                    _batchListener.sessionFailed(_accessToken);
                }
            }
        } else {
            // Batch-level result is "ok".
            // Clear the 'endpoints' vector and refill it with the parsed
            // endpoints that need to be retried.
            _endpoints.removeAllElements();

            int endpointsCount = _parsed.size();
            for(int i = 0; i < endpointsCount; i++) {
                GApiEndpoint endpoint = _parsed.elementAt(i);
                String endpointUrl = _endpointUrls.elementAt(i);
                String result = endpoint.getResult();

                // Re-insert the endpoint in the 'endpoints' vector if the status is "retry".
                // Rate-limited endpoints are not re-inserted.
                if (!result.equals("ok")) {
                    if (result.equals("retry")) {
                        _endpoints.addElement(endpoint);
                        Debug.log(3, endpointUrl + " needs to be retried");
                        // Go on to the next endpoint.
                        continue;
                    } else if (result.equals("rate_limited")) {
                        // Remember the rate limiting and do not reinsert the item into 'endpoints'
                        _briroto.getServerPost().rememberEvents(33554432);
                        // Go on to the next endpoint.
                        Debug.log(3, endpointUrl + " was rate limited");
                        continue;
                    }
                }
                // In the remaining cases let the endpoint process its response.
                boolean endpointSuccess = endpoint.process();
                if (endpointSuccess) {
                    Debug.log(3, endpointUrl + " succeeded");
                } else {
                    Debug.log(4, endpointUrl + " failed with error: " + endpoint.getError() +
                            " details: " + endpoint.getErrorDetail());
                }
            }
            // Update current log levels, if the batch responded with logging information
            GConfigPrivate config = (GConfigPrivate)_briroto.getConfig();
            if (null != _fileLogTag) {
                config.setFileLevel(_fileLogTag);
            }
            if (null != _debugLogTag) {
                config.setDebugLevel(_debugLogTag);
            }

            // Communicate success to the listener.
            _batchListener.batchCompleted(Helpers.wrapThis(this));
        }
    }

    public void failBatch(boolean clearEndpoints)
    {
        if (clearEndpoints) {
            // Cancel every endpoint.
            Enumeration<GApiEndpoint> iter = _endpoints.elements();
            while (iter.hasMoreElements()) {
                GApiEndpoint endpoint = iter.nextElement();
                endpoint.cancel();
            }
        }
        _batchListener.batchFailed(Helpers.wrapThis(this));
    }

    /**
     * Handles endpoint 0 in single-endpoint mode. It returns true while another endpoint remains
     * to be sent.
     */
    public boolean handleSingleCompletion(String endpointUrl)
    {
        boolean more = true;
        GApiEndpoint endpoint = _endpoints.elementAt(0);
        long serverTime = endpoint.getTime();
        setServerTime(serverTime);
        String result = endpoint.getResult();
        if (!result.equals("ok")) {
            // Retrieve the error code and act accordingly.
            String error = endpoint.getError();
            // On an oauth failure the endpoint stays at index 0 and is not processed.
            if ("oauth_token".equals(error)) {
                _batchListener.batchFailed(Helpers.wrapThis(this));
                _batchListener.sessionFailed(_accessToken);
                more = false;
            } else if ("rate_limited".equals(error)) {
                // When rate limited, processing stops without notifying the listener or removing
                // the endpoint.
                _briroto.getServerPost().rememberEvents(33554432);
                more = false;
            }
        }

        if (more) {
            // Let the endpoint process its response.
            boolean processed = endpoint.process();
            if (processed) {
                Debug.log(3, endpointUrl + " succeeded");
            } else {
                Debug.log(4, endpointUrl + " failed with error: " + endpoint.getError() +
                    " details: " + endpoint.getErrorDetail());
            }
            // Stop if the platform is no longer started.
            if (!_briroto.isStarted()) {
                // If the platform stopped during process(), the endpoint is kept and nothing more
                // is reported.
                more = false;
            } else {
                // Remove the endpoint we've just completed and return any more endpoints there may be.
                _endpoints.removeElementAt(0);
                if (_endpoints.size() == 0) {
                    _batchListener.batchCompleted(Helpers.wrapThis(this));
                    more = false;
                }
            }
        }

        return more;
    }

    private void setServerTime(long time)
    {
        // A time of 0 means the response carried none. The network manager is told only the first
        // time the bias gets set.
        if (0 != time) {
            GCorrectedTime correctedTime = _briroto.getCorrectedTime();
            boolean wasBiasSet = correctedTime.isBiasSet();
            correctedTime.setServerTime(time);
            if (!wasBiasSet) {
                // First time that the corrected time has gotten set,
                // inform the NetworkManager.
                _briroto.getNetworkManager().eventsOccurred(_briroto, 5, 128, null);
            }
        }
    }

    // Server time from the batch response.
    private long _time;
    // Result code from the server.
    private String _result;
    // Error code from the server: if present, server error has occurred.
    private String _error;
    // Error detail provided by server: might or might not aid in troubleshooting.
    private String _errorDetail;
    // Log levels from the server
    public String _fileLogTag;
    public String _debugLogTag;
    // We need to keep track of the individual endpoint urls for debugging purposes.
    private GVector<String> _endpointUrls;
    // The endpoints of this batch.
    private GVector<GApiEndpoint> _endpoints;
    // The _parsed array will contain the endpoints deserialized and providing
    // individual responses to the user of the batch request.
    private GVector<GApiEndpoint> _parsed;
    private GBatchListener _batchListener;
    private GBrirotoPrivate _briroto;
    private GJsonHandler _handler;
    private String _accessToken;
}
