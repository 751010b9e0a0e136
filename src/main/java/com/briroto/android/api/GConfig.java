/*
 * Declares the engine's settings: many values have a getter paired with a setter, while a few,
 * such as getDeviceId, getAccountCreationTime, getPostRatePeriod and getMaximumNicknameLength, are
 * read-only here. It extends GEventSink, so a configuration object can also serve as an event
 * sink, and save and getContents take no arguments, so they act on the configuration as a whole.
 */
package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;

public interface GConfig extends GEventSink
{

    int getPostRatePeriod();

    boolean isDebug();

    void setDebug(boolean debug);

    boolean isEnterprise();

    void setEnterpriseFlag(boolean e);

    void addCustomSupportedServer(String url);

    long getInviteLifetime();
    
    long getMaximumTicketDuration();
 
    boolean isSharingLocation();

    boolean isSharingSpeed();

    void allowLocationSharing(boolean s);

    void allowSpeedSharing(boolean s);

    /**
     * Returns an int rather than a boolean, as getExpireOnArrival does, so the setting can hold
     * more than two values; setDeleteAfterComplete takes the same int.
     */
    int getDeleteAfterComplete();

    void setDeleteAfterComplete(int d);

    int getExpireOnArrival();

    void setExpireOnArrival(int e);

    /**
     * Only the trim length is read here; whether trimming runs is switched separately through
     * setTrackTrimmingEnabled.
     */
    long getTrackTrimLength();

    boolean isTrackTrimmingEnabled();

    void setTrackTrimmingEnabled(boolean e);

    GPrimitive getDirectionsProvider();

    GPrimitive getPlacesProvider();

    int getMaximumNicknameLength();

    /**
     * Unlike the void setters here, this method and setPlacesProvider return a boolean result the
     * caller can check.
     */
    boolean setDirectionsProvider(GPrimitive provider);

    boolean setPlacesProvider(GPrimitive provider);

    String getDeviceId();

    GPrimitive getXoaProfile();

    void setXoaProfile(GPrimitive profile);

    boolean isVoiceNavigationEnabled();

    void setVoiceNavigationEnabled(boolean enabled);

    boolean areDirectionsMetric();

    void setMetricDirections(boolean enabled);

    boolean areCardsEnabled();

    void setCardsEnabled(boolean enabled);

    boolean arePoisEnabled();

    void setPoisEnabled(boolean enabled);

    void setEtaUpdateInterval(long interval);

    long getEtaUpdateInterval();

    boolean areRemoteTriggersEnabled();

    void setRemoteTriggersEnabled(boolean enabled);

    boolean isLocalChatNotificationsEnabled();

    void setLocalChatNotificationsEnabled(boolean enabled);

    void setAutoWatchPublicGroup(boolean enabled);

    boolean isPublicGroupAutoWatched();

    boolean isRemoteLoggingEnabled();
    
    void setRemoteLoggingEnabled(boolean enabled);
    
    long getAccountCreationTime();

    void setActiveSharingNotificationMessage(String message);

    String getActiveSharingNotificationMessage();

    boolean isSiteConfigurationEnabled();

    void setSiteCongifurationEnabled(boolean enable);

    boolean isDiagnosticDataEnabled();

    void setDiagnosticDataEnabled(boolean enabled);

    void save();

    GPrimitive getContents();
}
