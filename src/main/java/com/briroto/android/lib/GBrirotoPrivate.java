package com.briroto.android.lib;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

/**
 * Internal interface to the Briroto platform, exposing its managers and internal operations.
 */
public interface GBrirotoPrivate extends GBrirotoPartner
{
    /**
     *  Gets the contents resolver instance.
     */
    public GContentResolver getContentResolver();

    /**
     *  Gets the time-correction instance.
     */
    public GCorrectedTime getCorrectedTime();

    /**
     *  Gets the location manager.
     */
    public GLocationManagerPrivate getLocationManagerPrivate();

    /**
     *  Gets the user manager.
     */
    public GUserManagerPrivate getUserManagerPrivate();

    /**
     *  Gets the history manager.
     */
    public GHistoryManagerPrivate getHistoryManagerPrivate();

    /**
     *  Gets the loaded config.
     */
    public GConfigPrivate getConfigPrivate();

    /**
     *  Gets the handler manager.
     */
    public GHandlerManager getHandlerManager();

    /**
     *  Gets the network manager.
     */
    public GNetworkManagerPrivate getNetworkManagerPrivate();

    /**
     *  Gets the WiFi manager.
     */
    public GWifiManager getWifiManager();

    /**
     *  Gets the image cache.
     */
    public GImageCachePrivate getImageCachePrivate();

    /**
     *  Gets the trigger manager.
     */
    public GTriggersManagerPrivate getTriggersManagerPrivate();

    /**
     *  Gets the server post object.
     */
    public GServerPost getServerPost();

    /**
     *  Gets the battery manager.
     */
    public GBatteryManagerPrivate getBatteryManagerPrivate();

    /**
     *  Gets the data rate calculator.
     */
    public GDataRateCalculatorPrivate getDataRateCalculatorPrivate();

    /**
     *  Gets the directions manager.
     */
    public GDirectionsManagerPrivate getDirectionsManagerPrivate();

    /**
     *  Gets the POI manager.
     */
    public GPoiManagerPrivate getPoiManagerPrivate();

    /**
     *  Gets the notification center.
     */
    public GNotificationCenter getNotificationCenter();

    /**
     *  Gets the job queue
     */
    public GJobQueue getJobQueue();

    /**
     * Gets message center
     */
    public GMessageCenter getMessageCenter();

    /**
     *  Gets the customer pickup manager.
     */
    public GCustomerPickupManagerPrivate getCustomerPickupManagerPrivate();

    /**
     *  Gets the ticket protocol.
     */
    public GTicketProtocol getTicketProtocol();

    /**
     *  Gets the ticket viewer event manager.
     */
    public GTicketViewerEventManager getTicketViewerEventManager();

    /**
     * Memory-pressure hook. The implementing class decides what is released.
     */
    public void onLowMemory();

    /**
     *  Checks if we are currently sharing.
     */
    public boolean isSharing();

    /**
     *  Checks if we are currently sharing for our own account and all of our siblings.
     */
    public boolean isSharingSiblings();

    /**
     *  Return the avatar uploader instance.
     */
    public GAvatarUploader getAvatarUploader();

    /**
     *  Return the card manager instance.
     */
    public GCardManagerPrivate getCardManagerPrivate();

    /**
     *  Get the length of time cards will return in the cards feed and update associated tickets.
     */
    public long getCardActivityLookback();

    /**
     *  Set the length of time cards will return in the cards feed and update associated tickets.
     */
    public void setCardActivityLookback(long cardActivityLookback);

    /**
     *  Check if the card activity lookback should be enabled.
     */
    public boolean getCardActivityLookbackEnabled();

    /**
     *  Set the card activity lookback should be enabled.
     */
    public void setCardActivityLookbackEnabled(boolean cardActivityLookbackEnabled);

    /**
     *  Set the remote logging value.
     */
    public void setRemoteLoggingEnabled(boolean loggingEnabled);

    /**
     * Passes a task agent notification to the platform
     */
    public void notifyTaskAgent(String key, String data);

    /**
     * Notifies that an auth request has been received
     */
    public void notifyAuthRequested();

    /**
     * Checks whether it is ok to post now
     */
    public boolean okToPost();

    /**
     * Add a new location manually to be posted to the server
     */
    public void addLocation(GLocation location);

    /**
     * Declines the given location
     */
    public void declineLocation(GLocation location);

    /**
     * Start or stop the location manager
     */
    public void startStopLocation();

    /**
     * Cancel notification when an auth request flow has been completed
     */
    public void cancelAuthRequestNotification();

    /**
     * Gets the profile data for the user
     */
    public GPrimitive getAccountProfile();

    /**
     * Sets the build name of the app
     */
    public void setBuildName(String buildName);

    /**
     * Gets the linked accounts manager.
     */
    public GLinkedAccountsManagerPrivate getLinkedAccountsManagerPrivate();

    /**
     *  Whether account sharing with other apps is on (hal's ContextHolder checks the manifest then).
     */
    public boolean isAccountSharingEnabled();
}
