package com.briroto.android.lib;

import com.briroto.android.api.GApiStatusListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/**
 * HTTP job of two kinds. The first is a test command whose url, method, headers, body and
 * criterion come from a payload primitive. The second is an API status check whose outcome goes
 * back to its ApiStatusChecker owner.
 */
public final class ServerRequestJob extends HttpJob
{
    public GCommon owner;              // Owner of request
    public final int kind;             // Kind of request
    public Object result;              // Explicit result
    public GCommon payload;             // Request parameters

    // Kinds of requests
    public static final int API_STATUS_REQUEST  = 0;
    public static final int TEST_EXECUTE        = 1;

    /**
     * Construct class and set the type as specified
     * @param unit   The job type
     */
    public ServerRequestJob(int unit)
    {
        super();
        kind = unit;
    }

    @Override
    public boolean checkResponse(int code, int type)
    {
        switch (kind) {
        // Test requests accept any response code here; success is judged later against the
        // criterion.
        case TEST_EXECUTE:
            return true;
        default:
            // Evaluate code in the usual fashion
            return super.checkResponse(code, type);
        }
    }

    @Override
    public void onAbort()
    {
        switch (this.kind)
        {
        case TEST_EXECUTE:
        default:
            super.onAbort();
            break;

        // Besides aborting, the status request reports failure to the listener, which otherwise
        // would receive no result.
        case API_STATUS_REQUEST:
            super.onAbort();
            ApiStatusChecker.notifyComplete((ApiStatusChecker)owner, false, (GApiStatusListener) payload);
            break;
        }
    }

    @Override
    public final void onPreProcess()
    {
        switch (this.kind)
        {
        case TEST_EXECUTE:
        default:
        {
            GPrimitive command = (GPrimitive)payload;
            _httpConnection.setUrl(command.getString(Helpers.staticString("url")));

            // Set request method
            GPrimitive method = command.get(Helpers.staticString("method"));
            // Method and headers are optional; headers are applied only when that primitive has
            // type 2.
            if (null != method)
            {
                _httpConnection.setRequestMethod((int)method.getLong());
            }

            // Add headers
            GPrimitive headers = command.get(Helpers.staticString("headers"));
            if ((null != headers) &&
                (2 == headers.type()))
            {
                Enumeration<String> keys = headers.getKeys();
                while (keys.hasMoreElements())
                {
                    String key   = keys.nextElement();
                    String value = headers.getString(key);
                    _httpConnection.setRequestHeader(key, value);
                }
            }

            // Add body
            GPrimitive body = command.get(Helpers.staticString("body"));
            if (null != body)
            {
                String data = null;
                // Types 1 and 2 are sent as JSON text and type 32 as its string value. Any other
                // type, or an empty result, sends no body.
                switch (body.type())
                {
                case 1:
                case 2:
                    {
                        data = JsonSerializer.toString(body);
                        break;
                    }
                case 32:
                    {
                        data = body.getString();
                        break;
                    }
                default:
                    {
                        break;
                    }
                }
                if (!Helpers.isEmpty(data))
                {
                    _httpConnection.setRequestData(data);
                }
            }

            // Dump packet if configured
            if (Debug.getLevel() <= 2)
            {
                Debug.dumpPackets(JsonSerializer.toString(command));
            }

            break;
        }
        case API_STATUS_REQUEST:
        {
            StringBuilder sb = new StringBuilder(256);
            sb.append(StaticConfig.HTTPS());
            sb.append(ApiStatusChecker.getBaseUrl((ApiStatusChecker)owner));
            sb.append(StaticConfig.BASE_URL_SUFFIX());
            sb.append(StaticConfig.API_STATUS_URL_PATH());
            _httpConnection.setUrl(sb.toString());

            break;
        }
        }
    }

