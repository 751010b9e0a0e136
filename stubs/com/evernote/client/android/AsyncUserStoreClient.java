// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// the user store client. There is no Evernote service here, so every call reports an exception.
package com.evernote.client.android;

import com.evernote.edam.type.User;

public class AsyncUserStoreClient
{
    public void getUser(OnClientCallback<User> callback)
    {
        callback.onException(new Exception("Evernote service not available"));
    }
}
