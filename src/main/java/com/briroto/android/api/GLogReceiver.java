package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * This interface is used to receive log events from Briroto.
 */
public interface GLogReceiver extends GCommon
{
    /**
     * This gets sent for messages that are logged by the Briroto
     * platform.
     *
     * @param logLevel   The level of log
     * @param logContent A human readable string of the log
     *
     * @return The result of handling the event.
     */
    boolean logEvent(int logLevel, String logContent);
}
