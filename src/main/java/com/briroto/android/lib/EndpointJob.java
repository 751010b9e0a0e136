package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonParser;
import com.briroto.android.lib.json.JsonParser;

/**
 * Runs one API endpoint: builds its URL, sends its body, parses the JSON reply with the endpoint's
 * handler, then asks the endpoint to process it.
 */
class EndpointJob extends HttpJob
{
    public EndpointJob(boolean doSSL, String hostOverride, GApiEndpoint endpoint)
    {
        _ssl = doSSL;
        _baseUrl = hostOverride;
        _endpoint = endpoint;
    }

    @Override
    public void onPreProcess()
    {
        //  set up a url for this endpoint
        _endpointUrl = ApiEndpointBasic.url(_ssl, _baseUrl, _endpoint);
        _httpConnection.setUrl(_endpointUrl);

        //  check if this is a post
        String bodyStr = _endpoint.post();
        // The endpoint's method type and the body together decide the method.
        int methodType = pickMethod(_endpoint.methodType(), bodyStr);
        // The JSON content type is sent only when there is a body.
        if (!Helpers.isEmpty(bodyStr))
        {
            _httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));
        }

        //  set up a request method and data
        _httpConnection.setRequestMethod(methodType);
        _httpConnection.setRequestData(bodyStr);
        Debug.dumpPackets(bodyStr);
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            //  got response data, do something with it...
            String responseStr = _httpConnection.getResponseDataString();
            Debug.dumpPackets(responseStr);

            GJsonParser parser = new JsonParser();
            parser.pushHandler(_endpoint.getHandler(parser));
            boolean success = parser.parse(responseStr);
            // The parser stack is cleared whatever the parse result.
            parser.clearStack();
            // A 200 reply that fails to parse is recorded as unsuccessful here.
            _success = success;
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        //  on failure, let the endpoint decide whether to keep retrying
        boolean success = isSucceeded();
        if (!success)
        {
            // A failure at completion passes willRetry false, while onRetry passes true; the
            // endpoint decides in both cases.
            handleRetry(false);
        }
        else
        {
            // The result of process() is only logged and does not change the job's outcome.
            if (_endpoint.process())
            {
                Debug.log(3, _endpointUrl + " succeeded");
            }
            else
            {
                Debug.log(4, _endpointUrl + " failed with error: " + _endpoint.getError() + " details: " + _endpoint.getErrorDetail());
            }
        }
    }

    @Override
    public void onRetry()
    {
        super.onRetry();

        //  let the endpoint decide whether to retry
        handleRetry(true);
    }

    private void handleRetry(boolean willRetry)
    {
        if (!_endpoint.shouldRetry(willRetry, _failures))
        {
            //  no retry wanted: cancel the endpoint and abort the job
            _endpoint.cancel();
            // Cancel runs before abort, so the endpoint is told before the job ends.
            abort();
        }
    }

    private boolean _ssl;
    private String _baseUrl;
    private GApiEndpoint _endpoint;
    private String _endpointUrl;
}
