// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// makes the store clients of a signed-in session.
package com.evernote.client.android;

import com.evernote.thrift.transport.TTransportException;

public class ClientFactory
{
    private final EvernoteSession _session;

    ClientFactory(EvernoteSession session)
    {
        _session = session;
    }

    public AsyncNoteStoreClient createNoteStoreClient() throws TTransportException
    {
        if (!_session.isLoggedIn())
        {
            throw new TTransportException("not logged in");
        }
        return new AsyncNoteStoreClient();
    }

    public AsyncUserStoreClient createUserStoreClient() throws TTransportException
    {
        if (!_session.isLoggedIn())
        {
            throw new TTransportException("not logged in");
        }
        return new AsyncUserStoreClient();
    }
}
