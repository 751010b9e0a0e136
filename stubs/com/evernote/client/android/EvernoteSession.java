// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// the sign-in session. The Evernote sign-in service is not rebuilt, so authenticate() signs no one
// in: it logs and leaves the session logged out. Only what the app calls.
package com.evernote.client.android;

import android.content.Context;
import android.util.Log;

public class EvernoteSession
{
    public enum EvernoteService
    {
        SANDBOX,
        PRODUCTION
    }

    private static EvernoteSession _instance;

    private final EvernoteService _service;
    private AuthenticationResult _authenticationResult;

    private EvernoteSession(EvernoteService service)
    {
        _service = service;
    }

    public static EvernoteSession getInstance(Context context, String consumerKey, String consumerSecret, EvernoteService service)
    {
        if (_instance == null)
        {
            _instance = new EvernoteSession(service);
        }
        return _instance;
    }

    public static void closeOpenSession()
    {
        _instance = null;
    }

    public void authenticate(Context context)
    {
        Log.i("EvernoteStandIn", "authenticate(" + _service + "): no Evernote sign-in service");
    }

    public boolean isLoggedIn()
    {
        return _authenticationResult != null;
    }

    public AuthenticationResult getAuthenticationResult()
    {
        return _authenticationResult;
    }

    public ClientFactory getClientFactory()
    {
        return new ClientFactory(this);
    }

    public void logOut(Context context)
    {
        _authenticationResult = null;
    }
}
