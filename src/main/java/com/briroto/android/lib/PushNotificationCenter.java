/*
 * Routes each incoming push payload by its "type" field to a handler. It also keeps pending sync
 * bits in shared preferences, so refresh work asked for while the engine is absent or idle runs
 * later. handle parses the JSON, runs the matching handler and ORs one bit per processed type into
 * a code. If any bit is set, it forwards that code and the handler's context to listeners through
 * the CommonSink. sync applies its flags at once when the engine is started and active, forced to
 * refresh, or has active history; otherwise it stores them. start and setActive(true) read, clear
 * and apply the stored bits.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GSharedPreferences;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

public class PushNotificationCenter implements GNotificationCenter
{
    /**
     * These strings are compared with the payload's "type" field in handle. Each recognised type
     * except "n_group" can add its own bit to the listener code.
     */
    final static String NOTIFY_TYPE_INVITE       = "n_invite";
    final static String NOTIFY_TYPE_GROUP        = "n_group";
    final static String NOTIFY_TYPE_VIEWER       = "n_viewer";
    final static String NOTIFY_TYPE_DATA_VALUE   = "n_data_value";
    final static String NOTIFY_TYPE_SYNC         = "n_sync";
    final static String NOTIFY_TYPE_REFRESH      = "n_refresh";
    final static String NOTIFY_TYPE_ECHO         = "n_echo";
    final static String NOTIFY_TYPE_CONFIG       = "n_config";
    final static String NOTIFY_TYPE_CARDS_FEED   = "n_cards_feed";
    final static String NOTIFY_TYPE_CARD         = "n_card";

    /**
     * The preferences opened here hold the pending sync bits under the key sync_flags_v2.
     * isPushEnabled stays false until a payload with a non-empty type arrives.
     */
    public PushNotificationCenter(GContextHolder holder, String preferencesName)
    {
        _preferences  = HalFactory.openSharedPreferences(holder.getContext(), preferencesName);
        _sink         = new CommonSink(Helpers.staticString("Notifications"));
        _syncFlagsKeyString = Helpers.staticString("sync_flags_v2");
        _pushEnabled  = false;
    }

    // GNotificationCenter
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        // Flags queued while no engine was attached are read and cleared in preferences before
        // they are applied, so each stored bit runs once.
        applySyncFlags(takeSyncFlags());
    }
    @Override
    public void stop()
    {
        // With no engine, sync only queues flags. Handlers that need the engine skip their work
        // or, for data values, return a placeholder.
        _briroto = null;
    }
    @Override
    public void setActive(boolean active)
    {
        // setActive(false) does nothing. Pending flags stay stored until the next activation or
        // start.
        if (active)
        {
            applySyncFlags(takeSyncFlags());
        }
    }
    @Override
    public boolean isPushEnabled()
    {
        return _pushEnabled;
    }
    @Override
    public void handle(String notificationPayload)
    {
        handle(notificationPayload, null);
    }
    @Override
    public void handle(String notificationPayload, String pushToken)
    {
        // When a forced refresh is configured, every queued job is retried before the payload is
        // looked at, even when the payload is empty.
        if (null != _briroto && _briroto.isStarted() && _briroto.getConfigPrivate().shouldForceRefresh()) {
            _briroto.getJobQueue().retryAll(false);
        }

        String typeString;
        GPrimitive notification;
        // Bits used: invite 1, viewer 4, data value 8, refresh 16, echo 32, sync 64, config 128,
        // cards feed 256, card 512. For example, a refresh payload with flags "user" produces code
        // 16 and context Long 1.
        int processedNotifications = 0;
        Object context = null;

        // An empty payload, JSON that does not parse, or an empty type leaves the code at 0, and
        // listeners are not called.
        if (!Helpers.isEmpty(notificationPayload))
        {
            notification = JsonSerializer.toPrimitive(notificationPayload);
            if (null != notification)
            {
                typeString = notification.getString(Helpers.staticString("type"));
                if (!Helpers.isEmpty(typeString))
                {
                    // Set on the first payload with a non-empty type, even one not recognised
                    // below, and never reset in this class.
                    _pushEnabled = true;
                    if (typeString.equals(NOTIFY_TYPE_INVITE))
                    {
                        context = handleInvite(notification, notificationPayload, pushToken);
                        if (context != null)
                        {
                            // For invite, data value, refresh, echo and sync, the bit is set only
                            // when the handler returns a non-null context.
                            processedNotifications |= 1;
                        }
                    }
                    else if (typeString.equals(NOTIFY_TYPE_GROUP))
                    {
                        // Group notifications are not processed here
                    }
                    else if (typeString.equals(NOTIFY_TYPE_VIEWER))
                    {
                        // Viewer notifications are counted whether or not postPendingUpdates
                        // actually posted anything.
                        postPendingUpdates();
                        processedNotifications |= 4;
                    }
                    else if (typeString.equals(NOTIFY_TYPE_DATA_VALUE))
                    {
                        context = onDataValueNotification(notification);
                        if (context != null)
                        {
                            processedNotifications |= 8;
                        }
                    }
                    else if (typeString.equals(NOTIFY_TYPE_REFRESH))
                    {
                        context = onRefreshNotification(notification);
                        if (context != null)
                        {
                            processedNotifications |= 16;
                        }
                    }
                    else if (typeString.equals(NOTIFY_TYPE_ECHO))
                    {
                        context = onEchoNotification(notification);
                        if (context != null)
                        {
                            processedNotifications |= 32;
                        }
                    }
                    else if (typeString.equals(NOTIFY_TYPE_SYNC))
                    {
                        context = onSyncNotification(notification);
                        if (context != null)
                        {
                            processedNotifications |= 64;
                        }
                    }
                    else if (typeString.equals(NOTIFY_TYPE_CONFIG))
                    {
                        // Config is always counted, even when no engine is attached and the
                        // request is skipped, and listeners get a null context.
                        onConfigNotification(notification);
                        processedNotifications |= 128;
                        context = null;
                    }
                    else if (typeString.equals(NOTIFY_TYPE_CARDS_FEED))
                    {
                        // Both card handlers return the notification itself, which is non-null
                        // here, so their bits are always set.
                        context = onCardsFeedNotification(notification);
                        processedNotifications |= 256;
                    }
                    else if (typeString.equals(NOTIFY_TYPE_CARD))
                    {
                        context = onCardNotification(notification);
                        processedNotifications |= 512;
                    }
                }
            }
        }

        // Notify listeners of the processed notification
        if (processedNotifications != 0)
        {
            // Only the context of the one matched handler is passed on. _briroto is passed as it
            // is, even when it is null.
            eventsOccurred(_briroto, GEP.LISTENER_PUSH, processedNotifications, context);
        }
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        // All listener and context bookkeeping is delegated to the CommonSink made in the
        // constructor.
        return _sink.addListener(listener);
    }
    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _sink.removeListener(listener);
    }
    @Override
    public GArray<GEventListener> getListeners()
    {
        return _sink.getListeners();
    }
    @Override
    public void associateContext(long contextId, Object context)
    {
        _sink.associateContext(contextId, context);
    }
    @Override
    public void deriveContext(GEventSink baseSink)
    {
        _sink.deriveContext(baseSink);
    }
    @Override
    public Object getContext(long contextId)
    {
        return _sink.getContext(contextId);
    }
    @Override
    public boolean hasContext(long contextId)
    {
        return _sink.hasContext(contextId);
    }
    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _sink.getContextKeys();
    }
    @Override
    public void clearContext(long contextId)
    {
        _sink.clearContext(contextId);
    }
    // End GNotificationCenter

    // GEventDispatcher
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object context)
    {
        _sink.eventsOccurred(briroto, type, code, context);
    }
    // End GEventDispatcher

    @Override
    public void sync(int flags)
    {
        // Flags are applied now only if the engine is started and one of these holds: forced
        // refresh, active, or any history active. Otherwise they are ORed into the stored bits.
        // For example, sync(2) while idle with 1 stored leaves 3 stored.
        if (null != _briroto && _briroto.isStarted() && (_briroto.getConfigPrivate().shouldForceRefresh() || _briroto.isActive() || _briroto.getHistoryManager().anyActive(false)))
        {
            applySyncFlags(flags);
        }
        else
        {
            addPendingSyncFlags(flags);
        }
    }

    public final GPrimitive onSyncNotification(GPrimitive notification)
    {
        String stringValue;

        // Handle favorites item, if present
        stringValue = notification.getString(Helpers.staticString("favorites"));
        // When the engine is missing or not started, bit 1 is queued. applySyncFlags later treats
        // bit 1 as a user refresh rather than a favorites version check.
        if (!Helpers.isEmpty(stringValue))
        {
            if (null == _briroto||  !_briroto.isStarted())
            {
                addPendingSyncFlags(1);
            }
            else
            {
                GFavoritesManagerPrivate favoritesManager = (GFavoritesManagerPrivate)_briroto.getFavoritesManager();
                favoritesManager.checkFavoritesVersion(stringValue);
            }
        }

        // Pass through unmodified for now
        return notification;
    }

    public final String onEchoNotification(GPrimitive notification)
    {
        String keyString = Helpers.staticString("data");
        String stringValue = notification.getString(keyString);
        // The data string is returned whether or not the echo was sent. Sending needs a started
        // engine with echoing enabled, and it also refreshes invites.
        if (!Helpers.isEmpty(stringValue))
        {
            if (null != _briroto && _briroto.isStarted() && _briroto.isPushEchoingEbabled())
            {
                _briroto.getServerPost().invokeEndpoint(new EchoRequest(_briroto, stringValue), false);
                _briroto.getTicketProtocol().refreshInvites();
            }
            return stringValue;
        }
        return null;
    }
    public final Long onRefreshNotification(GPrimitive notification)
    {
        // Handle refresh items, if present
        int sync = 0;
        // "flags" is a comma-separated list. "user", "history" and "linked_accounts" add bits 1, 2
        // and 4 to sync. "card_types", "pois" and "premium_tags_config" act at once and add no
        // bit, and unknown tokens are ignored. For example, "user,pois" syncs POIs now and returns
        // 1L, while "pois" alone returns null, so handle does not count it.
        String keyString = Helpers.staticString("flags");
        String stringValue = notification.getString(keyString);
        if (!Helpers.isEmpty(stringValue))
        {
            GVector<String> flags = Helpers.split(stringValue, ",");
            for (int i = flags.size(), j = 0; j < i; ++j)
            {
                String userFlagString = flags.elementAt(j);
                if (userFlagString.equals("user"))
                {
                    sync |= 1;
                }
                else if (userFlagString.equals("history"))
                {
                    sync |= 2;
                }
                else if (userFlagString.equals("linked_accounts"))
                {
                    sync |= 4;
                }
                else if (userFlagString.equals("card_types"))
                {
                    if (null != _briroto)
                    {
                        GCardManagerPrivate cardManager = _briroto.getCardManagerPrivate();
                        if (cardManager != null)
                        {
                            cardManager.handleCardTypesNotification();
                        }
                    }
                }
                else if (userFlagString.equals("pois"))
                {
                    if (null != _briroto)
                    {
                        GPoiManagerPrivate poiManagerPrivate = _briroto.getPoiManagerPrivate();
                        if (poiManagerPrivate != null)
                        {
                            poiManagerPrivate.syncWithServer();
                        }
                    }
                }
                else if (userFlagString.equals("premium_tags_config"))
                {
                    if (null != _briroto)
                    {
                        GGroupManagerPrivate groupMgr = (GGroupManagerPrivate)_briroto.getGroupManager();
                        if (null != groupMgr)
                        {
                            groupMgr.refreshOwnedGroups();
                        }
                    }
                }
            }
        }

        // Sync requested areas, if anything to do
        if (0 != sync)
        {
            // Track data we may have modified so it can be passed to listeners
            long syncLong = (long)sync;
            // Goes through sync, so the bits may be queued in preferences instead of applied now.
            sync(sync);
            return syncLong;
        }

        // Return that nothing was applied
        return null;
    }
    public final GUserMessage onDataValueNotification(GPrimitive notification)
    {
        // Retrieve a few items
        String  userId = notification.getString(Helpers.staticString("id"));
        GPrimitive dataValue = notification.get(Helpers.staticString("data"));
        // A row is built only when id, the data object, a non-zero "t", a name "n" and a value "v"
        // are all present. "pid" is not checked.
        if (!Helpers.isEmpty(userId) && dataValue != null)
        {
            long sourceTime = dataValue.getLong(Helpers.staticString("t"));
            long sequence = dataValue.getLong(Helpers.staticString("pid"));
            String name = dataValue.getString(Helpers.staticString("n"));
            GPrimitive value = dataValue.get(Helpers.staticString("v"));
            if ((0 != sourceTime) && (null != name) && (null != value))
            {
                // Derive a valid data row for this message
                DataRow dataRow = new DataRow(sourceTime, sequence, name, value);

                // Only apply directly to internal model if available
                if (null != _briroto)
                {
                    // Match data row to a cached user and prepare notification
                    GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();

                    GUserPrivate user = userManager.extractFromCache(userId, true);
                    if (null != user)
                    {
                        GUser self = userManager.getSelf();
                        // The platform event fires only when there is no self user or the id
                        // belongs to self. Values for other cached users, or for users not in the
                        // cache, return null.
                        if (null == self || Helpers.safeEquals(userId, self.getId()))
                        {
                            UserMessageItem um = new UserMessageItem(user, dataRow);

                            // Listeners and User-specific listeners are notified of the data value
                            _briroto.eventsOccurred(_briroto, GEP.LISTENER_PLATFORM, GEP.PLATFORM_USER_MESSAGE, um);

                            return um;
                        }
                    }
                }
                else
                {
                    // Use a placeholder user carrying only the id
                    GUserPrivate user = new UserImpl();
                    user.setId(userId);
                    UserMessageItem um = new UserMessageItem(user, dataRow);
                    return um;
                }
            }
        }
        return null;
    }
    public final void onConfigNotification(GPrimitive notification)
    {
        // With no engine, nothing is requested, but handle still counts the config bit.
        if (null == _briroto)
        {
            return;
        }

        // Sync endpoints required for site configuration
        ConfigRequest configRequest = new ConfigRequest(_briroto);
        _briroto.getServerPost().invokeEndpoint(configRequest, true);
    }
    public final GPrimitive onCardsFeedNotification(GPrimitive notification)
    {
        if (null == _briroto)
        {
            // The notification is returned even when no engine or card manager exists, so handle
            // still sets the cards feed bit.
            return notification;
        }

        GCardManagerPrivate cardManagerPrivate = _briroto.getCardManagerPrivate();
        if (null == cardManagerPrivate)
        {
            return notification;
        }

        cardManagerPrivate.handleCardsFeedNotification(notification);

        // Pass through unmodified for now
        return notification;
    }
    public final GPrimitive onCardNotification(GPrimitive notification)
    {
        if (null == _briroto)
        {
            // As with the cards feed, the notification is returned even when nothing handled it.
            return notification;
        }

        GCardManagerPrivate cardManagerPrivate = _briroto.getCardManagerPrivate();
        if (null == cardManagerPrivate)
        {
            return notification;
        }

        cardManagerPrivate.handleCardNotification(notification);

        // Pass through unmodified for now
        return notification;
    }
    public final String handleInvite(GPrimitive notification, String notificationPayload, String pushToken)
    {
        String stringValue = notification.getString(Helpers.staticString("code"));
        if (!Helpers.isEmpty(stringValue))
        {
            if (null != _briroto)
            {
                TicketInvite invite = new TicketInvite(6, null, null, null);
                // The invite carries the raw payload text and the push token alongside the code
                // passed to decodeInvite.
                invite.setText(notificationPayload);
                invite.setAddress(pushToken);
                _briroto.decodeInvite(stringValue, 1, invite);
            }
            // The code is returned even with no engine, so handle still counts the invite.
            return stringValue;
        }
        return null;
    }

    public final int takeSyncFlags()
    {
        // Reads and resets the stored bits in one step. They are kept as a long in preferences and
        // narrowed to int here.
        int flags= (int)_preferences.getLong(_syncFlagsKeyString, 0);
        _preferences.putLong(_syncFlagsKeyString, 0);
        return flags;
    }

    /**
     * Clears the given flags from the locally stored pending sync flags.
     * @param flags sync flags to clear
     */
    @Override
    public void skipSync(int flags)
    {
        int storedFlags = (int)_preferences.getLong(_syncFlagsKeyString, 0);
        // For example, stored 7 with skipSync(2) leaves 5. Bits not stored are unaffected.
        flags = storedFlags & ~flags;
        _preferences.putLong(_syncFlagsKeyString, flags);
    }

    public final void addPendingSyncFlags(int flags)
    {
        // ORing makes a repeated request for the same bit harmless; it is stored once.
        int pendingFlags = flags | (int)_preferences.getLong(_syncFlagsKeyString, 0);
        _preferences.putLong(_syncFlagsKeyString, pendingFlags);
    }
    /**
     * Bits: 1 refreshes the user, 2 refreshes the ticket list, 4 refreshes linked accounts; other
     * bits are ignored. _briroto must be set, because setActive calls this without checking.
     */
    public final void applySyncFlags(int flags)
    {
        // Test if a user sync is needed
        if (0 != (flags & 1))
        {
            GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
            userManager.refreshUser((GUserPrivate)userManager.getSelf());
        }

        // Test if a ticket list sync is needed
        if (0 != (flags & 2))
        {
            _briroto.getTicketProtocol().refreshInvites(true);
        }

        // Test if a linked accounts sync is needed
        if (0 != (flags & 4))
        {
            _briroto.getLinkedAccountsManager().refresh();
        }
    }
    public final void postPendingUpdates()
    {
        // Nothing happens without an engine or when okToPost is false. When the engine is not
        // active, invites are refreshed before the post.
        if (null != _briroto && _briroto.okToPost())
        {
            if (!_briroto.isActive())
            {
                _briroto.getTicketProtocol().refreshInvites();
            }
            _briroto.getServerPost().doPost();
        }
    }

    /**
     * Null before start and after stop. Most handlers check it before use.
     */
    public GBrirotoPrivate    _briroto;
    public GSharedPreferences _preferences;
    public String             _syncFlagsKeyString;
    public CommonSink         _sink;
    public boolean            _pushEnabled;
}
