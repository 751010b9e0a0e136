// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// the result of a finished sign-in. Only what the app calls.
package com.evernote.client.android;

public class AuthenticationResult
{
    private final String _authToken;
    private final int _userId;

    public AuthenticationResult(String authToken, int userId)
    {
        _authToken = authToken;
        _userId = userId;
    }

    public String getAuthToken() { return _authToken; }

    public int getUserId() { return _userId; }
}
