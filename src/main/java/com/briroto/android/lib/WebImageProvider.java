/*
 * Downloads images for http-schemed URIs and decodes each response into a drawable. load makes up
 * to five attempts, each on a fresh connection whose timeouts come from an exponential back-off
 * policy and which a TimeoutTimer posted on the shared handler closes if establishing takes too
 * long. While a connection is being established it sits in the mutex-guarded _connections list, so
 * stop can close it from another thread. prepareConnection and fromConnection are static and need
 * no instance.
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

class WebImageProvider extends ContentProvider {
    public WebImageProvider(GHandler handler) {
        _handler = handler;
        _lock = HalFactory.createMutex();
        _connections = new GVector<GHttpConnection>();
        setSchema(Helpers.staticString("http"));
    }

    @Override
    public boolean isMatches(GUri uri) {
        // Any scheme beginning with http matches, so https URIs are accepted too; a null or empty
        // scheme never matches.
        String scheme = uri.getScheme();
        return (!Helpers.isEmpty(scheme) && (scheme.indexOf("http", 0) == 0));
    }

    @Override
    public GCommon load(GUri uri) {
        GDrawablePrivate drawable = null;
        String url = uri.getUriString();

        // The policy starts at a 5000 ms interval and supplies the socket timeouts, the timer
        // delay and the wait between attempts.
        ExponentialBackOff _backOffPolicy = new ExponentialBackOff();
        _backOffPolicy.setInitialIntervalMillis(5000);
        for (int i = 0; i < 5; ++i) {
            try {
                GHttpConnection httpConnection = HalFactory.createHttpConnection();
                prepareConnection(httpConnection, url);
                httpConnection.setConnectTimeout(_backOffPolicy.getOsConnectTimeout());
                httpConnection.setReadTimeout(_backOffPolicy.getOsReadTimeout());

                // If establish has not returned within the platform timeout, the timer closes the
                // connection; abort and cancel below disarm it once establish returns.
                TimeoutTimer timeoutTimer = new TimeoutTimer(httpConnection);
                _handler.postDelayed(timeoutTimer, _backOffPolicy.getPlatformTimeout());

                // Registering before establish lets stop close the connection mid-request; an
                // establish error is only logged and the response is still examined, so that
                // attempt simply yields no drawable.
                addConnection(httpConnection);
                try {
                    httpConnection.establish();
                } catch (Exception e) {
                    Debug.ex(e, false);
                }
                removeConnection(httpConnection);

                timeoutTimer.abort();
                _handler.cancel(timeoutTimer);

                drawable = fromConnection(httpConnection);
                httpConnection.close();
                if (drawable != null) {
                    return drawable;
                }
            } catch (Exception e) {
                Debug.ex(e, false);
            }
            // Any attempt that produced no drawable, including one that threw, waits the next
            // back-off interval; after five such attempts load returns null.
            Concurrent.sleep(_backOffPolicy.getNextBackOffMillis());
        }
        return null;
    }

    @Override
    public void stop() {
        cancelAllConnections();
    }

    public static void prepareConnection(GHttpConnection httpConnection, String url) {
        prepareConnection(httpConnection, url, null, null);
    }

    /**
     * A non-empty body selects request method 2 and sends the body, adding a Content-Type header
     * only when one is given; otherwise method 1 is used and contentType is ignored.
     */
    public static void prepareConnection(GHttpConnection httpConnection, String url, String body, String contentType) {
        httpConnection.setUrl(url);
        if (!Helpers.isEmpty(body)) {
            httpConnection.setRequestMethod(2);
            httpConnection.setRequestData(body);
            if (!Helpers.isEmpty(contentType)) {
                httpConnection.setRequestHeader(Helpers.staticString("Content-Type"), contentType);
            }
        }
        else {
            httpConnection.setRequestMethod(1);
        }
    }

    public static GDrawablePrivate fromConnection(GHttpConnection httpConnection) {
        int responseCode = httpConnection.getResponseCode();
        int responseDataLength = httpConnection.getResponseDataLength();
        GDrawablePrivate drawable = null;
        // Only a 200 response with at least one byte is decoded; if decompress fails the result is
        // null, as for any other status or an empty body.
        if ((200 == responseCode) && (responseDataLength > 0)) {
        	drawable = (GDrawablePrivate)((CoreFactory.createDrawable()));
        	drawable.setBuffer(httpConnection.getResponseData(), responseDataLength, false);
            drawable = drawable.decompress(true) ? drawable : null;
        }
        return drawable;
    }

    private void addConnection(GHttpConnection connection) {
        try {
            _lock.block();
            _connections.addElement(connection);
            _lock.unblock();
        } catch (Exception e) {
        }
    }

    private void removeConnection(GHttpConnection connection) {
        try {
            _lock.block();
            _connections.removeElement(connection);
            _lock.unblock();
        } catch (Exception e) {
        }
    }

    /**
     * Each registered connection is closed under the lock but left in the list; load removes it
     * once its establish call returns.
     */
    private void cancelAllConnections() {
        try {
            _lock.block();
            int connectionsCount = _connections.size();
            for (int i = 0; i < connectionsCount; ++i) {
                GHttpConnection connection = _connections.elementAt(i);
                try {
                    connection.close();
                } catch (Exception e) {
                    Debug.ex(e, false);
                }
            }
            _lock.unblock();
        } catch (Exception e) {
        }
    }

    private class TimeoutTimer implements Runnable {
        public TimeoutTimer(GHttpConnection httpConnection) {
            _httpConnection = httpConnection;
            _cancelled = false;
        }

        /**
         * abort and run share the instance monitor, so once abort has returned a later run leaves
         * the connection open.
         */
        public synchronized void abort() {
            _cancelled = true;
        }

        @Override
        public synchronized void run() {
            if (!_cancelled) {
                _httpConnection.close();
            }
        }

        private GHttpConnection _httpConnection;
        private boolean _cancelled;
    }

    private GHandler _handler;
    private GMutex _lock;
    private GVector<GHttpConnection> _connections;
}
