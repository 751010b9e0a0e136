package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandler;
import com.briroto.android.lib.json.JsonParser;

import java.util.Enumeration;

/**
 * Batch request support class.
 */
public class BatchRequest implements GCommon {

    public GBrirotoPrivate briroto;
    public ItemSink callback;
    public GVector<GApiEndpoint> endpoints;
    public GVector<String> requestUrls;
    public GVector<GApiEndpoint> responses;
    public String result;
    public String error;
    public String errorDetail;
    public long time;
    public String fileLevel;
    public String debugLevel;
    public String accessToken;
    public GJsonHandler jsonHandler;

    public BatchRequest(
            GBrirotoPrivate briroto,
            ItemSink callback,
            GVector<GApiEndpoint> endpoints ) {
        this.briroto = briroto;
        this.callback = callback;
        this.endpoints = endpoints;
        this.requestUrls = new GVector<String>();
        this.responses = new GVector<GApiEndpoint>();
        this.time = 0L;

        // Remember the access token this request is made with
        this.accessToken = this.briroto.getServerPost().getAccessToken();
    }

    public void setEndpoints(GVector<GApiEndpoint> endpoints) {
        this.endpoints = endpoints;
    }

    /**
     * With restartPost true, every pending endpoint is cancelled first. In both cases the request
     * is handed back to the callback.
     */
    public void abortAll(boolean restartPost) {
        // Optionally cancel every pending endpoint
        if(restartPost == true) {
            Enumeration<GApiEndpoint> e = this.endpoints.elements();
            while(e.hasMoreElements()) {
                GApiEndpoint endpoint = e.nextElement();
                endpoint.cancel();
            }
        }

        // Hand this request back to the callback
        this.callback.addItem(Helpers.wrapThis(this));
    }

    /**
     * Works only on the head endpoint, so endpoints must be non-empty. Returns true while more
     * endpoints remain, and false when processing should stop.
     */
    public boolean handleEndpoint(String msgHeader) {
        // Process the first pending endpoint
        GApiEndpoint endpoint = this.endpoints.elementAt(0);
        syncTime(endpoint.getTime());

        // See if the server returned anything except "ok" status
        String result = endpoint.getResult();
        if(!result.equals("ok")) {
            String error = endpoint.getError();
            // On oauth_token the request is handed back, and the token captured at construction is
            // reported, not whatever token is current now.
            if("oauth_token".equals(error)) {
                this.callback.addItem(Helpers.wrapThis(this));

                // Report the token this request was made with
                this.callback.removeItemById(this.accessToken);
                return false;
            }
            else if("rate_limited".equals(error)) {
                GServerPost server = briroto.getServerPost();
                server.rememberEvents(134217728);
                return false;
            }
        }

        // Try to process the response
        if(endpoint.process()) {
            Debug.log(3, msgHeader + " succeeded");
        }
        else {
            Debug.log(4, msgHeader + " failed with error: " + endpoint.getError() + " details: " + endpoint.getErrorDetail());
        }

        // Stop if the instance is no longer started
        if(!this.briroto.isStarted()) {
            // Do not continue
            return false;
        }

        // Done with this endpoint
        this.endpoints.removeElementAt(0);

        // If all endpoints have finished remove ourselves and exit, otherwise
        // continue processing next endpoint
        if(this.endpoints.size() == 0) {
            // The request leaves the callback only once every endpoint has been handled.
            this.callback.removeItem(Helpers.wrapThis(this));
            return false;
        }

        // Process next endpoint
        return true;
    }

    public boolean parseResponse(String body) {
        boolean result;
        JsonParser parser = new JsonParser();

        // Create parser and parse response string
        ApiResponseHandler handler = new ApiResponseHandler(this.endpoints, this.responses, parser);
        parser.pushHandler(handler);
        result = parser.parse(body);
        // The stack is cleared whatever the parse result, and the fields below are copied even
        // when parsing failed.
        parser.clearStack();

        // Store off relevant parts of response
        this.result = handler.result;
        this.error = handler.error;
        this.errorDetail = handler.errorDetail;
        this.time = handler.time;
        this.fileLevel = handler.logFile;
        this.debugLevel = handler.logDebug;

        // Test if parser succeeded
        return result;
    }

    /**
     * A time of 0 means none was received and changes nothing. The network manager is notified
     * only when the bias goes from unset to set.
     */
    public final void syncTime(long time) {
        // If time is set, synchronize its value on corrected clock
        if(0 != time) {
            GCorrectedTime ourTime = this.briroto.getCorrectedTime();
            boolean timeWasSet = ourTime.isBiasSet();
            ourTime.setServerTime(time);

            // Notify the network manager the first time the clock gets synchronized
            if(!timeWasSet) {
                this.briroto.getNetworkManager().eventsOccurred(this.briroto, 5, 512, null);
            }
        }
    }

    public GVector<GApiEndpoint> getEndpoints() {
        return this.endpoints;
    }

    /**
     * Callers must ensure endpoints is non-empty.
     */
    public GApiEndpoint getFirstEndpoint() {
        return this.endpoints.elementAt(0);
    }

