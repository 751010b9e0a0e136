package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonParser;

/**
 * ApiEndpointJob
 * <br><br>
 * HTTP job that sends a GApiEndpoint request and hands the response back to it.
 */
public class ApiEndpointJob extends HttpJob
{
    /**
     * Creates a new ApiEndpointJob for the specified endpoint.
     *
     * @param name Name for the job.
     * @param endpoint GApiEndpoint for which to send and receive responses.
     */
    public ApiEndpointJob(String name, GApiEndpoint endpoint)
    {
        // Store off arguments
        _name = name;
        _endpoint = endpoint;
    }

    @Override
    public void onPreProcess()
    {
        // Store off URL
        _requestUrl = BaseApiRequest.buildUrl(_name, _endpoint);
        // The URL is kept in _requestUrl so the completion log lines can name it.
        _httpConnection.setUrl(_requestUrl);

        // Grab POST data
        String postData = _endpoint.post();

        // Pick right method
        int method = HttpJob.pickMethod(_endpoint.methodType(), postData);
        // The JSON content type is set only when there is a body. The method comes from both
        // methodType and the body.
        if (!Helpers.isEmpty(postData))
        {
            // Mark body as JSON
            _httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));
        }

        // Update method and post data
        _httpConnection.setRequestMethod(method);
        _httpConnection.setRequestData(postData);
        Debug.dumpPackets(postData);
    }

    @Override
    public void onProcessResponse()
    {
        // First and foremost require HTTP success
        if (!isSucceeded())
        {
            // A failed HTTP request is not parsed, and onComplete handles the retry decision.
            return;
        }

        // Grab response and dump it
        String response = _httpConnection.getResponseDataString();
        Debug.dumpPackets(response);

        // Create and prep parser
        JsonParser parser = new JsonParser();
        parser.pushHandler(_endpoint.getHandler(parser));

        // Parse response and cleanup stack
        _success = parser.parse(response);
        // Clearing the stack after parsing leaves no handler pushed on the parser.
        parser.clearStack();
    }

    @Override
    public void onComplete()
    {
        // First call super
        super.onComplete();

        // If HTTP failed then notify endpoint as well
        if (!isSucceeded())
        {
            // Let the endpoint decide whether to keep retrying
            retryOrAbort(false);
            // process is never called for an HTTP failure.
            return;
        }

        // If client process succeeds notify success
        if (_endpoint.process())
        {
            // The process result only selects which line is logged.
            Debug.log(3, _requestUrl + " succeeded");
            return;
        }

        // Finalize error and warning state
        Debug.log(4, _requestUrl + " failed with error: " + _endpoint.getError() + " details: " + _endpoint.getErrorDetail());
    }

    @Override
    public void onRetry()
    {
        // Call super
        super.onRetry();

        // Check if we should retry
        retryOrAbort(true);
    }


    /**
     * The endpoint decides from the retries count. If it declines, it is cancelled and the job
     * aborted. If it agrees, nothing happens here. The retry flag is false from onComplete and
     * true from onRetry.
     */
    public final void retryOrAbort(boolean retry)
    {
        // If endpoint says stop, do that
        if (!_endpoint.shouldRetry(retry, _failures))
        {
            // Cancel and abandon
            _endpoint.cancel();
            abort();
        }
    }


    public String _name;
    public GApiEndpoint _endpoint;
    public String _requestUrl;
}
