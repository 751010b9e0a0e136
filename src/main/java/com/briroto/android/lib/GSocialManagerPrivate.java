package com.briroto.android.lib;

import com.briroto.android.api.GSocialManager;

public interface GSocialManagerPrivate extends GSocialManager
{
    public void registerFacebookToken(String token);
    public void clearFacebookToken();
    public boolean hasFacebookToken();
    public void registerTwitterCredentials(String consumerKey, String consumerSecret, String oauthToken, String oauthTokenSecret);
    public void clearTwitterCredentials();
    public boolean hasTwitterCredentials();
    public void registerEvernoteToken(String token);
    public void clearEvernoteToken();
    public boolean hasEvernoteToken();
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setActive(boolean active);
    public String getFacebookToken();
    public String getTwitterConsumerKey();
    public String getTwitterConsumerSecret();
    public String getTwitterOauthToken();
    public String getTwitterOauthTokenSecret();
    public String getEvernoteToken();
    public int getAuthenticated(int network);
}
