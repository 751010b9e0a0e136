/*
 * Checks whether a server's API is up by running one HTTP job on a private job queue and reporting
 * the outcome to a listener. checkStatus builds the queue and a FetchApiStatusJob. The job builds
 * the status URL and parses the JSON reply into a status string. On success, on repeated failure
 * or on abort, it calls statusDetermined, which clears the active job and stops the queue before
 * notifying. Only one check runs at a time, and a new one can start once a result is in.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GApiStatus;
import com.briroto.android.api.GApiStatusListener;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class ApiStatus implements GApiStatus
{
    public ApiStatus(String server)
    {
        // The server is normalised once here and is later joined into the status URL.
        _server = UrlParser.cleanupBaseUrl(server);

        _handler = HalFactory.createHandler();
    }

    //
    // GApiStatus
    //

    public boolean checkStatus(GApiStatusListener listener)
    {
        // Returns true only when a new check is launched. A null server, or a check already
        // running, gives false, and the listener is not called.
        boolean active = false;

        if (null != _server)
        {
            // if we aren't already checking, launch our job with our listener
            if ((null == _activeJob) &&
                (null != _server))
            {
                // create job queue 
                _jobQueue = new JobQueue(_handler);
                _jobQueue.start(1);
                _jobQueue.setActive(true);

                // create and add status job, this will process everything
                _activeJob = new FetchApiStatusJob(Helpers.wrapThis(this), listener);
                _jobQueue.addJob(_activeJob);

                active = true;
            }
        }

        return active;
    }

    private static class FetchApiStatusJob extends HttpJob
    {
        public FetchApiStatusJob(ApiStatus status, GApiStatusListener listener)
        {
            _status = status;
            _listener = listener;
        }
        
        //
        // HttpJob
        //

        public void onPreProcess()
        {
            StringBuilder builder = new StringBuilder(256);
            // The URL is the scheme, the server, the base suffix and the status path, joined in
            // that order.
            builder.append(StaticConfig.HTTPS());
            builder.append(_status._server);
            builder.append(StaticConfig.BASE_URL_SUFFIX());
            builder.append(StaticConfig.API_STATUS_URL_PATH());

            _httpConnection.setUrl(builder.toString());
        }

        public void onProcessResponse()
        {
            if (isSucceeded())
            {
                // get primitive data
                String data = _httpConnection.getResponseDataString();
                GPrimitive json = JsonSerializer.toPrimitive(data);
                if (null != json)
                {
                    // For example, {"result":"ok","response":{"status":"up"}} ends with _result
                    // "up", which onComplete reports as false. Only an inner status of "ok", or a
                    // result of "ok" with no response object, reports true.
                    _result = json.getString(Helpers.staticString("result"));

                    // only grab inner status from successful request
                    if (!Helpers.isEmpty(_result) && _result.equals("ok"))
                    {
                        GPrimitive inner = json.get(Helpers.staticString("response"));
                        if (null != inner)
                        {
                            _result = inner.getString(Helpers.staticString("status"));
                        }
                    }
                }

                // set default in case it wasn't parsed out from the json
                if (Helpers.isEmpty(_result))
                {
                    // A succeeded request always leaves _result non-empty, which onComplete relies
                    // on when it calls equals.
                    _result = Helpers.staticString("failure");
                }
            }
        }
        
        public void onComplete()
        {
            super.onComplete();

            if (!isSucceeded())
            {
                // abort after 5 failures
                if (_failures > 4)
                {
                    abort();
                    _status.statusDetermined(false, _listener);
                }
            }
            else
            {
                _status.statusDetermined(_result.equals("ok"), _listener);
            }
        }
        
        public void onAbort()
        {
            super.onAbort();
            _status.statusDetermined(false, _listener);
        }

        private ApiStatus           _status;
        private GApiStatusListener  _listener;
        private String              _result;
    }

    private void statusDetermined(boolean up, GApiStatusListener listener)
    {
        // clear active job
        _activeJob = null;

        // dispose of job queue
        _jobQueue.stop(true);
        _jobQueue = null;

        // update listener if we have one
        if (null != listener)
        {
            // _activeJob and _jobQueue are already null here, so the listener may call checkStatus
            // again from inside statusUpdated.
            listener.statusUpdated(up);
        }
    }

    private GJobQueue       _jobQueue;
    private GJob            _activeJob;
    private GHandler        _handler;
    private String          _server;
}
