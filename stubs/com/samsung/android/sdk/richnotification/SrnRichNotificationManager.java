// Stand-in for com.samsung.android.sdk.richnotification.SrnRichNotificationManager of the Samsung
// Rich Notification SDK (vendor jar, not on Maven Central): sends rich notifications to the
// watch's notification service. No watch can be had: the stand-in counts as connected once
// started, keeps what was notified (getNotifications) and reports reads/removals coming from the
// watch side through read()/remove().
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SrnRichNotificationManager
{
    public enum ErrorType
    {
        UNKNOWN_ERROR,
        PERMISSION_DENIED,
    }

    public interface EventListener
    {
        void onError(UUID uuid, ErrorType error);

        void onRead(UUID uuid);

        void onRemoved(UUID uuid);
    }

    private final Context _context;
    // One watch: every manager shows on it.
    private static final Map<UUID, SrnRichNotification> _notifications = new LinkedHashMap<UUID, SrnRichNotification>();
    private final List<EventListener> _listeners = new ArrayList<EventListener>();
    private boolean _started;

    public SrnRichNotificationManager(Context context)
    {
        _context = context;
    }

    public void start()
    {
        _started = true;
    }

    public void stop()
    {
        _started = false;
    }

    public boolean isConnected()
    {
        return _started;
    }

    public void registerRichNotificationListener(EventListener listener)
    {
        _listeners.add(listener);
    }

    public void unregisterRichNotificationListener(EventListener listener)
    {
        _listeners.remove(listener);
    }

    public UUID notify(SrnRichNotification notification)
    {
        _notifications.put(notification.getId(), notification);
        return notification.getId();
    }

    public void dismiss(UUID uuid)
    {
        if (null != _notifications.remove(uuid))
        {
            for (EventListener listener : new ArrayList<EventListener>(_listeners))
            {
                listener.onRemoved(uuid);
            }
        }
    }

    //! What is on the watch now.
    public static List<SrnRichNotification> getNotifications()
    {
        return new ArrayList<SrnRichNotification>(_notifications.values());
    }

    //! The user read the notification on the watch.
    public void read(UUID uuid)
    {
        for (EventListener listener : new ArrayList<EventListener>(_listeners))
        {
            listener.onRead(uuid);
        }
    }
}
