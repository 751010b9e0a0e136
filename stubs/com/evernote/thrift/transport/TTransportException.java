// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// TTransportException of its bundled Thrift runtime. Only what the app calls.
package com.evernote.thrift.transport;

public class TTransportException extends Exception
{
    public TTransportException(String message)
    {
        super(message);
    }
}
