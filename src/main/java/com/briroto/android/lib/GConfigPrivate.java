/*
 * Internal configuration contract extending GConfig. It is loaded for a server and key, started
 * and stopped against a GBrirotoPrivate, and exposes persisted settings as getter and setter
 * pairs. Beyond logging, polling, rate and accuracy switches, it stores per-server accounts,
 * access and viewer tokens, registration tokens keyed by push type, and flags recording whether a
 * ticket, card or place has been created. DebugFormatter reads the account for the base URL, the
 * device id and the registration token for the platform push type from it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GConfig;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;

public interface GConfigPrivate extends GConfig
{   
    ///////////////////////////////////////////////////////////////////////////
    // Construction                                                          //
    ///////////////////////////////////////////////////////////////////////////      

    void load(GContextHolder contextHolder, String server, String key, String defaultConfigLabel);

    void start(GBrirotoPrivate briroto);

    void stop();

    
    ///////////////////////////////////////////////////////////////////////////
    // Methods                                                               //
    ///////////////////////////////////////////////////////////////////////////   

    long getFileLevel();

    /**
     * File and debug levels are set from strings but read back as longs, so converting between the
     * two happens in the implementation.
     */
    long getDebugLevel();

    long getLogUploadFrequency();

    void setLogUploadFrequency(long value);

    String getLogUrl();

    void setFileLevel(String value);

    void setDebugLevel(String value);

    void setLogUrl(String value);

    boolean isCardPollingEnabled();

    void setCardPollingEnabled(boolean value);

    boolean isCardRefreshEnabled();

    void setCardRefreshEnabled(boolean value);

    boolean isInvitePollPushEnabled();

    void setInvitePollPushEnabled(boolean value);

    void setPostRatePeriod(int value);

    void setMaximumTicketDuration(long value);

    void setMaximumNicknameLength(int value);

    void setConfigLabel(String value);

    String getConfigLabel();

    void enableViewerEvents(boolean value);

    boolean areViewerEventsEnabled();

    void setAppendToVisibleTicketsOnly(boolean value);

    boolean shouldAppendToVisibleTicketsOnly();

    void setSupportedServers(GPrimitive supportedServers);

    boolean isServerSupported(String server);

    GArray<String> getSupportedServersAndSchemes();

    void wipeAccounts();

    void forgetAccessToken();

    void clearRegistrationToken(String type);

    void disableInstance();

    boolean isFirstLaunch();

    boolean isPremiumInvitesEnabled();

    void setPremiumInvitesEnabled(boolean value);

    boolean isInstanceDisabled();

    void setTicketSent(boolean value);

    boolean hasTicketBeenSent();

    void setCardCreated(boolean value);

    boolean hasCardBeenCreated();

    void setPoiCreated(boolean value);

    boolean hasPoiBeenCreated();

    void setAccountCreationTime(long value);

    boolean areAccountsLinked();

    void setAccountsLinked(boolean value);

    void setCollectConsumerStats(boolean value);

    boolean shouldCollectConsumerStats();

    void setForceRefresh(boolean value);

    boolean shouldForceRefresh();

    GPrimitive getCurrentAccount();

    GPrimitive getAccounts();

    /**
     * DebugFormatter calls this with the server base URL as the key and prints the result through
     * CoreTools.primitiveToString.
     */
    GPrimitive getAccount(String key);

    GPrimitive getAccount(GContextHolder applicationContext, String server, String backup);

    void saveCurrentAccount(String server, String account);

    void saveAccount(String key, String id, String brirotoKey, String brirotoToken);

    String getAccessToken();

    void saveAccessToken(String token, long duration);

    String getViewerToken();

    void setViewerToken(String token);

    boolean hasConfigVersionChanged();

    void saveConfigVersionInfo();

    long getGetRate();

    void saveCurrentDeviceId(String id);

    /**
     * DebugFormatter passes Platform.getPushType() as the type and reports a missing or empty
     * result as Not Registered.
     */
    String getRegistrationToken(String type);
    
    GPrimitive getAllRegistrationTokens();

    void saveRegistrationToken(String type, String token);

    void setAccuracyPluggedHigh(boolean value);

    boolean isAccuracyPluggedHigh();

    void setAccuracyStationaryLow(boolean value);

    boolean isAccuracyStationaryLow();

    void setPostRatePluggedHigh(boolean value);

    boolean isPostRatePluggedHigh();

    void setPostRateStationaryLow(boolean value);

    boolean isPostRateStationaryLow();

    boolean useBrirotoProximity();

}
