package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GSmsProvider;

/**
 * This interface is used to access the core Briroto engine.
 */
public interface GBriroto extends GEventSink
{
    /**
     * Sets whether Briroto is active or not.
     *
     * @param active Whether Briroto should be made active or not.
     *
     * @return The result of the change of state.
     */
    int setActive(boolean active);

    /**
     * This function returns whether Briroto is active.
     */
    boolean isActive();

    /**
     * This function is used to verify the API Key the application was called
     * with, and potentially to retrieve an authorization token for that key.
     */
    void verify();

    /**
     * This function is used to start Briroto.
     *
     * @see #setActive
     * @see #stop
     */
    void start();

    /**
     * This function is used to stop Briroto.
     *
     * @see #setActive
     * @see #start
     */
    void stop();

    /**
     * This function is used to return whether Briroto has already been
     * started.
     */
    boolean isStarted();

    /**
     * This function determines whether the device is able
     * to send an SMS or not.
     */
    int canDeviceSendSms();

    /**
     * This function is used to log into Briroto and obtain an
     * account token.
     *
     * @param credentials A GPrimitive object containing a collection of
     *                    login credentials (i.e.: userid and password).
     *
     * @return True if the login was successfully initiated or not.
     */
    boolean login(GPrimitive credentials);

    /**
     * This function creates a snapshot image for an invite.
     */
    GImage createInviteSnapshot(String prefix, GPrimitive content, GPrimitive tags);

    /**
     * This function is used to log out of Briroto.
     *
     * @return True if we were able to log out successfully or not.
     */
    boolean logout();

    /**
     * This function returns the version information for this Briroto API.
     */
    String getApiVersion();

    /**
     * This function returns the full version information for this Briroto API.
     */
    String getApiVersionFull();

    /**
     * This function returns true if this is the first launch of an install
     */
    boolean isFirstLaunch();

    /**
     * This returns the user manager.
     *
     * @see #hasUserAccount
     */
    GUserManager getUserManager();

    /**
     * Overrides the engine's local and remote logging levels.
     */
    void overrideLoggingLevels(int localLevel, int remoteLevel);

    /**
     * This determines whether the engine has a user account or not.  This
     * is based on if one exists, not necessarily whether it's logged in or not.
     *
     * @see #login
     * @see #getUserManager
     *
     * @return Whether the current engine has a user account or not.
     */
    boolean hasUserAccount();

    /**
     * Returns this engine's settings. Values are read and changed through GConfig's paired getters
     * and setters.
     */
    GConfig getConfig();

    /**
     * Access to the pairing manager.
     */
    GPairingManager getPairingManager();

    /**
     * This function is used to to handle a URL.
     *
     * @param url The URL we are opening.
     *
     * @param aspect The aspect we are opening this URL in. See GTicket.ASPECT_xyz
     *
     * @return Whether the URL was handled.
     */

    boolean openUrl(String url, int aspect, GInvite invite);


    /**
     * This function will return the aspect of the given invite code.
     */
    int  getInviteAspect(String inviteCode);

    /**
     * @internal
     * @brief This function allows the handler to be set.
     */

    void setHandler(GHandler handler);

    /**
     * @brief This function gets a reference to the current handler.
     */

    GHandler getHandler();

    /**
     * @internal
     * This function returns a reference to the GSmsProvider being used
     * for SMS sending.
     */
    GSmsProvider getSmsProvider();

    /**
     * This function specifies the brand used for invites.
     *
     * @param brand the new brand
     */
    void setBrand(String brand);

    /**
     * This function gets the current brand.
     */
    String getBrand();

    /**
     * This function returns the local active prefix for new invites.
     */
    String getPrefix();

    /**
     * This function returns the local base URL for Briroto services.
     */
    String getBaseUrl();

    /**
     * This function returns the current auth token.
     */
    String getAccessToken();
        
    /**
     * This function returns the current API Key.
     */
    String getApiKey();

    /**
     * This function allows the tickets sent from this device to be
     * viewable from a sibling device.
     *
     * @param allow True to allow sibling tickets.
     */
    void allowSiblingTickets(boolean allow);

    /**
     * This function returns if tickets are allowed to have siblings.
     */
    boolean areSiblingTicketsAllowed();

    /**
     * This function enables or disables push echoing.
     *
     * @param enable Whether push echoing should be enabled.
     */
    void enablePushEchoing(boolean enable);

