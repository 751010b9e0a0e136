package com.briroto.android.hal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * The core's background service. It keeps the process alive while the core runs and carries out
 * the actions of the core's notifications, which arrive as intents whose action is a JSON object:
 * the action key (the one the notifications write) with its name, "tid" ticket id, "nid" notification id.
 */
public class BrirotoService extends Service
{
    //! The running core; set by ServiceWrapper.start and cleared by ServiceWrapper.stop.
    public static GBrirotoPrivate _briroto;

    private static boolean _timeSynchronizationEnabled = true;
    private static boolean _xoaNotificationsEnabled = false;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            String action = (null == intent) ? null : intent.getAction();
            GPrimitive command = Helpers.isEmpty(action) ? null : JsonSerializer.toPrimitive(action);
            if ((null != command) && command.isObject())
            {
                handleAction(command);
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        // Without a running core there is nothing to keep alive.
        if (null == _briroto)
        {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    //! "expire" ends the ticket and removes its notification, "clear" removes the notification,
    //! "request" opens the app to answer a request.
    public void handleAction(GPrimitive command)
    {
        String name = command.getString("GLYMPSE_ACTION");
        String tid = command.getString("tid");
        if (Helpers.safeEquals(name, "expire") && (null != _briroto) && !Helpers.isEmpty(tid))
        {
            GTicket ticket = _briroto.getHistoryManager().findTicketByTicketId(tid);
            if (null != ticket)
            {
                ticket.expire();
            }
        }
        if (command.hasKey("nid") && (Helpers.safeEquals(name, "expire") || Helpers.safeEquals(name, "clear")))
        {
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel((int)command.getLong("nid"));
        }
        if (Helpers.safeEquals(name, "request"))
        {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (null != launch)
            {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.putExtra("tid", tid);
                startActivity(launch);
            }
        }
    }

    //! Intent to this service that answers the request ticket.
    public static Intent getServiceRequestIntent(Context context, GTicket ticket)
    {
        Intent intent = new Intent(context, BrirotoService.class);
        intent.setAction("{\"GLYMPSE_ACTION\":\"request\",\"tid\":\"" + Helpers.safeStr(ticket.getId()) + "\"}");
        return intent;
    }

    //! Whether a clock change resynchronizes the server time (see ServiceWrapper.TimeSetReceiver).
    public static boolean isTimeSynchronizationEnabled()
    {
        return _timeSynchronizationEnabled;
    }

    public static void enableXoaNotifications(boolean enabled)
    {
        _xoaNotificationsEnabled = enabled;
    }

    //! Notifications are built by the app; the core's side needs only the service declared.
    public static void initializeNotifications()
    {
        Debug.log(Debug.INFO, "BrirotoService.initializeNotifications()");
    }
}
