/*
 * Declares the Evernote manager contract: start and stop, logging in through an activity whose
 * result goes to authorizeResult, reporting the current user, and adding or creating notes for a
 * ticket's invite, with events delivered as a GEventSink.
 */
package com.briroto.android.briroto.social;

import android.app.Activity;
import android.content.Intent;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;

public interface GEvernoteManager extends GEventSink
{
    void start();

    void stop();

    void beginLogin(Activity context);

    void authorizeResult(int requestCode, int resultCode, Intent data);

    void logout();

    boolean isLoggedIn();

    GEvernoteUser getSelf();

    void refreshSelf();

    void setServer(int server);

    boolean addInvite(GTicket ticket, GInvite invite);

    void createNote(GTicket ticket, GInvite invite, EvernoteManager.NoteCreationListener listener);
}
