// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// a note with title, ENML content and attachments. Only what the app calls.
package com.evernote.edam.type;

import java.util.ArrayList;
import java.util.List;

public class Note
{
    private String _title;
    private String _content;
    private List<Resource> _resources;

    public void setTitle(String title) { _title = title; }
    public String getTitle() { return _title; }

    public void setContent(String content) { _content = content; }
    public String getContent() { return _content; }

    public void addToResources(Resource resource)
    {
        if (_resources == null) _resources = new ArrayList<Resource>();
        _resources.add(resource);
    }

    public List<Resource> getResources() { return _resources; }
}
