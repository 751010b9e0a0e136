package com.briroto.android.briroto.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.LinkedList;

/**
 * The app's notification service. While it runs it keeps the ongoing "you are sharing"
 * notification (ActiveBrirotoNotification, which also puts the service in the foreground) up to
 * date with the user's own tickets, posts the arrival (NotificationArrived) and share-received
 * (NotificationReceived) notifications, runs the ETA-beyond-expiration checks, and carries out the
 * notification actions, which arrive as intents whose action is a JSON object whose action key (the one the notifications write) is "PLUS_15", "EXPIRE" (+ "nid") or "CHECK_DURATION" (+ extra "tid").
 */
public class NotificationService extends Service implements GEventListener
{
    //! The running service, null while it is not running; other parts post their notifications
    //! from it.
    public static NotificationService _service;

    // 15 minutes, the extension of the "+15" action.
    private static final long PLUS_15_MS = 15 * 60 * 1000L;

    private GBriroto _briroto;
    private ActiveBrirotoNotification _activeNotification;
    private EtaBeyondExpirationHandler _etaHandler;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        _service = this;
        _briroto = G.get().getBriroto();
        _activeNotification = new ActiveBrirotoNotification(this);
        _etaHandler = new EtaBeyondExpirationHandler();
        _etaHandler.serviceStarted(this, _briroto);

        _briroto.addListener(this);
        GBatteryManager batteryManager = _briroto.getBatteryManager();
        if (null != batteryManager)
        {
            batteryManager.addListener(this);
        }
        GNetworkManager networkManager = _briroto.getNetworkManager();
        if (null != networkManager)
        {
            networkManager.addListener(this);
        }
        listenToActiveTickets();
        _activeNotification.update();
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
                handleAction(command.getString("GLYMPSE_ACTION"), command, intent);
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (null != _briroto)
        {
            _briroto.removeListener(this);
            GBatteryManager batteryManager = _briroto.getBatteryManager();
            if (null != batteryManager)
            {
                batteryManager.removeListener(this);
            }
            GNetworkManager networkManager = _briroto.getNetworkManager();
            if (null != networkManager)
            {
                networkManager.removeListener(this);
            }
            for (GTicket ticket : getOwnTickets())
            {
                ticket.removeListener(this);
            }
        }
        _etaHandler.serviceStopped();
        _activeNotification.remove();
        _service = null;
        super.onDestroy();
    }

    private void handleAction(String name, GPrimitive command, Intent intent)
    {
        if (Helpers.safeEquals(name, "PLUS_15"))
        {
            // Adds 15 minutes to each running share of mine.
            for (GTicket ticket : getOwnTickets())
            {
                if (ticket.isActive())
                {
                    ticket.extend(PLUS_15_MS);
                }
            }
        }
        else if (Helpers.safeEquals(name, "EXPIRE"))
        {
            // Stops all of my running shares and takes down the notification that asked.
            for (GTicket ticket : getOwnTickets())
            {
                if (ticket.isActive())
                {
                    ticket.expire();
                }
            }
            if (command.hasKey("nid"))
            {
                NotificationManagerCompat.from(this).cancel((int)command.getLong("nid"));
            }
        }
        else if (Helpers.safeEquals(name, EtaBeyondExpirationHandler.CHECK_DURATION_ACTION))
        {
            // Warns when the share will end before its arrival.
            String tid = intent.getStringExtra(EtaBeyondExpirationHandler.TICKET_ID_KEY);
            GHistoryManager historyManager = _briroto.getHistoryManager();
            GTicket ticket = ((null != historyManager) && !Helpers.isEmpty(tid)) ? historyManager.findTicketByTicketId(tid) : null;
            if ((null != ticket) && ticket.isActive() && (ticket.getEta() > 0) &&
                    (_briroto.getTime() + ticket.getEta() > ticket.getExpireTime()))
            {
                _etaHandler.showNotificationForTicket(ticket);
            }
        }
    }

    private Iterable<GTicket> getOwnTickets()
    {
        LinkedList<GTicket> tickets = new LinkedList<>();
        GHistoryManager historyManager = (null != _briroto) ? _briroto.getHistoryManager() : null;
        if (null != historyManager)
        {
            for (GTicket ticket : Helpers.emptyIfNull(historyManager.getTickets()))
            {
                if (ticket.isMine())
                {
                    tickets.add(ticket);
                }
            }
        }
        return tickets;
    }

    private void listenToActiveTickets()
    {
        for (GTicket ticket : getOwnTickets())
        {
            if (ticket.isActive())
            {
                ticket.addListener(this);
            }
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        if (1 == type)
        {
            // Ticket added (0x8000) or removed (0x10000), history synced (0x20).
            if ((0 != (code & 0x8000)) && (extra instanceof GTicket))
            {
                ((GTicket)extra).addListener(this);
            }
            else if ((0 != (code & 0x10000)) && (extra instanceof GTicket))
            {
                ((GTicket)extra).removeListener(this);
            }
            else if (0 != (code & 0x20))
            {
                listenToActiveTickets();
            }
            else if ((0 != (code & 0x80000)) && (extra instanceof GTicket))
            {
                // A share of mine reached its destination (XoaManager.ticketArrived).
                new NotificationArrived(this, (GTicket)extra, _briroto.getTime());
            }
            else if ((0 != (code & 0x100000)) && (extra instanceof GUserTicket))
            {
                // Someone shares their location with me (the invite ReceivedInvites offers).
                new NotificationReceived(this, getString(R.string.briroto_from), ((GUserTicket)extra).getUser().getNickname(), 2);
            }
            _activeNotification.update();
        }
        else if (4 == type)
        {
            // A ticket changed (started, extended, expired, viewed ...).
            _activeNotification.update();
        }
        else if (5 == type)
        {
            _activeNotification.networkConditionChanged();
        }
        else if (6 == type)
        {
            _activeNotification.batteryConditionChanged();
        }
    }
}
