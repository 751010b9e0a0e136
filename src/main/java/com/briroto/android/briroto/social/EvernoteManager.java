/*
 * Wraps an Evernote session for the app and turns ticket invites into Evernote notes. start picks
 * the production or sandbox service from the EvernoteServer preference, opens the session, creates
 * the EvernoteInviteHandler and a fresh user, and restores the stored user name; most other
 * methods depend on fields that start sets. Login runs through beginLogin and authorizeResult,
 * which saves the auth token and refreshes the user name. createNote waits for an invite snapshot,
 * then sendNote uploads it as a PNG resource with an HTML summary from createNoteContent and
 * reports to a NoteCreationListener. State changes go out through CommonSink as events of type
 * 2147419538 with flag bits 1, 2, 4 and 8.
 */
package com.briroto.android.briroto.social;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evernote.client.android.AsyncNoteStoreClient;
import com.evernote.client.android.AsyncUserStoreClient;
import com.evernote.client.android.AuthenticationResult;
import com.evernote.client.android.ClientFactory;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.User;
import com.evernote.thrift.transport.TTransportException;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.ui.GDrawableExt;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

class EvernoteManager implements GEvernoteManager
{
    /* -----------------------------------------------------------
     * Constants
     * ----------------------------------------------------------- */
    private static final String CONSUMER_KEY     = "YOUR_CONSUMER_KEY";
    /**
     * Passed with the chosen service to EvernoteSession.getInstance in start.
     */
    private static final String CONSUMER_SECRET  = "YOUR_CONSUMER_SECRET";

    /**
     * Markup pieces for createNoteContent; END_LABEL carries the colon, so makeLabel of Message
     * gives <b>Message:</b>.
     */
    private static final String START_DIV        = "<div>";
    private static final String END_DIV          = "</div>";
    private static final String BR               = "<br/>";
    private static final String START_LABEL      = "<b>";
    private static final String END_LABEL        = ":</b>";

    /**
     * createNote and sendNote call onNoteCreated after the upload succeeds, and onNoteCreateFailed
     * when the snapshot fails, the note store client cannot be created or the upload reports an
     * exception.
     */
    public interface NoteCreationListener
    {
        public void onNoteCreated(final GTicket ticket);

        public void onNoteCreateFailed(final GTicket ticket);
    }
    /* -----------------------------------------------------------
     * Members
     * ----------------------------------------------------------- */
    private CommonSink                          _commonSink;
    /**
     * The service the current session was built for; start compares it with the newly chosen one
     * to decide whether to close the open session.
     */
    private EvernoteSession.EvernoteService     _evernoteService;
    /**
     * Null until start obtains a session; most uses sit inside catch (Throwable) blocks, so a
     * missing session is logged rather than thrown.
     */
    private EvernoteSession                     _evernoteSession;
    /**
     * Created by start, so addInvite needs start to have run first.
     */
    private EvernoteInviteHandler               _evernoteInviteHandler;
    /**
     * Replaced on every start; setUserId and setUserName write its _userId and _name fields
     * directly, and getSelf hands it out.
     */
    private EvernoteUser                        _self;

    /* -----------------------------------------------------------
     * Construction
     * ----------------------------------------------------------- */
    public EvernoteManager()
    {
        // Holds the listeners and the context map that the GEventSink methods below delegate to,
        // and passes on events sent through eventsOccurred.
        _commonSink = new CommonSink(Helpers.staticString("EvernoteManager"));
    }

    /* -----------------------------------------------------------
     * Internals
     * ----------------------------------------------------------- */