    /**
     * This function returns whether push echoing is enabled.
     */
    boolean isPushEchoingEbabled();

    /**
     * This function enables or disables XOA notifications.
     *
     * @param enable Whether XOA notifications should be enabled.
     */
    void enableXoANotifications(boolean enable);

    /**
     * This function enables or disables SMS scraping on this device.
     *
     * @param enable Whether this device should look for and process SMS messages
     *               containing invite codes.
     */
    void enableSmsScraping(boolean enable);

    /**
     * This function returns whether or not this device will scrape SMS messages
     * for invite codes.
     */
    boolean isSmsScrapingEnabled();

    /**
     * This function enables or disables tracking of invite viewers.
     *
     * @param enable Whether invite viewers should be tracked.
     */
    void enableInviteViewersTracking(boolean enable);

    /**
     * This function returns whether invite viewers tracking is enabled.
     */
    boolean isInviteViewersTrackingEnabled();

    /**
     * This function is used to process an invite url or code.
     */
    GEventSink decodeInvite(String url, int aspect);

    /**
     * This function is used to process an invite code with the given invite.
     */
    GEventSink decodeInvite(String code, int aspect, GInvite invite);

    /**
     * This function cleans up extra spaces around an invite code.
     *
     * @return The new invite code with spaces removed or null if it was invalid.
     */
    String cleanupInviteCode(String invite);

    /**
     * This function compares two invite codes to see if they are equivalent.
     *
     * @param invite1    First invite code
     * @param invite2    Second invite code
     */
    boolean compareInviteCodes(String invite1, String invite2);

    /**
     * This function finds all invite codes within a string.
     *
     * @return The array of invite codes or null if none were found.
     */
    GArray<String> extractInviteCodes(String text);

    /**
     * This function is used to process a remote notification.
     */
    void handleRemoteNotification(String data);

    /**
     * This function is used to process a remote notification.
     */
    void handleRemoteNotification(String code, String smsRaw);

    /**
     * Access to the triggers manager. GConfig separately exposes areRemoteTriggersEnabled and
     * setRemoteTriggersEnabled.
     */
    GTriggersManager getTriggersManager();

    /**
     * Access to the location manager.
     */
    GLocationManager getLocationManager();

    /**
     * Access to the network manager.
     */
    GNetworkManager getNetworkManager();
    
    /**
     * This function is used to register a device token.
     *
     * @param token The push token.
     *
     * @see #hasValidDeviceToken
     */
    void registerDeviceToken(String token);

    /**
     * This function is used to register a device token.
     *
     * @param pushToken The push token.
     * @param voipToken The VoIP token.
     *
     * @see #hasValidDeviceToken
     */
    void registerDeviceToken(String pushToken, String voipToken);

    /**
     * This function is used to unregister the currently registered device token.
     *
     * @see #registerDeviceToken
     */
    void unregisterDeviceToken();

    /**
     * This function is used to unregister the given device token.
     *
     * @param token The push token.
     *
     * @see #registerDeviceToken
     */
    void unregisterDeviceToken(String token);

    /**
     * This function determines whether there is a currently registered device token.
     *
     * @see #registerDeviceToken
     */
    boolean hasValidDeviceToken();

    /**
     * This function determines whether the given device token is valid.
     *
     * @param token The push token.
     */
    boolean hasValidDeviceToken(String token);

    /**
     * This function is used to set the new invite send mode.
     *
     * @param mode The new send mode.
     */
    void setSmsSendMode(int mode);

    /**
     * This function returns the current SMS invite send mode.
     */
    int getSmsSendMode();

    /**
     * This function returns the default routing mode used when calculating
     * local ETA times.
     */
    int getEtaMode();

    /**
     * This function allows the default routing mode for calculating ETAs
     * to be changed.
     *
     * @param mode The new ETA mode.
     */
    void setEtaMode(int mode);

    /**
     * This gets the user's history manager.
     *
     * @see #isHistoryRestored
     */
    GHistoryManager getHistoryManager();

    /**
     * Access to the POI manager. GConfig holds a separate arePoisEnabled flag.
     */
    GPoiManager getPoiManager();

    /**
     * Access to the place search engine. GConfig.getPlacesProvider and setPlacesProvider hold the
     * places provider setting.
     */
    GPlaceSearchEngine getPlaceSearchEngine();

    /**
     * Access to the favorites manager.
     */
    GFavoritesManager getFavoritesManager();

