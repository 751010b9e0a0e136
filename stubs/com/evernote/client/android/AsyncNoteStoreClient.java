// Stand-in for the Evernote Android SDK 1.x (com.evernote:android-sdk, not served by Maven Central):
// the note store client. There is no Evernote service here, so every call reports an exception.
package com.evernote.client.android;

import android.util.Log;

import com.evernote.edam.type.Note;

public class AsyncNoteStoreClient
{
    public void createNote(Note note, OnClientCallback<Note> callback)
    {
        Log.i("EvernoteStandIn", "createNote(" + note.getTitle() + "): no Evernote service");
        callback.onException(new Exception("Evernote service not available"));
    }
}
