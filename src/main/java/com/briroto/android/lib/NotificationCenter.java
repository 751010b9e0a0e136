/*
 * Parses JSON push messages by their "type" field, sends each to a per-type handler, and re-raises
 * a non-null handler result on its own listener sink as event 65542 with a value bit for that
 * type. It also keeps a bitmask of pending sync work in shared preferences. sync either runs
 * performSync at once or ORs the bits into the stored mask. start and setActive(true) read and
 * clear the mask and run it. start sets the context that most handlers need; stop clears it, after
 * which handlers skip server work, store sync bits or build bare objects instead.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GSharedPreferences;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/**
 * Owns the event sink that listeners register with for notification events, and the preferences
 * store that holds the pending sync mask.
 */
class NotificationCenter implements GNotificationCenter
{
    /**
     * The preferences are opened in the holder's context under the given prefix, and the mask key
     * is fixed here, so readFlags, appendFlags and skipSync all address the same stored value.
     */
    public NotificationCenter(GContextHolder contextHolder, String prefix)
    {
        _preferences = HalFactory.openSharedPreferences(contextHolder.getContext(), prefix);
        _commonSink = new CommonSink(Helpers.staticString("Notifications"));
        PREFERENCES_SYNC_FLAGS = Helpers.staticString("sync_flags_v2");
    }

    ///////////////////////////////////////////////////////////////////////////
    // GNOTIFICATIONCENTER ///////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    public void start(GBrirotoPrivate briroto)
    {
        // Set before performSync, which dereferences _briroto for any nonzero bit.
        _briroto = briroto;

        // Performing pending sync now
        performSync(readFlags());
    }

    /**
     * After this, handle still parses messages, but invite decoding, viewer posts and echo replies
     * are skipped, sync requests are stored, and raised events carry a null source.
     */
    public void stop()
    {
        _briroto = null;
    }

    /**
     * Only becoming active flushes the stored mask; going inactive leaves pending bits where they
     * are.
     */
    public void setActive(boolean isActive)
    {
        // Performing pending sync now
        if (isActive)
        {
            performSync(readFlags());
        }
    }

    /**
     * Same as the two-argument form with no sender, so an invite built from the message gets a
     * null address.
     */
    public void handle(String message)
    {
        handle(message, null);
    }

    /**
     * Nothing happens for an empty message, unparseable JSON or a missing type. Each known type
     * maps to one value bit: invite 1, viewer 4, data value 8, refresh 16, echo 32, sync 64.
     * n_group and unknown types leave the value at 0 and raise no event. Except for viewer, the
     * bit is set only when the handler returns non-null, and that result becomes the event data.
     */
    public void handle(String message, String from)
    {
        // First, parse payload
        if (!Helpers.isEmpty(message))
        {
            GPrimitive payload = JsonSerializer.toPrimitive(message);
            if (payload != null)
            {
                // Now try to understand what's going on
                String type = payload.getString(Helpers.staticString("type"));
                if (!Helpers.isEmpty(type))
                {
                    int events = 0;
                    Object obj = null;
                    if (type.equals("n_invite"))
                    {
                        //	Notification of some sort
                        obj = handleInvite(payload, message, from);
                        if (obj != null)
                        {
                            events = 1;
                        }
                    }
                    else if (type.equals("n_group"))
                    {
                        // Group notifications are ignored
                    }
                    else if (type.equals("n_viewer"))
                    {
                        handleSomeoneIsViewing();

                        // Raised even when _briroto is null and nothing was posted or refreshed.
                        events = 4;
                    }
                    else if (type.equals("n_data_value"))
                    {
                        obj = handleUserMessage(payload);
                        if (obj != null)
                        {
                            events = 8;
                        }
                    }
                    else if (type.equals("n_refresh"))
                    {
                        obj = handleRefresh(payload);
                        if (obj != null)
                        {
                            events = 16;
                        }
                    }
                    else if (type.equals("n_echo"))
                    {
                        obj = handleEcho(payload);
                        if (obj != null)
                        {
                            events = 32;
                        }
                    }
                    else if (type.equals("n_sync"))
                    {
                        obj = handleSync(payload);
                        if (obj != null)
                        {
                            events = 64;
                        }
                    }

                    // Generate event
                    if (events != 0)
                    {
                        // The source is _briroto, which is null after stop().
                        eventsOccurred(_briroto, 65542, events, obj);
                    }
                }
            }
        }
    }

