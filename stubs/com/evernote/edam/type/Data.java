// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// the note resource data type. Only what the app calls.
package com.evernote.edam.type;

public class Data
{
    private int _size;
    private byte[] _bodyHash;
    private byte[] _body;

    public void setSize(int size) { _size = size; }
    public int getSize() { return _size; }

    public void setBodyHash(byte[] bodyHash) { _bodyHash = bodyHash; }
    public byte[] getBodyHash() { return _bodyHash; }

    public void setBody(byte[] body) { _body = body; }
    public byte[] getBody() { return _body; }
}
