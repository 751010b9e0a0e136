package com.briroto.android.lib;

import com.briroto.android.api.GApiStatus;
import com.briroto.android.api.GApiStatusListener;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

public class ApiStatusChecker implements GApiStatus
{
    /**
     * The handler is created on the thread that constructs the checker.
     */
    public ApiStatusChecker(String apiBaseUrl)
    {
        // Store normalized base url for use later
        this.baseUrl = UrlParser.cleanupBaseUrl(apiBaseUrl);

        // Create handler for this thread
        this.handler = HalFactory.createHandler();
    }

    /* GApiStatus */
    @Override
    public boolean checkStatus(GApiStatusListener listener)
    {
        // Make sure we have a base URL specified
        if (null == baseUrl) {
            // Returns false without ever calling the listener.
            return false;
        }

        // Make sure we aren't already checking
        if (null != job) {
            // Only one check runs at a time. A second call while a job is pending returns false,
            // and its listener is never called.
            return false;
        }

        // Start up a thread to handle the API status call
        jobQueue = new ThreadPoolJobQueue(handler);
        // Each check gets its own single-thread queue, which complete() stops and discards.
        jobQueue.start(1);
        jobQueue.setActive(true);

        // Enqueue the status check task
        ApiStatusChecker context = Helpers.wrapThis(this);
        ServerRequestJob job = new ServerRequestJob(0);
        job.owner = context;
        job.payload = listener;
        // The job is stored before it is queued, so a call made before completion is rejected.
        this.job = job;
        jobQueue.addJob(job);

        // Job was sucessfully created
        return true;
    }

    /**
     * Job completed.
     * @param success true if API is available, false otherwise
     * @param listener The listener to invoke with the status check result
     */
    public final void complete(boolean success, GApiStatusListener listener)
    {
        // Clear our job
        job = null;

        // Stop job queue
        jobQueue.stop(true);
        // complete() must run only once per check, because jobQueue is null afterwards and a
        // second call would throw.
        jobQueue = null;

        // Notify the listener
        if (listener != null) {
            // A null listener is allowed and simply gets no result.
            listener.statusUpdated(success);
        }
    }

    public static void notifyComplete(ApiStatusChecker checker, boolean success, GApiStatusListener listener)
    {
        checker.complete(success, listener);
    }

    public static String getBaseUrl(ApiStatusChecker checker)
    {
        return checker.baseUrl;
    }

    /**
     * The base url to use when checking for the api status
     */
    public String baseUrl;

    /**
     * The handler passed to the job queue
     */
    public GHandler handler;
    public GJobQueue jobQueue;
    public GJob job;
}