    /**
     * Returns the code, or null when it is empty. The code is returned even when _briroto is null,
     * so the invite event fires although nothing was decoded. The Invite carries the raw message
     * text and the sender before it goes to decodeInvite with argument 1.
     */
    private String handleInvite(GPrimitive data, String message, String from)
    {
        //  Invite received, notify the package is available.
        String code = data.getString(Helpers.staticString("code"));
        if (Helpers.isEmpty(code))
        {
            code = null;
        }
        else if (_briroto != null)
        {
            GInvitePrivate invite = new Invite(6, null, null, null);
            invite.setText(message);
            invite.setAddress(from);

            //  Attempt decode
            _briroto.decodeInvite(code, 1, invite);
        }

        return code;
    }

    /**
     * Does nothing without a context or when posting is not allowed. Invites are refreshed only
     * while the app is inactive; the server post runs in both cases.
     */
    private void handleSomeoneIsViewing()
    {
        if (_briroto != null && _briroto.okToPost())
        {
            if (!_briroto.isActive())
            {
                GTicketProtocol tp = _briroto.getTicketProtocol();
                tp.refreshInvites();
            }

            GServerPost post = _briroto.getServerPost();
            post.doPost();
        }
    }

    /**
     * Needs a non-empty id and a data object whose t is nonzero and whose n and v are present;
     * otherwise returns null. Example: a data object with t equal to 0 yields null and no event.
     * Without a context, a bare User carrying only the id is built, so the message still reaches
     * this center's listeners.
     */
    private GUserMessage handleUserMessage(GPrimitive data)
    {
        GUserMessage userMessage = null;

        String id = data.getString(Helpers.staticString("id"));
        GPrimitive message = data.get(Helpers.staticString("data"));

        if (!Helpers.isEmpty(id) && message != null)
        {
            long timestamp = message.getLong(Helpers.staticString("t"));
            long partnerId = message.getLong(Helpers.staticString("pid"));
            String name = message.getString(Helpers.staticString("n"));
            GPrimitive value = message.get(Helpers.staticString("v"));
            if (0L != timestamp && null != name && null != value)
            {
                // Create message row
                GDataRow row = new DataRow(timestamp, partnerId, name, value);

                // If context exists, send notification. Otherwise, cache notification data object.
                if (_briroto != null)
                {
                    // Attach user, if it exists
                    GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
                    // With a context, a message is returned only if the cache yields a user. It
                    // raises the 65538/4096 event on _briroto before this center's own event
                    // fires. Otherwise null is returned and neither event fires.
                    GUserPrivate user = userManager.extractFromCache(id, true);
                    if (user != null)
                    {
                        // Create notification
                        userMessage = new UserMessage(user, row);

                        // Issue event now
                        _briroto.eventsOccurred(_briroto, 65538, 4096, userMessage);
                    }
                }
                else
                {
                    GUserPrivate user = new User();
                    user.setId(id);

                    // Create message
                    userMessage = new UserMessage(user, row);
                }
            }
        }

        return userMessage;
    }

    /**
     * Names outside the three known ones are ignored. Example: "user,foo,linked_accounts" gives
     * 1|4 = 5, which goes to sync and is returned as the event data. A string with no known names
     * returns null and raises no event.
     */
    private Long handleRefresh(GPrimitive payload)
    {
        Long ret = null;
        int flags = 0;

        String flagsString = payload.getString(Helpers.staticString("flags"));
        if (!Helpers.isEmpty(flagsString))
        {
            GVector<String> flagsArray = Helpers.split(flagsString, ",");
            int length = flagsArray.size();
            for (int i = 0; i < length; ++i)
            {
                String flag = flagsArray.elementAt(i);
                if (flag.equals("user"))
                {
                    flags |= 1;
                }
                else if(flag.equals("history"))
                {
                    flags |= 2;
                }
                else if (flag.equals("linked_accounts"))
                {
                    flags |= 4;
                }
            }

            if (0 != flags)
            {
                sync(flags);
                ret = (long) flags;
            }
        }

        return ret;
    }

    /**
     * Returns the echoed data, or null if it is empty. The reply is posted only when the context
     * is started and echoing is enabled, but any non-null result still raises the echo event, even
     * when nothing was posted.
     */
    private String handleEcho(GPrimitive payload)
    {
        String ret = payload.getString(Helpers.staticString("data"));
        if (Helpers.isEmpty(ret))
        {
            ret = null;
        }
        else if (_briroto != null)
        {
            if (_briroto.isStarted() && _briroto.isPushEchoingEbabled())
            {
                GServerPost post = _briroto.getServerPost();
                post.invokeEndpoint(new UserEcho(_briroto, ret), true);
            }
        }

        return ret;
    }

