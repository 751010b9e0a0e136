// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// a note attachment. Only what the app calls.
package com.evernote.edam.type;

public class Resource
{
    private Data _data;
    private String _mime;

    public void setData(Data data) { _data = data; }
    public Data getData() { return _data; }

    public void setMime(String mime) { _mime = mime; }
    public String getMime() { return _mime; }
}
