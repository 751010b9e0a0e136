// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// the account user. Only what the app calls.
package com.evernote.edam.type;

public class User
{
    private String _username;

    public User(String username) { _username = username; }

    public String getUsername() { return _username; }
}
