/*
 * Controls posting to a server: it queues timed locations and event masks, invokes GApiEndpoint
 * requests and reports the auth state, access token, base URL and user agent. start receives the
 * platform and a GPrimitive state. setActive, setPaused and setOfflineMode switch behaviour, and
 * the query methods report pending, partially sent or in-flight work.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

public interface GServerPost extends GCommon
{
    void setActive(boolean active);

    void start(GBrirotoPrivate briroto, GPrimitive state);

    void stop();

    void doPost();

    void doPost(int flags);

    void invokeEndpoint(GApiEndpoint endpointToInvoke, boolean callbacksOnUIThread);

    /**
     * The three-argument form adds overwriteDuplicates; the two-argument form leaves that choice
     * to the implementation.
     */
    void invokeEndpoint(GApiEndpoint endpointToInvoke, boolean callbacksOnUIThread, boolean overwriteDuplicates);

    /**
     * cancelEndpoint and removeEndpoint both return a boolean; cancelEndpoint also takes an int
     * error code.
     */
    boolean cancelEndpoint(GApiEndpoint endpoint, int errorCode);

    boolean haveDataToPost();

    boolean haveLocationsToPost();

    long getLastPostTime();

    void authenticate();

    int getAuthState();

    String getAccessToken();

    String getBaseUrl();

    String getUserAgent();

    void addLocation(long time, GLocation updatedLocation);

    void rememberEvents(int eventMask);

    void schedulePost();

    void sendEvents();

    void setOfflineMode(boolean offlineMode);

    void resetPostTimer();

    boolean isPaused();

    void setPaused(boolean paused);

    boolean removeEndpoint(GApiEndpoint endpointToRemove);

    int getPendingLocationsCount();

    boolean isPosting();

    boolean areLocationsPartiallyUploaded();

    boolean areEndpointsPartiallyInvoked();
}
