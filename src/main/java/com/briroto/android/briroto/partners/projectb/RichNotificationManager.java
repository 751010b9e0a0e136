/*
 * Listens to Briroto events and, for incoming requests and incoming sends, pushes a rich
 * notification to a connected wearable showing the sender's nickname, a message and a launch
 * action. Each notification id is stored against the ticket code in one of two maps. start() must
 * run first: it builds and starts the SDK manager, registers the shared event listener and
 * subscribes to Briroto events, and stop() undoes these in reverse order. Tapping the action sends
 * a broadcast carrying the id to the nested receiver, which calls dismissNotification and, through
 * it, the listener's onRead. Removal callbacks look the id up in both maps.
 */
package com.briroto.android.briroto.partners.projectb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.actions.SrnRemoteLaunchAction;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton that shows incoming Briroto requests and invites as rich notifications on a connected
 * wearable. When the wearable reports a notification removed, it forgets the matching invite.
 */
public class RichNotificationManager implements GEventListener
{
    /**
     * Handles the broadcast callback attached to the view action in createNotification. The "uuid"
     * extra holds the notification id as a string, and intents with no extras or no such key are
     * ignored.
     */
    public static class RichNotificationBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                BaseBundle bundle = intent.getExtras();
                if (bundle != null)
                {
                    String uuidStr = bundle.getString("uuid");

                    if (uuidStr != null)
                    {
                        // The receiver holds no reference to the manager, so it reaches the shared
                        // instance through getInstance.
                        RichNotificationManager.getInstance().dismissNotification(uuidStr);
                    }
                }
            }
        }
    }


    /**
     * Private so that the static _instance is the only instance.
     */
    private RichNotificationManager()
    {

    }

    /**
     * Returns the id that notify reports, or null when sending is disabled, when start() has not
     * set the manager, or when no wearable is connected. eventsOccurred stores an id only when it
     * is non-null.
     */
    private UUID createNotification(GUserTicket userTicket, int message, String uriString)
    {
        if (_disableRichNotifications)
        {
            return null;
        }

        UUID notification = null;

        if (_richNotificationManager != null &&
            _richNotificationManager.isConnected())
        {
            Context context = G.get().getApplicationContext();
            // A fresh random id for each notification; the same id goes into the callback intent
            // so a tap can be mapped back to this notification.
            UUID uuid = UUID.randomUUID();

            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            Bitmap actionBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_watch_open_briroto_app);

            // Build notification
            SrnRichNotification richNotification = new SrnRichNotification(context, uuid);
            SrnImageAsset appIcon = new SrnImageAsset(context.getApplicationContext(), "app_icon", bmp);

            richNotification.setIcon(appIcon);
            // The nickname is HTML-escaped because the title is markup. String.valueOf turns a
            // null nickname into the text "null" instead of throwing.
            richNotification.setTitle("<b><font color='#ffffff'>" + TextUtils.htmlEncode(String.valueOf(userTicket.getUser().getNickname())) + "</font></b>");
            {
                SrnStandardTemplate template = new SrnStandardTemplate();
                // message is a string resource id, resolved to text through G.getStr.
                String text = "<align=center>" + G.getStr(message) + "</align>";
                template.setBody(text);
                richNotification.setPrimaryTemplate(template);
            }

            {
                SrnRemoteLaunchAction viewAction = new SrnRemoteLaunchAction(G.getStr(R.string.view_briroto_title));
                SrnImageAsset actionAsset = new SrnImageAsset(context.getApplicationContext(), "action_icon", actionBmp);
                viewAction.setPackage("glympsecom.Briroto");
                viewAction.setData(Uri.parse(uriString));
                viewAction.setOperation("http://tizen.org/appcontrol/operation/view");
                viewAction.setIcon(actionAsset);

                // The intent targets the nested receiver explicitly and carries the id, which is
                // how a tap on the action reaches dismissNotification.
                Intent callbackIntent = new Intent(context, RichNotificationBroadcastReceiver.class);
                callbackIntent.putExtra("uuid", uuid.toString());
                viewAction.setCallbackIntent(SrnAction.CallbackIntent.getBroadcastCallback(callbackIntent));

                richNotification.addActionWithPermissionCheck(viewAction);
            }

            richNotification.setAlertType(SrnRichNotification.AlertType.SOUND_AND_VIBRATION, SrnRichNotification.PopupType.NORMAL);
            notification = _richNotificationManager.notify(richNotification);
        }

        return notification;
    }
    
    public static RichNotificationManager getInstance()
    {
        return _instance;
    }

    /**
     * When true, createNotification returns null before touching the SDK, so nothing is sent or
     * recorded in the maps.
     */
    public void disableSendingRichNotifications(boolean value)
    {
        _disableRichNotifications = value;
    }

    /**
     * Takes the id as text from the broadcast. Malformed text makes UUID.fromString throw
     * IllegalArgumentException, and the call then returns quietly. It does nothing before start()
     * sets the manager, and delegates to onRead so both paths dismiss the same way.
     */
    public void dismissNotification(String uuid)
    {
        if (_richNotificationManager != null)
        {
            UUID parsed;
            try
            {
                parsed = UUID.fromString(uuid);
            }
            catch (IllegalArgumentException e)
            {
                return;
            }
            _listener.onRead(parsed);
        }
    }

    /**
     * Only events with type1 equal to 1 are handled; type2 is a bit set tested against two masks.
     * object is cast to GUserTicket in both branches, so any other type would throw
     * ClassCastException.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type1, int type2, Object object)
    {
        // The request bits are tested first, so an event with both kinds set produces only the
        // request notification.
        if (1 == type1)
        {
            // Incoming request
            if ((type2 & 0xa00000) != 0)
            {
                GUserTicket userTicket = (GUserTicket)object;
                UUID uuid = createNotification(userTicket, R.string.request_was_received, "briroto.incomingRequest");

                if (uuid != null)
                {
                    // Keyed by notification id so that onRemoved can turn the wearable's id back
                    // into the ticket code.
                    _requestUuidMap.put(uuid, userTicket.getTicket().getCode());
                }
            }
            // Incoming briroto
            else if ((type2 & 0x500000) != 0)
            {
                GUserTicket userTicket = (GUserTicket)object;
                UUID uuid = createNotification(userTicket, R.string.briroto_was_received, "briroto.incomingSend");

                if (uuid != null)
                {
                    _inviteUuidMap.put(uuid, userTicket.getTicket().getCode());
                }
            }
        }
    }

    /**
     * Exceptions from creating, starting or registering the SDK manager are swallowed. If
     * construction throws, the field stays null; if a later step throws, it is set but may not be
     * started. The Briroto listener is added either way, so events keep arriving.
     */
    public void start()
    {
        Context context = G.get().getApplicationContext();

        try
        {
            // Create and start rich notification manager
            _richNotificationManager = new SrnRichNotificationManager(context);
            _richNotificationManager.start();
            _richNotificationManager.registerRichNotificationListener(_listener);
        }
        catch (Exception e)
        {
            // Ignored
        }

        G.get().getBriroto().addListener(this);
    }

    /**
     * Unsubscribes from Briroto events first, so no new notification is built during teardown. The
     * field is cleared only when unregister and stop both complete without throwing.
     */
    public void stop()
    {
        G.get().getBriroto().removeListener(this);

        try
        {
            _richNotificationManager.unregisterRichNotificationListener(_listener);
            _richNotificationManager.stop();
            _richNotificationManager = null;
        }
        catch (Exception e)
        {
            // Ignored
        }
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RichNotificationManager _instance = new RichNotificationManager();
    private boolean _disableRichNotifications = false;
    private SrnRichNotificationManager _richNotificationManager;
    /**
     * Notification id to ticket code for incoming sends; onRemoved reads it.
     */
    private Map<UUID, String> _inviteUuidMap = new HashMap<UUID, String>();
    private Map<UUID, String> _requestUuidMap = new HashMap<UUID, String>();
    /**
     * Shared by start/stop registration and by dismissNotification, which calls onRead directly.
     */
    private SrnRichNotificationManager.EventListener _listener = new SrnRichNotificationManager.EventListener()
        {
            @Override
            public void onError(UUID uuid, SrnRichNotificationManager.ErrorType error)
            {
            }

            @Override
            public void onRead(UUID uuid)
            {
                // Relies on _richNotificationManager being set; dismissNotification checks this
                // before calling here.
                _richNotificationManager.dismiss(uuid);
            }

            @Override
            public void onRemoved(UUID uuid)
            {
                // Each id is stored in only one map, so at most one forget call runs for each
                // removal.
                String info = _inviteUuidMap.get(uuid);

                if (info != null)
                {
                    G.get().getReceivedInvites().forgetTicketInvite(info);
                }

                info = _requestUuidMap.get(uuid);

                if (info != null)
                {
                    G.get().getReceivedInvites().forgetRequestInvite(info);
                }
            }
        };
}