    /**
     * This returns the GDirectionsManager instance that can be used to query routes.
     */
    GDirectionsManager getDirectionsManager();

    /**
     * This function determines if this account should restore
     * the account history.
     *
     * @param restore Whether to restore the account history on startup or not.
     *
     * @see #isHistoryRestored
     * @see #getHistoryManager
     */
    void setRestoreHistory(boolean restore);

    /**
     * This function determines if this account has restored the account history.
     *
     * @see #setRestoreHistory
     * @see #getHistoryManager
     *
     * @return Whether the account's history has been restored or not.
     */
    boolean isHistoryRestored();

    /**
     * This function is used to show a native view containing a set of
     * debug status information for the Briroto platform.
     */
    void showDebugView();

    /**
     * Access to the sharing group manager. GGroupManager creates, views and tracks groups.
     */
    GGroupManager getGroupManager();

    /**
     * This function is used to get the number of milliseconds since the Unix epoch.
     */
    long getTime();

    /**
     * This function determines the period of time to look back when fetching
     * ticket history.
     *
     * @param lookback The period to look back when fetching ticket history
     */
    void setHistoryLookback(long lookback);

    /**
     * This method returns the amount of time into the past that the ticket history
     * fetch will go.
     */
    long getHistoryLookback();

    /**
     * Access to the chat manager. GConfig holds a separate local chat notifications flag.
     */
    GChatManager getChatManager();

    /**
     * Returns nothing, unlike viewTicket and sendTicket.
     */
    void requestTicket(GTicket ticket);

    /**
     * Turns a GUserTicket into a GTicket. GGroupMember extends GUserTicket, so a group member can
     * be passed here.
     */
    GTicket viewTicket(GUserTicket userTicket);

    /**
     * Sends the content of a ticket.
     *
     * @param ticket        Ticket.
     */
    boolean sendTicket(GTicket ticket);

    /**
     * Access to the battery manager.
     */
    GBatteryManager getBatteryManager();

    /**
     * Access to the card manager. GConfig separately holds areCardsEnabled.
     */
    GCardManager getCardManager();

    /**
     * The following method sets the log receiver provided by the app for receiving
     * log events.
     *
     * @param logReceiver The log receiver.
     */
    void setLogReceiver(GLogReceiver logReceiver);

    /**
     * Access to the premium invites manager. GPremiumInvite is the premium invite item type.
     */
    GPremiumInvitesManager getPremiumInvitesManager();

    /**
     * The location update rate calculator. GDataRateCalculator.setEnabled switches it on or off,
     * and setConfig configures it.
     */
    GDataRateCalculator getDataRateCalculator();

    /**
     * Takes an account type and a GPrimitive and returns a GEventSink, the same shape as
     * GLinkedAccountsManager.confirm.
     */
    GEventSink confirmAccount(String accountType, GPrimitive params);

    /**
     * Access to the linked accounts manager, which links, unlinks, confirms and refreshes
     * GLinkedAccount entries.
     */
    GLinkedAccountsManager getLinkedAccountsManager();

    /**
     * Gives a routing rate and a distance filter for each ticket. GDataRateCalculator has only one
     * enabled flag and one config.
     */
    GRoutingRateCalculator getRoutingRateCalculator();

    /**
     * Switches the applications manager on or off. isApplicationsManagerEnabled reports the
     * current setting.
     */
    void enableApplicationsManager(boolean enable);
    
    /**
     * Reads the flag set by enableApplicationsManager.
     */
    boolean isApplicationsManagerEnabled();

    /**
     * Access to the applications manager. Its on/off flag is set separately through
     * enableApplicationsManager.
     */
    GApplicationsManager getApplicationsManager();


    /**
     * Access to the core health check.
     */
    GCoreHealthCheck getCoreHealthCheck();

    /**
     * Access to the customer pickup manager.
     */
    GCustomerPickupManager getCustomerPickupManager();

    /**
     * Access to the site configuration manager. GConfig.isSiteConfigurationEnabled holds a
     * separate flag.
     */
    GSiteConfigurationManager getSiteConfigurationManager();

    /**
     * Access to the handoff manager.
     */
    GHandoffManager getHandoffManager();

    /**
     * Access to the consent manager.
     */
    GConsentManager getConsentManager();

    /**
     * This function returns the event sinks associated with the given listener.
     */
    GArray<GEventSink> findSinks(GEventListener listener);

}
