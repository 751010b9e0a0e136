package com.briroto.android.rdbg;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;

/**
 * Streams a Briroto instance's log lines and events to a remote debugger console over a web socket
 * at the given URL, and answers the console's requests.
 */
public interface GRemoteDebugger extends GEventListener
{
    void start(GBriroto briroto, String url, String product);

    void stop();

    void setListener(GRemoteDebugListener listener);

    boolean isConnected();

    /**
     * Only log lines at this level or above go to the console (7 passes none).
     */
    void setConsoleDomainLogLevel(int level);

    void setConsoleDomainEventsEnabled(boolean enabled);

    void log(int level, String msg, boolean error);
}