    private String createNoteContent(final GTicket ticket)
    {
        // Builds the note's HTML body in a fixed order: a recipients label with one div per
        // invite, a break, optional destination and message blocks each followed by a break, then
        // the duration and the start-to-expire range. User text is escaped; label strings and the
        // invite type text are not.
        final Context context = G.get().getApplicationContext();

        final StringBuilder builder = new StringBuilder();

        builder.append(makeDiv(makeLabel(context.getString(R.string.recipients_title))));

        for (GInvite invite : ticket.getInvites())
        {
            String text = LibFactory.inviteTypeEnumToString(invite.getType());
            // The name is preferred over the address; when both are null the div holds only the
            // type text.
            final String name = (invite.getName() != null) ? invite.getName() : invite.getAddress();
            if (name != null)
            {
                text += ": " + escapeXml(name);
            }
            builder.append(makeDiv(text));
        }

        builder.append(BR);

        // The whole destination block, label included, is skipped when the ticket has none.
        if (ticket.getDestination() != null)
        {
            builder.append(makeDiv(makeLabel(context.getString(R.string.destination_title))));

            builder.append(makeDiv(escapeXml(ticket.getDestination().getName())));

            builder.append(BR);
        }

        if (!Helpers.isEmpty(ticket.getMessage()))
        {
            builder.append(makeDiv(makeLabel(context.getString(R.string.message_title))));

            builder.append(makeDiv(escapeXml(ticket.getMessage())));

            builder.append(BR);
        }

        final String durationTitle = context.getString(R.string.duration_title);

        final String duration = Helpers.formatDuration(ticket.getDuration());

        builder.append(makeDiv(makeLabel(durationTitle))).append(makeDiv(duration));

            // Ticket times go straight into Date, so they are treated as milliseconds since the
            // epoch; formatting uses the device's default locale and time zone, and hh with a
            // gives a 12-hour clock plus an AM/PM marker.
            final Date startTime = new Date(ticket.getStartTime());
            final Date expireTime = new Date(ticket.getExpireTime());

        // Both times share one div, joined as start ---> expire.
        builder.append(makeDiv(String.format("%s ---> %s",
                new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm:ss a").format(startTime),
                new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm:ss a").format(expireTime))));

        return builder.toString();
    }

    // User-supplied text must not break the note markup
    private String escapeXml(final String text)
    {
        // A null text comes back as null; TextUtils.htmlEncode escapes characters such as <, >, &
        // and quotes so names and messages cannot add tags to the note markup.
        return (text == null) ? null : TextUtils.htmlEncode(text);
    }

    /**
     * No escaping here; callers escape user text before wrapping it.
     */
    private String makeDiv(final String text)
    {
        return START_DIV + text + END_DIV;
    }

    private String makeLabel(final String text)
    {
        return START_LABEL + text + END_LABEL;
    }

    /**
     * Runs on the Briroto thread pool, which keeps the PNG encoding and the upload off the calling
     * thread. The snapshot must already be ready, which createNote ensures.
     */
    private void sendNote(final GImage snapshot, final GTicket ticket, final NoteCreationListener noteCreationListener)
    {
        BrirotoThreadPool.instance().submit(new Runnable()
        {
            @Override
            public void run()
            {
                // Expects the ready snapshot's drawable to be a GDrawableExt, reached by casting
                // through GDrawablePrivate.
                final GDrawableExt drawable = (GDrawableExt)(GDrawablePrivate)snapshot.getDrawable();

                final Bitmap bitmap = drawable.getImage().getBitmap();

                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // PNG is lossless, so the quality value 100 does not change the output; the whole
                // encoded image is held in memory.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                final byte[] pngBytes = outputStream.toByteArray();

                try
                {
                    final AsyncNoteStoreClient noteStore = _evernoteSession.getClientFactory().createNoteStoreClient();

                    final Note note = new Note();

                    // The title uses the ticket's start time rather than the upload time, with the
                    // same date pattern as the note body.
                    Date time_stamp = new Date(ticket.getStartTime());

                    final String dateTime = String.format("Saved Briroto - %s", new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm:ss a").format(time_stamp));

                    note.setTitle(dateTime);

                    final Data data = new Data();

                    // Size, hash and body all describe the same bytes; the en-media tag built
                    // below is made from this resource, so its data and MIME type are set before
                    // the content.
                    data.setSize(pngBytes.length);

                    data.setBodyHash(EvernoteUtil.hash(pngBytes));

                    data.setBody(pngBytes);

                    final Resource resource = new Resource();

                    resource.setData(data);

                    resource.setMime("image/png");

                    note.addToResources(resource);

                    final String content = createNoteContent(ticket);

                    // The image tag comes first, then the HTML summary, inside EvernoteUtil's note
                    // prefix and suffix.
                    note.setContent(EvernoteUtil.NOTE_PREFIX + EvernoteUtil.createEnMediaTag(resource) + content + EvernoteUtil.NOTE_SUFFIX);

                    // Asynchronous: the listener is called later from the client's callback, after
                    // this run has returned.
                    noteStore.createNote(note, new OnClientCallback<Note>()
                    {
                        @Override
                        public void onException(Exception e)
                        {
                            noteCreationListener.onNoteCreateFailed(ticket);
                        }

                        @Override
                        public void onSuccess(Note result)
                        {
                            noteCreationListener.onNoteCreated(ticket);
                        }
                    });
                }
                catch (TTransportException e)
                {
                    // Creating the note store client can throw TTransportException, which is
                    // reported the same way as a failed upload.
                    noteCreationListener.onNoteCreateFailed(ticket);
                }
            }
        });
    }

    /**
     * Copies the user id from the authentication result into _self; it needs _self to be set, does
     * nothing without a session or result, and only logs any error.
     */
    private void setUserId()
    {
        try
        {
            if (_evernoteSession != null)
            {
                AuthenticationResult authenticationResult = _evernoteSession.getAuthenticationResult();

                if (authenticationResult != null)
                {
                    _self._userId = authenticationResult.getUserId();
                }
            }
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }
    }

    /**
     * Trims the name, turns an empty one into null, and updates _self._name only when it differs;
     * with store true it also saves the value under EvernoteName. Returns whether it changed, so
     * passing user1 with spaces around it while user1 is already set returns false and writes
     * nothing.
     */
    private boolean setUserName(final String name, final boolean store)
    {
        String userName = Helpers.safeTrim(name);
        if (Helpers.isEmpty(userName)) userName = null;

        if (!Helpers.safeEquals(userName, _self._name))
        {
            _self._name = userName;

            if (store)
            {
                G.get().putPref("EvernoteName", userName);
                G.get().commitPrefs();
            }

            return true;
        }

        return false;
    }

    /* -----------------------------------------------------------
     * GEvernoteManager
     * ----------------------------------------------------------- */

    @Override
    public boolean addInvite(GTicket ticket, GInvite invite)
    {
        return _evernoteInviteHandler.addInvite(ticket, invite);
    }

    @Override
    public boolean addListener(GEventListener listener) {
        return _commonSink.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object context)
    {
        _commonSink.associateContext(key, context);
    }

    @Override
    public void authorizeResult(int requestCode, int resultCode, Intent data)
    {
        // Runs before resultCode is checked, so the user id is read even when login was canceled.
        setUserId();

        if (resultCode == Activity.RESULT_OK) {
            try
            {
                // On success the token is saved under EvernoteToken and refreshSelf fetches the
                // user name asynchronously; a failure here is only logged and the event below
                // still fires.
                final String authToken = _evernoteSession.getAuthenticationResult().getAuthToken();
                G.get().putPref("EvernoteToken", authToken);
                G.get().commitPrefs();
                refreshSelf();
            }
            catch (Throwable e)
            {
                Debug.ex(e, false);
            }
        }

        // Evernote event: 1 on success, 2 when canceled
        eventsOccurred(G.get().getBriroto(), 2147419538, (resultCode == Activity.RESULT_OK) ? 1 : 2, null);
    }

    @Override
    public void beginLogin(Activity activity)
    {
        try
        {
            // Authenticates from the window manager's current activity when there is one,
            // otherwise from G.get().
            ContextWrapper contextWrapper = G.get().getWindowManager().getCurrentActivity();
            _evernoteSession.authenticate((contextWrapper == null) ? G.get() : contextWrapper);
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }
    }

    @Override
    public void clearContext(long key)
    {
        _commonSink.clearContext(key);
    }

    /**
     * Requests a 600 by 600 snapshot of the invite and sends the note once it is ready. The
     * listener removes itself before sending or reporting the failure, so each snapshot is acted
     * on once.
     */
    @Override
    public void createNote(final GTicket ticket, final GInvite invite, final NoteCreationListener noteCreationListener)
    {
        final String code = invite.getCode();

        // Width and height go in as longs, and the invite code is passed both as the first
        // argument and under noCount.
        final GPrimitive options = CoreFactory.createPrimitive(2);

        options.put(Helpers.staticString("width"), 600L);
        options.put(Helpers.staticString("height"), 600L);
        options.put(Helpers.staticString("noCount"), code);

        // The snapshot's state is checked only when an image event with bit 1 arrives.
        final GImage inviteSnapshot = G.get().getBriroto().createInviteSnapshot(code, options, null);

        inviteSnapshot.addListener(new GEventListener()
        {
            @Override
            public void eventsOccurred(GBriroto host, int type, int events, Object extra)
            {
                // Image state change
                if (type == 7)
                {
                    // States other than 2 and 3 leave the listener attached to wait for the next
                    // change.
                    if ((events & 1) != 0)
                    {
                        // Snapshot ready
                        if (inviteSnapshot.getState() == 2)
                        {
                            inviteSnapshot.removeListener(this);

                            sendNote(inviteSnapshot, ticket, noteCreationListener);
                        }
                        // Snapshot failed
                        else if (inviteSnapshot.getState() == 3)
                        {
                            inviteSnapshot.removeListener(this);

                            // A failed note keeps the invite handler's entry, which is tried
                            // again when the pending invites are next processed.
                            noteCreationListener.onNoteCreateFailed(ticket);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void deriveContext(GEventSink sink) {
        _commonSink.deriveContext(sink);
    }

    @Override
    public void eventsOccurred(GBriroto host, int type, int events, Object extra) {
        // Delivers this manager's events to the CommonSink listeners, with this manager wrapped as
        // the source.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), host, type, events, extra);
    }

    @Override
    public Object getContext(long key) {
        return _commonSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _commonSink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return _commonSink.getListeners();
    }

    @Override
    public GEvernoteUser getSelf()
    {
        // Null before the first start.
        return _self;
    }

    @Override
    public boolean hasContext(long key) {
        return _commonSink.hasContext(key);
    }

    @Override
    public boolean isLoggedIn()
    {
        try
        {
            // A null session throws NullPointerException here, which is caught, so the result is
            // false before start or on any error.
            return _evernoteSession.isLoggedIn();
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }

        return false;
    }

    @Override
    public void logout()
    {
        // Order: end the session, clear the name (flag 8 only if one was set), add flag 4, notify,
        // then blank the stored token. With a name set listeners receive 12, otherwise 4.
        int eventFlags = 0;

        try
        {
            _evernoteSession.logOut(G.get());
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }

        // 8: self changed
        eventFlags |= setUserName(null, true) ? 8 : 0;

        // 4: logged out
        eventFlags |= 4;

        eventsOccurred(G.get().getBriroto(), 2147419538, eventFlags, null);

        G.get().putPref("EvernoteToken", "");
        G.get().commitPrefs();
    }

    @Override
    public void refreshSelf()
    {
        try
        {
            // Does nothing unless logged in; the user is fetched asynchronously and errors in the
            // callback are only logged.
            if (isLoggedIn())
            {
                final ClientFactory clientFactory = _evernoteSession.getClientFactory();
                if (clientFactory != null)
                {
                    final AsyncUserStoreClient userStoreClient = clientFactory.createUserStoreClient();
                    if (userStoreClient != null)
                    {
                        userStoreClient.getUser(new OnClientCallback<User>()
                        {
                            @Override
                            public void onException(final Exception e)
                            {
                                Debug.ex(e, false);
                            }

                            @Override
                            public void onSuccess(final User user)
                            {
                                if (user != null)
                                {
                                    // Flag 8 goes out only when the fetched name differs from the
                                    // current one.
                                    if (setUserName(user.getUsername(), true))
                                    {
                                        eventsOccurred(G.get().getBriroto(), 2147419538, 8, null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return _commonSink.removeListener(listener);
    }

    @Override
    public void setServer(final int server)
    {
        // Does nothing when the stored server, default 0, already matches. The preference is
        // written before start, which reads it to choose the service.
        if (G.get().getIntPref("EvernoteServer", 0) != server)
        {
            logout();

            stop();

            G.get().putPref("EvernoteServer", server);
            G.get().commitPrefs();

            start();
        }
    }

    @Override
    public void start()
    {
        try
        {
            // 1 selects the sandbox service; any other value, including the default 0, selects
            // production.
            boolean useSandbox = (1 == G.get().getIntPref("EvernoteServer", 0));

            EvernoteSession.EvernoteService newEvernoteService = useSandbox ? EvernoteSession.EvernoteService.SANDBOX : EvernoteSession.EvernoteService.PRODUCTION;

            // An open session for the other service is closed first, so getInstance builds one for
            // the newly chosen service.
            if (_evernoteSession != null && newEvernoteService != _evernoteService)
            {
                EvernoteSession.closeOpenSession();
            }

            _evernoteService = newEvernoteService;

            _evernoteSession = EvernoteSession.getInstance(G.get(), CONSUMER_KEY, CONSUMER_SECRET, _evernoteService);
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }

        // Runs even when the session setup failed; constructing the handler loads its pending
        // invites and registers it with G.get().getBriroto().
        _evernoteInviteHandler = new EvernoteInviteHandler();

        _self = new EvernoteUser();

        setUserId();

        // The stored name is restored only when logged in; otherwise the name becomes null without
        // touching the preference, and flag 8 is sent only if that changed it.
        if (setUserName(isLoggedIn() ? G.get().getStringPref("EvernoteName", null) : null, false))
        {
            eventsOccurred(G.get().getBriroto(), 2147419538, 8, null);
        }
    }

    /**
     * Does no teardown; setServer calls it between logout and start.
     */
    @Override
    public void stop()
    {
    }
}
