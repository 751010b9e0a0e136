package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Contract for posting card endpoints to the server. start binds it to a Briroto instance and stop
 * ends that binding.
 */
public interface GCardServerPost extends GCommon
{
    void invokeEndpoint(GApiEndpoint endpoint, boolean forced, boolean post);
    boolean cancelEndpoint(GApiEndpoint endpoint, int error);
    boolean removeEndpoint(GApiEndpoint endpoint);

    boolean isPosting();

    void start(GBrirotoPrivate brirotoPrivate);
    void stop();
    void setActive(boolean active);
    void schedulePost();
    void doPost();

    /**
     * The delay is given in milliseconds.
     */
    void doPost(int delayMs);

    void sendEvents();
}