    /**
     * On "ok", endpoints is rebuilt to hold only responses that need another attempt. responses
     * and requestUrls are read by the same index, so requestUrls must be in request order.
     */
    public void processResults() {
        // Always try to sync time
        syncTime(this.time);

        // Test if request/response succeeded
        if(!Helpers.isEmpty(this.result) && this.result.equals("ok")) {
            // Batch succeeded; endpoints that need a retry are collected again
            this.endpoints.removeAllElements();

            // Now process all of our endpoints
            int count = this.responses.size();
            // If the instance stops mid-loop, the remaining responses are neither processed nor
            // re-queued.
            for(int i=0; i<count; ++i) {
                // Stop if the instance is no longer started
                if(!this.briroto.isStarted()) {
                    break;
                }

                // Retrieve response and its status
                GApiEndpoint response = this.responses.elementAt(i);
                String url = this.requestUrls.elementAt(i);
                String result = response.getResult();
                long code = response.getCode();
                if(result.equals("ok")) {
                    // Push the raw data into the appropriate object
                    if(response.process()) {
                        Debug.log(3, url + " succeeded");
                    }
                    else {
                        Debug.log(4, url + " failed with error: " + Helpers.safeStr(response.getError()) + " details: " + Helpers.safeStr(response.getErrorDetail()));
                    }
                }
                else if(result.equals("retry")) {
                    // Needs to be retried, place it back to be processed again
                    this.endpoints.addElement(response);
                    Debug.log(3, url + " needs to be retried");
                }
                else if(result.equals("rate_limited")) {
                    // Rate limited: remember it
                    GServerPost server = briroto.getServerPost();
                    server.rememberEvents(134217728);
                    Debug.log(3, url + " was rate limited");
                }
                else if(result.equals("failure") && (code > 501L)) {
                    // Put it back in the queue
                    this.endpoints.addElement(response);
                    Debug.log(3, url + " failed with status code " + Helpers.toString(code) + " and needs to be retried.");
                }
                else {
                    // Push the error data into the appropriate object
                    if(response.process()) {
                        Debug.log(3, url + " succeeded");
                    }
                    else {
                        Debug.log(4, url + " failed with error: " + Helpers.safeStr(response.getError()) + " details: " + Helpers.safeStr(response.getErrorDetail()));
                    }
                }
            }

            // Process log settings
            GConfigPrivate config = (GConfigPrivate)this.briroto.getConfig();
            if(this.fileLevel != null) {
                config.setFileLevel(this.fileLevel);
            }
            if(this.debugLevel != null) {
                config.setDebugLevel(this.debugLevel);
            }

            // Notify the callback
            this.callback.removeItem(Helpers.wrapThis(this));
        }
        else {
            // The batch request itself failed
            Debug.log(4, "http://batch: failed with error: " + Helpers.safeStr(this.error) + " details: " + Helpers.safeStr(this.errorDetail));

            // Check for valid known error objects we can handle
            if(!Helpers.isEmpty(this.error)) {
                // Rate limited: remember it and drop the pending endpoints
                if(this.error.equals("rate_limited")) {
                    GServerPost server = briroto.getServerPost();
                    server.rememberEvents(134217728);
                    // On rate limiting, pending endpoints are dropped before the hand-back, so the
                    // callback receives a request with no endpoints.
                    this.endpoints.removeAllElements();
                }

                // Hand this request back to the callback
                this.callback.addItem(Helpers.wrapThis(this));

                // OAuth error, report the token this request was made with
                if(this.error.equals("oauth_token")) {
                    // addItem runs before removeItemById, the same order as in handleEndpoint.
                    this.callback.removeItemById(this.accessToken);
                }
            }
        }
    }

    public String buildBody(GPrimitive userAgentFlag) {
        // Reserve 1024 characters per endpoint
        int size = this.endpoints.size();
        // Capacity is only an estimate: 3 endpoints reserve 3072 chars, and longer output still
        // grows the builder.
        StringBuilder urls = new StringBuilder(size * (1024));
        urls.append('[');

        // Determine if we need to handle a user agent variable
        boolean enableUserAgent = false;

        // Iterate over all endpoints
        for(int i=0; i<size; ++i) {
            // Retrieve current call
            GApiEndpoint current = this.endpoints.elementAt(i);

            // Generate current url
            String url = BaseApiRequest.buildUrl(null, current);

            // Build post message
            String message = current.post();

            // Only calls with a message carry a body
            boolean hasMessage = !Helpers.isEmpty(message);

            // Check if a POST request is needed
            int callType = HttpJob.pickMethod(current.methodType(), hasMessage);

            // Each entry is {"method":M,"url":U} plus ,"body":B when there is a message. The url
            // and message are inserted verbatim, so the message must already be valid JSON.
            urls.append("{\"method\":\"");
            urls.append(HttpJob.httpMethodEnumToString(callType));
            urls.append("\",\"url\":\"");
            urls.append(url);
            urls.append('"');
            if(hasMessage) {
                urls.append(",\"body\":");
                urls.append(message);
            }
            urls.append('}');
            // A comma goes between entries only, never after the last. Zero endpoints produce
            // "[]".
            if(i < (size - 1)) {
                urls.append(',');
            }
            // One URL per endpoint, in order. processResults later pairs them with responses by
            // index.
            this.requestUrls.addElement(url);

            // Enable user agent header if necessary and it hasn't already been enabled
            if(enableUserAgent || current.userAgent()) {
                enableUserAgent = true;
            }
        }
        urls.append(']');

        // Inform invoking method to enable user agent header
        userAgentFlag.set( userAgentFlag.getBool() | enableUserAgent );
        return urls.toString();
    }
}