    /**
     * Always returns the payload, so every n_sync message raises the 64 event, with or without a
     * favorites field. A favorites version that arrives while stopped, or with no context, stores
     * bit 1, which later runs performSync's own-user refresh step.
     */
    private GPrimitive handleSync(GPrimitive payload)
    {
        String favoritesVersion = payload.getString(Helpers.staticString("favorites"));
        if (!Helpers.isEmpty(favoritesVersion))
        {
            if (_briroto == null || !_briroto.isStarted())
            {
                // Schedule synchronization the next time we wake up
                appendFlags(1);
            }
            else
            {
                GFavoritesManagerPrivate favoritesManager = (GFavoritesManagerPrivate)_briroto.getFavoritesManager();
                favoritesManager.checkFavoritesVersion(favoritesVersion);
            }
        }

        return payload;
    }

    public void sync(int flags)
    {
        // Sync now if the Briroto object is started and either a refresh is forced,
        // the app is active or any history item is active.
        boolean syncNow = (_briroto != null && _briroto.isStarted())
                && (_briroto.getConfigPrivate().shouldForceRefresh()
                    || _briroto.isActive()
                    || _briroto.getHistoryManager().anyActive(false));

        // Deferred bits merge with those already stored: two deferred calls with 1 and 2 leave 3
        // for the next start or activation.
        if (syncNow)
        {
            performSync(flags);
        }
        else
        {
            // Schedule synchronization the next time we wake up
            appendFlags(flags);
        }
    }

    /**
     * Clears only the given bits from the stored mask. Example: a stored 7 with skipSync(2) leaves
     * 5. Bits that sync ran at once were never stored, so this affects only deferred work.
     */
    public void skipSync(int flags)
    {
        int prev = (int) _preferences.getLong(PREFERENCES_SYNC_FLAGS, 0L);
        prev = prev & ~flags;
        _preferences.putLong(PREFERENCES_SYNC_FLAGS, prev);
    }

    /**
     * Reads the mask and zeroes it before returning, so each deferred bit runs only once per
     * flush. The value is stored as a long and narrowed to int here.
     */
    private int readFlags()
    {
        long ret = _preferences.getLong(PREFERENCES_SYNC_FLAGS, 0);
        _preferences.putLong(PREFERENCES_SYNC_FLAGS, 0);

        return (int)ret;
    }

    /**
     * OR keeps earlier bits: a stored 1 plus 4 gives 5, and adding a bit that is already set
     * changes nothing.
     */
    private void appendFlags(int flags)
    {
        int prev = (int) _preferences.getLong(PREFERENCES_SYNC_FLAGS, 0);
        int next = prev | flags;
        _preferences.putLong(PREFERENCES_SYNC_FLAGS, next);
    }

    /**
     * Bit 1 refreshes the own user, bit 2 refreshes invites and bit 4 refreshes linked accounts. A
     * mask of 0 does nothing; any set bit needs _briroto non-null.
     */
    private void performSync(int flags)
    {
        // Intercept profile, history, linked accounts
        if ((flags & 1) != 0)
        {
            GUserManagerPrivate userManagerPrivate = (GUserManagerPrivate)_briroto.getUserManager();
            userManagerPrivate.refreshUser((GUserPrivate)userManagerPrivate.getSelf());
        }

        if ((flags & 2) != 0)
        {
            GTicketProtocol tp = _briroto.getTicketProtocol();
            tp.refreshInvites();
        }

        if ((flags & 4) != 0)
        {
            _briroto.getLinkedAccountsManager().refresh();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // GEVENTSINK ////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    public boolean addListener(GEventListener eventListener)
    {
        return _commonSink.addListener(eventListener);
    }

    public boolean removeListener(GEventListener eventListener)
    {
        return _commonSink.removeListener(eventListener);
    }

    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    /**
     * Forwards the caller's source and codes to the common sink unchanged.
     */
    public void eventsOccurred(GBriroto src, int events, int value, Object data)
    {
        _commonSink.eventsOccurred(src, events, value, data);
    }

    /**
     * Context storage keyed by long id is delegated wholly to the common sink; this class keeps
     * none of its own.
     */
    public boolean hasContext(long id)
    {
        return _commonSink.hasContext(id);
    }

    public void associateContext(long id, Object context)
    {
        _commonSink.associateContext(id, context);
    }

    public Object getContext(long id)
    {
        return _commonSink.getContext(id);
    }

    public void clearContext(long id)
    {
        _commonSink.clearContext(id);
    }

    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    public void deriveContext(GEventSink other)
    {
        _commonSink.deriveContext(other);
    }

    /**
     * Null before start and after stop.
     */
    private GBrirotoPrivate _briroto;

    private CommonSink _commonSink;

    private GSharedPreferences _preferences;
    /**
     * Key of the pending-sync mask in _preferences, assigned in the constructor.
     */
    private String PREFERENCES_SYNC_FLAGS;
}
