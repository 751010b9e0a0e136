/*
 * Loads images over http and https with retries, using a delayed handler task as a timeout. load
 * tries up to five times. Each attempt configures a bodyless request, posts a TimeoutTask,
 * establishes the connection and decodes the body, then sleeps for the backoff's next interval
 * after a failure. Open connections sit in a mutex-guarded list so that stop can close them.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.GHttpConnection;
import com.briroto.android.hal.GMutex;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import com.briroto.android.lib.TimeoutTask;

/**
 * http & https scheme content provider
 */
public class HttpLoader extends SchemeContentProvider {
    public HttpLoader(GHandler handler) {
        this.handler = handler;
        mutex = HalFactory.createMutex();
        connections = new GVector<GHttpConnection>();
        setScheme(Helpers.staticString("http"));
    }

    @Override
    public boolean isMatches(GUri uri) {
        String scheme = uri.getScheme();
        // Accepts any scheme that begins with http, so https matches too, while an empty scheme is
        // rejected.
        return !Helpers.isEmpty(scheme) && (0 == scheme.indexOf("http", 0));
    }

    @SuppressWarnings({"ControlFlowStatementWithoutBraces"})
    @Override
    public GCommon load(GUri uri) {
        String url = uri.getUriString();
        final int HTTP_COUNT = 5;
        ExponentialBackOff backOff = new ExponentialBackOff();
        backOff.setInitialIntervalMillis(5000);

        for (int i = 0; i < HTTP_COUNT; ++i) {
            try {
                GHttpConnection connection = HalFactory.createHttpConnection();
                configureUrl(connection, url);
                connection.setConnectTimeout(backOff.getOsConnectTimeout());
                connection.setReadTimeout(backOff.getOsReadTimeout());
                // The timeout task holds the connection and is posted to run after the platform
                // timeout. Marking it cancelled and removing it once establish returns limits it
                // to the time establish is still in progress.
                TimeoutTask destable = new TimeoutTask(2);
                destable.target = connection;
                destable.cancelled = false;
                handler.postDelayed(destable, backOff.getPlatformTimeout());
                // The connection is listed only while establish runs, so closeAll from stop can
                // reach an attempt in progress.
                addConnection(connection);
                try {
                    connection.establish();
                } catch (Exception e) {
                    // A failed establish is only logged and the attempt continues. readDrawable's
                    // status check, or an exception caught below, then ends it without an image.
                    Debug.ex(e, false);
                }
                removeConnection(connection);
                destable.cancelled = true;
                handler.cancel(destable);

                GDrawablePrivate drawable = readDrawable(connection);

                // Dispose all resources
                connection.close();

                // Return the image if we succeeded
                if (null != drawable) {
                    // The first decoded image ends the loop; otherwise the loop falls through to
                    // sleep and retry.
                    return drawable;
                }
            } catch (Exception e) {
                Debug.ex(e, false);
            }
            // Runs after every failed attempt, including the fifth, before load returns null.
            Concurrent.sleep(backOff.getNextBackOffMillis());
        }
        return null;
    }

    @Override
    public void stop() {
        closeAll();
    }

    public static void configureUrl(GHttpConnection connection, String url) {
        configureRequest(connection, url, null, null);
    }

    public static void configureRequest(GHttpConnection connection, String url, String requestData, String contentType) {
        connection.setUrl(url);
        if (!Helpers.isEmpty(requestData)) {
            // A non-empty body switches the request to method 2 and attaches the body. Without a
            // body, method 1 is used. Content-Type is set only when a type is given.
            connection.setRequestMethod(2);
            connection.setRequestData(requestData);
            if (!Helpers.isEmpty(contentType)) {
                connection.setRequestHeader(Helpers.staticString("Content-Type"), contentType);
            }
        } else {
            connection.setRequestMethod(1);
        }
    }

    public static GDrawablePrivate readDrawable(GHttpConnection connection) {
        // Grab the response code and response
        int code = connection.getResponseCode();
        int contentLength = connection.getResponseDataLength();

        // Load up result path based on given path and reported type
        if ((200 == code) && (contentLength > 0)) {
            // Things went well, but can we read this as an image?
            GDrawablePrivate drawable = (GDrawablePrivate)CoreFactory.createDrawable();
            // Only a 200 response with a positive length is decoded. The response bytes go into a
            // fresh drawable, and decompress decides whether it is a readable image; otherwise
            // null is returned.
            drawable.setBuffer(
                connection.getResponseData(),
                contentLength,
                false);
            if (drawable.decompress(true)) {
                return drawable;
            }
        }
        return null;
    }

    public final void addConnection(GHttpConnection connection) {
        try {
            mutex.block();
            connections.addElement(connection);
            mutex.unblock();
        } catch (Exception e) { }
    }

    public final void removeConnection(GHttpConnection connection) {
        try {
            mutex.block();
            connections.removeElement(connection);
            mutex.unblock();
        } catch (Exception e) { }
    }

    public final void closeAll() {
        try {
            mutex.block();
            int count = connections.size();
            // Closes each tracked connection but leaves it in the list, since load's
            // removeConnection drops it once establish returns. A close failure is logged and the
            // loop moves on.
            for (int i = 0; i < count; ++i) {
                GHttpConnection connection = connections.elementAt(i);
                try {
                    connection.close();
                } catch (Exception e) {
                    Debug.ex(e, false);
                }
            }
            mutex.unblock();
        } catch (Exception e) { }
    }

    public GHandler handler;
    public GMutex mutex;
    public GVector<GHttpConnection> connections;
}