    @Override
    public final void onProcessResponse()
    {
        switch (this.kind)
        {
        case TEST_EXECUTE:
        default:
        {
            // For all other cases we basically just check that we got a parsable response
            GPrimitive report = new Primitive(2);
            this.result = report;
            _success = true;

            // Get the original request data unit
            GPrimitive command = (GPrimitive)payload;

            // Prepare the returned data
            report.put(Helpers.staticString("request"), command);
            report.put(Helpers.staticString("code"), _responseCode);

            // Evaluate against criterion
            int criterion = (int)(command.getLong(Helpers.staticString("criterion")));
            // Criterion bit 1 accepts any positive code. Bit 2 accepts only 200 to 299 and is
            // checked only when bit 1 is clear. With neither bit set, the code is not checked.
            // Example: criterion 2 with code 404 fails with reason invalid_code.
            if (0 != (criterion & 1))
            {
                _success = (_responseCode > 0);
            }
            else if (0 != (criterion & 2))
            {
                _success = ((_responseCode >= 200) && (_responseCode < 300));
            }
            if (!_success)
            {
                // Handle invalid response code
                report.put(Helpers.staticString("reason"), Helpers.staticString("invalid_code"));
                break;
            }

            // Special handling for body
            if (0 != (criterion & 0x20))
            {
                // With bit 0x20 set, the body must be present and parse as JSON. The
                // parsed value is stored under "body"; otherwise the reason is invalid_body.
                _success = false;
                String response = _httpConnection.getResponseDataString();
                if (response != null) {
                    GPrimitive body = JsonSerializer.toPrimitive(response);
                    if (null != body)
                    {
                        _success = true;
                        report.put(Helpers.staticString("body"), body);
                    }
                }
            }
            else if (0 != (criterion & 0x10))
            {
                _success = false;
                String body = _httpConnection.getResponseDataString();
                if (null != body)
                {
                    _success = true;
                    report.put(Helpers.staticString("body"), body);
                }
            }
            if (!_success)
            {
                // Handle invalid body data
                report.put(Helpers.staticString("reason"), Helpers.staticString("invalid_body"));
                break;
            }

            // Dump back response data if configured
            if (Debug.getLevel() <= 2)
            {
                Debug.dumpPackets(JsonSerializer.toString(report));
            }

            break;
        }
        case API_STATUS_REQUEST:
        {
            // Check if the result is okay
            if (isSucceeded()) {
                String data = _httpConnection.getResponseDataString();

                GPrimitive robj = JsonSerializer.toPrimitive(data);
                if (robj != null) {
                    // result takes the top-level "result" string. When that is "ok" and a
                    // "response" object exists, it is replaced by response.status. Example:
                    // {"result":"ok","response":{"status":"ok"}} ends as "ok".
                    String res = robj.getString(Helpers.staticString("result"));
                    this.result = res;
                    if (!Helpers.isEmpty(res) && res.equals("ok")) {
                        GPrimitive response = robj.get(Helpers.staticString("response"));
                        if (response != null) {
                            String status = response.getString(Helpers.staticString("status"));
                            this.result = status;
                        }
                    }
                }

                // An empty result becomes "failure", which onComplete treats as false.
                if (Helpers.isEmpty((String)result)) {
                    // If result is empty, assume failure
                    this.result = Helpers.staticString("failure");
                }
            }

            break;
        }
        }
    }

    @Override
    public final void onComplete()
    {
        switch (this.kind)
        {
        case TEST_EXECUTE:
        default:
        {
            super.onComplete();

            // Access the briroto
            GBriroto briroto = (GBrirotoPrivate)owner;
            if (briroto.isStarted())
            {
                if (!_success)
                {
                    // Check if we should retry the test
                    GPrimitive request = (GPrimitive)payload;
                    int retry = (int)(request.getLong(Helpers.staticString("retries")));
                    // A retries value of -1 means no limit. Otherwise the job keeps waiting while
                    // _failures is at most retries. Example: with retries 2, failure is reported
                    // once _failures reaches 3.
                    if ((-1 == retry) || (retry >= _failures))
                    {
                        // Still retrying, nothing to report yet
                        return;
                    }
                    // Out of retries, stop and report failure
                    abort();
                }

                // Let any listeners know about the test results
                Primitive data = (Primitive)result;
                data.put(Helpers.staticString("success"), _success);
                briroto.getNetworkManager().eventsOccurred(briroto, 5, 256, data);
            }

            break;
        }

        case API_STATUS_REQUEST:
        {
            GApiStatusListener listener = (GApiStatusListener) payload;
            ApiStatusChecker apiStatusChecker = (ApiStatusChecker)owner;
            // Parent handles the request bit
            super.onComplete();

            boolean result = false;
            if (isSucceeded()) {
                // Success requires the final status string to equal "ok".
                result = ((String)this.result).equals("ok");
            } else {
                // Failure is reported only after more than four attempts; earlier failures return
                // with nothing reported.
                if (this._failures > 4) {
                    abort();
                    // We've reached the maximum amount of tries for this request. Return a failure.
                    ApiStatusChecker.notifyComplete(apiStatusChecker, false, listener);
                }
                return;
            }

            ApiStatusChecker.notifyComplete(apiStatusChecker, result, listener);

            break;
        }
        }
    }
}
