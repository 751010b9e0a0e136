/*
 * Turns app events into wearable notifications: one ongoing notification per active ticket, one
 * per user who sent a pending ticket invite, and a single list of users who are viewing.
 * eventsOccurred dispatches each event by flag bit to the show, update and avatar handlers, which
 * share maps of ticket id and user id to notification id, plus avatars cached by notification id.
 * Avatars load asynchronously: the first post uses a plain one-pixel background and requests the
 * avatar, and when the avatar event arrives the notification is posted again under the same id. A
 * Handler timer pair refreshes the viewer list and clears it if no fresh list arrives.
 */
package com.briroto.android.briroto.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import androidx.core.app.NotificationManagerCompat;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.ui.ActivityHelpers;
import com.briroto.android.briroto.util.TicketCache;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.rpc.RpcMethods;
import com.briroto.android.ui.GDrawableExt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class WearNotificationListener implements GEventListener {

    private Context context;
    /**
     * Ticket id to notification id for every ongoing ticket notification.
     * updateTicketNotifications uses it to reuse ids and to find stale ones to cancel.
     */
    private Map<String, Integer> ticketNotificationIds = new HashMap<String, Integer>();
    /**
     * User id to notification id. A user keeps one id, so a later invite from the same user
     * replaces the earlier notification.
     */
    private Map<String, Integer> userNotificationIds = new HashMap<String, Integer>();
    /**
     * Avatar drawables keyed by notification id, shared by ticket and user notifications, so the
     * load methods can find an avatar by id alone.
     */
    private Map<Integer, GDrawable> avatarDrawables = new HashMap<Integer, GDrawable>();
    private Handler handler;
    /**
     * Pre-incremented, so ticket notification ids start at 1.
     */
    private int ticketNotificationCounter = 0;
    /**
     * Pre-incremented, so user notification ids start at 1001.
     */
    private int userNotificationCounter = 1000;
    /**
     * Milliseconds from showing the viewer list to the next user refresh.
     */
    private int listRefreshDelay = 15000;
    /**
     * Milliseconds after that refresh before the viewer list is cancelled, unless a new list
     * arrives first.
     */
    private int listClearDelay = 10000;

    public WearNotificationListener(Context context) {
        this.context = context;
        // Created on the constructing thread; it runs both timer tasks on that thread's looper.
        handler = new Handler();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);
        // Clears every notification this app has posted, so none are left without an entry in the
        // id maps, which start empty.
        notificationManager.cancelAll();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventCode, int flags, Object payload) {

        // Only event code 1 with bit 0x1 set requests the ticket and user lists.
        if (1 == eventCode && (flags & 0x1) != 0) {
            RpcMethods.getRecentTickets(ConnectionHolder.getConsumer(), false, true);
            RpcMethods.getUsers(ConnectionHolder.getConsumer());
        }

        if (2 == eventCode) {

            // Branches are tested in this order and only the first matching bit is handled, even
            // if the flags carry several.
            if ((flags & 0x2000) != 0) {
                showPendingTicketNotification((GUserTicket)payload, null);
            } else if ((flags & 0x800) != 0) {
                GVector<GTicket> activeTickets = (GVector<GTicket>) payload;
                // An empty list is accepted too, and updateTicketNotifications then cancels every
                // ticket notification it has recorded.
                if (activeTickets != null && (ActivityHelpers.checkForStats(activeTickets) || activeTickets.length() == 0)) {
                    TicketCache.setActiveTickets((GVector) payload);
                    updateTicketNotifications((GVector) payload);
                }
            } else if ((flags & 0x10000) != 0) {
                GArray<GUser> trackedByUsers = (GArray<GUser>) payload;
                if (trackedByUsers != null) {
                    // user is viewing now
                    handler.removeCallbacks(cancelListTask);
                    TicketCache.setTrackedUsers(trackedByUsers);
                    showViewingUsersNotification(trackedByUsers);
                }
            } else if ((flags & 0x20) != 0) {
                GInvitePrivate invite = (GInvitePrivate)payload;
                handleInviteAvatar(invite);
            } else if ((flags & 0x40000) != 0) {
                GUserPrivate user = (GUserPrivate)payload;
                handleUserAvatar(user);
            }
        }
    }

    /**
     * Show ongoing notification with expire and plus 15 actions, bold expire time and view counts
     * @param ticket - Ticket to view
     * @param notificationId - notification ID of ticket
     */
    public Integer showOngoingTicketNotification(GTicket ticket, Integer notificationId) {
        // A null id means a new ticket: it takes the next counter value. A non-null id replaces
        // the notification already posted under that id.
        if (notificationId == null) {
            notificationId = ++ticketNotificationCounter;
        }

        // Recorded before posting so handleInviteAvatar and updateTicketNotifications can find
        // this ticket's id.
        ticketNotificationIds.put(ticket.getId(), notificationId);

        // The timestamp suffix makes each action string unique, and the notification id is the
        // request code. Every PendingIntent here uses FLAG_UPDATE_CURRENT, and extras do not count
        // when intents are matched. With a shared action and request code, the buttons on one
        // ticket's notification would be rewritten with the extras of whichever ticket was shown last.
        Intent expireTicketIntent = new Intent("com.briroto.android.briroto.ACTION_TICKET_EXPIRE" + String.valueOf(System.currentTimeMillis()),
                                               null, context, NotificationIntentService.class);
        expireTicketIntent.putExtra(ActivityHelpers.TICKET_ID, ticket.getId());
        PendingIntent expirePendingIntent = PendingIntent.getService(context, notificationId, expireTicketIntent,
                                                                     PendingIntent.FLAG_UPDATE_CURRENT);

        Intent plusTicketIntent = new Intent("com.briroto.android.briroto.ACTION_TICKET_PLUS_FIFTEEN" + String.valueOf(System.currentTimeMillis()),
                                             null, context, NotificationIntentService.class);
        plusTicketIntent.putExtra(ActivityHelpers.TICKET_ID, ticket.getId());
        PendingIntent plusPendingIntent = PendingIntent.getService(context, notificationId, plusTicketIntent,
                                                                   PendingIntent.FLAG_UPDATE_CURRENT);

        String bigTitle = context.getString(R.string.active_briroto);

        SpannableStringBuilder bigText = new SpannableStringBuilder();
        // Builds a bold line such as "Expires at: 3:45 PM", then the view counts below it at three
        // quarters size.
        appendWithSpans(bigText, context.getString(R.string.expires_at) + ": " + formatExpireTime(context, ticket), new StyleSpan(Typeface.BOLD));
        bigText.append("\n");
        appendWithSpans(bigText, ActivityHelpers.formatViewCounts(context, ticket.getInvites()), new RelativeSizeSpan(0.75f));

        Notification.WearableExtender wearableExtender = new Notification.WearableExtender()
                .addAction(new Notification.Action(
                        R.drawable.ic_big_expire_trans,
                        context.getString(R.string.expire),
                        expirePendingIntent
                ))
                .addAction(new Notification.Action(
                        R.drawable.ic_big_15min_trans,
                        context.getString(R.string.plus_fifteen_short),
                        plusPendingIntent
                ));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Null when no avatar is cached yet. The load then asks for it, and the fixed-color
        // one-pixel bitmap below is used until handleInviteAvatar posts again.
        Bitmap bitmap = loadTicketBitmap(notificationId, ticket);
        if (bitmap == null){
            ColorDrawable drawable = new ColorDrawable(0xFF112A63);
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        Notification notification = new Notification.Builder(context)
                .setContentTitle(bigTitle)
                .setContentText(bigText)
                .setSmallIcon(R.drawable.icon)
                .setOngoing(true)
                .extend(wearableExtender
                        .setBackground(bitmap))
                .build();

        notificationManager.notify(notificationId, notification);

        // Returned so updateTicketNotifications can record ids it did not pass in.
        return notificationId;
    }

    /**
     * Uses the avatar cached under this notification id if there is one. Otherwise it requests the
     * avatar of the ticket's first invite and returns null, leaving the caller to use a fallback.
     */
    private Bitmap loadTicketBitmap(Integer notificationId, GTicket ticket) {
        Bitmap bitmap = null;

        GDrawable drawable = avatarDrawables.get(notificationId);
        if (drawable != null) {
            // Assumes every cached drawable is a GDrawableExt.
            bitmap = ((GDrawableExt) drawable).getImage().getBitmap();
        } else {
            if (ticket.getInvites() != null && ticket.getInvites().length() > 0) {
                RpcMethods.getInviteAvatar(ConnectionHolder.getConsumer(), ticket.getInvites().at(0));
            }
        }

        return bitmap;
    }

    /**
     * Handles an avatar for an invite by finding each cached active ticket whose first invite
     * equals it. The avatar is cached under that ticket's notification id, and the ticket is
     * posted again with the same id, so its notification is updated in place.
     */
    private void handleInviteAvatar(GInvitePrivate invite) {
        GVector<GTicket> activeTickets = TicketCache.getActiveTickets();
        for (GTicket ticket : activeTickets) {
            if (ticket.getId() != null && !ticket.getId().isEmpty()) {
                GArray<GInvite> invites = ticket.getInvites();
                if (invites != null && invites.length() > 0) {
                    if (invites.at(0).isEqual(invite)) {
                        GImage image = invite.getAvatar();
                        if (image != null) {
                            Integer id = ticketNotificationIds.get(ticket.getId());
                            avatarDrawables.put(id, image.getDrawable());
                            showOngoingTicketNotification(ticket, id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Time of day only, with abbreviated fields in the device's time format. The date is never
     * shown.
     */
    public String formatExpireTime(Context context, GTicket ticket) {
        String expireTime = DateUtils.formatDateTime(context,
                ticket.getExpireTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
        return  expireTime;
    }

    /**
     * Each span covers only the text just appended. For example, with "abc" in the builder,
     * appending "de" gives length 5, so spans run from 5 − 2 = 3 to 5.
     */
    private void appendWithSpans(SpannableStringBuilder builder, String main, Object... spans) {
        builder.append(main);
        for (Object span : spans) {
            builder.setSpan(span, builder.length() - main.length(), builder.length(), 0);
        }
    }

    /**
     * Remove unused ongoing notification, and update existing
     * @param payload - Payload with active ticket
     */
    private void updateTicketNotifications(GVector<GTicket> payload) {
        // Collects the notification ids of this payload so that any recorded id not among them can
        // be cancelled.
        Set<Integer> newNotificationIds = new HashSet<Integer>(payload.length());
        for(GTicket ticket : payload) {
            // Tickets without an id get no notification.
            if (ticket.getId() != null && !ticket.getId().isEmpty()) {
                Integer id = ticketNotificationIds.get(ticket.getId());
                if (id == null) {
                    id = showOngoingTicketNotification(ticket, null);
                } else {
                    showOngoingTicketNotification(ticket, id);
                }
                newNotificationIds.add(id);
            }
        }
        // Cleanup runs only when the map holds more entries than the payload has tickets. For
        // example, with the map {A:1, B:2} and a payload of [A], the ids are {1} and 2 > 1, so
        // notification 2 is cancelled and B is removed.
        if (ticketNotificationIds.size() > payload.length()) {
            Vector<Map.Entry<String, Integer>> toRemoveList = new Vector<Map.Entry<String, Integer>>();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            for(Map.Entry<String, Integer> entry : ticketNotificationIds.entrySet()) {
                if (!newNotificationIds.contains(entry.getValue())) {
                    toRemoveList.add(entry);
                }
            }
            // Removal runs in a second pass because removing from the HashMap while iterating its
            // entrySet would throw ConcurrentModificationException.
            for(Map.Entry<String, Integer> toRemoveEntry : toRemoveList) {
                notificationManager.cancel(toRemoveEntry.getValue());
                ticketNotificationIds.remove(toRemoveEntry.getKey());
            }
        }
    }

    private Runnable refreshUsersTask = new Runnable() {
        @Override
        public void run() {
            RpcMethods.getUsers(ConnectionHolder.getConsumer());
            handler.postDelayed(cancelListTask, listClearDelay);
        }
    };

    private Runnable cancelListTask = new Runnable() {
        @Override
        public void run() {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Fixed id 1500 holds the single viewer-list notification.
            notificationManager.cancel(1500);
        }
    };

    private void showViewingUsersNotification(GArray<GUser> trackedByUsers) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // An empty list removes the viewer notification at once and starts no timers.
        if (trackedByUsers.length() == 0) {
            notificationManager.cancel(1500);
        } else {
            handler.postDelayed(refreshUsersTask, listRefreshDelay);

            Notification.WearableExtender wearableExtender = new Notification.WearableExtender();

            // Viewer request codes start at 1, since 0 is taken by the stop-viewing action below.
            int requestCode = 0;
            for (GUser user: trackedByUsers){
                // Each viewer gets a unique action and request code so each "view" button keeps its
                // own USER_ID extra. Without them, every button would open the last user in the loop.
                Intent intent = new Intent("com.briroto.android.briroto.ACTION_TICKET_MAP" + String.valueOf(System.currentTimeMillis()),
                        null, context, NotificationIntentService.class);
                intent.putExtra(ActivityHelpers.USER_ID, user.getId());
                PendingIntent pendingIntent = PendingIntent.getService(context, ++requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                wearableExtender.addAction(new Notification.Action(
                        R.drawable.ic_big_view_map,
                        context.getString(R.string.view_nickname, user.getNickname()),
                        pendingIntent
                ));
            }

            // This action carries no extras and has a fixed action and request code 0, so all
            // posts share one PendingIntent.
            Intent intent = new Intent("com.briroto.android.briroto.ACTION_TICKET_ALL_STOP_VIEWING",
                    null, context, NotificationIntentService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            wearableExtender.addAction(new Notification.Action(
                    R.drawable.ic_big_stop_viewing_transparent,
                    context.getString(R.string.stop_viewing),
                    pendingIntent
            ));
            wearableExtender.setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.view_notif_background));

            Notification notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.briroto_from))
                    .setOngoing(true)
                    .setContentText(joinNicknames(trackedByUsers))
                    .setSmallIcon(R.drawable.icon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .extend(wearableExtender)
                    .build();
            notificationManager.notify(1500, notification);
        }
    }

    /**
     * Joins nicknames with ", ", for example "ann, bob". An empty list gives an empty string.
     */
    private String joinNicknames(GArray<GUser> users) {
        StringBuilder nicknames = new StringBuilder();
        for (GUser user : users) {
            if (nicknames.length() != 0) {
                nicknames.append(", ");
            }
            nicknames.append(user.getNickname());
        }
        return nicknames.toString();
    }

    /**
     * Show ticket notification with view on map action
     * @param ticketInvite - Ticket Invite
     * @param notificationId - notification ID of ticket
     */
    private void showPendingTicketNotification(GUserTicket ticketInvite, Integer notificationId) {
        // A null id marks a new invite. It is cached in TicketCache, and the sender's existing
        // notification id is reused or a new one taken. Calls from handleUserAvatar pass an id and
        // skip the cache, so the invite is not added twice.
        if (notificationId == null) {
            TicketCache.addToPendingTicketInvites(ticketInvite);
            String userId = ticketInvite.getUser().getId();
            Integer id = userNotificationIds.get(userId);
            if (id == null) {
                id = ++userNotificationCounter;
            }
            userNotificationIds.put(userId, id);
            notificationId = id;
        }

        Intent viewTicketIntent = new Intent("com.briroto.android.briroto.ACTION_TICKET_VIEW" + String.valueOf(System.currentTimeMillis()),
                                             null, context, NotificationIntentService.class);
        viewTicketIntent.putExtra(ActivityHelpers.USER_ID, ticketInvite.getUser().getId());
        viewTicketIntent.putExtra(ActivityHelpers.TICKET_CODE, ticketInvite.getTicket().getCode());
        // Carries the notification id with the user id and ticket code to
        // NotificationIntentService. The id also serves as the request code, which keeps one
        // PendingIntent per sender.
        viewTicketIntent.putExtra(ActivityHelpers.NOTIFICATION_ID, notificationId);

        PendingIntent viewPendingIntent = PendingIntent.getService(context, notificationId, viewTicketIntent,
                                                                   PendingIntent.FLAG_UPDATE_CURRENT);

        // As with tickets, null means the avatar was requested and not yet cached, so a one-pixel
        // fixed-color background is used until handleUserAvatar posts again.
        Bitmap bitmap = loadUserBitmap(notificationId, ticketInvite.getUser());
        if (bitmap == null) {
            ColorDrawable drawable = new ColorDrawable(0xFF112A63);
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.briroto_from))
                .setContentText(ticketInvite.getUser().getNickname())
                .setSmallIcon(R.drawable.icon)
                .setPriority(Notification.PRIORITY_HIGH)
                .extend(new Notification.WearableExtender()
                        .setBackground(bitmap)
                        .addAction(new Notification.Action(
                                R.drawable.glogo_v2,
                                context.getString(R.string.view_on_map),
                                viewPendingIntent
                        )));
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Matches the avatar's user against every cached pending invite. Each match caches the avatar
     * under that user's notification id and posts again with the same id. When one user has
     * several invites, the last one in the cache is the one left showing.
     */
    private void handleUserAvatar(GUserPrivate user) {
        GVector<GUserTicket> pendingTicketInvites = TicketCache.getPendingTicketInvites();
        for (GUserTicket ticketInvite : pendingTicketInvites) {
            if (ticketInvite.getUser().getId() != null && !ticketInvite.getUser().getId().isEmpty()) {
                if (user.getId().equals(ticketInvite.getUser().getId())) {
                    GImage image = user.getAvatar();
                    if (image != null) {
                        Integer id = userNotificationIds.get(user.getId());
                        avatarDrawables.put(id, image.getDrawable());
                        showPendingTicketNotification(ticketInvite, id);
                    }
                }
            }
        }
    }

    /**
     * Like loadTicketBitmap: it returns the cached avatar for this id, or requests the user's
     * avatar and returns null.
     */
    private Bitmap loadUserBitmap(Integer notificationId, GUser user) {
        Bitmap bitmap = null;

        GDrawable drawable = avatarDrawables.get(notificationId);
        if (drawable != null) {
            bitmap = ((GDrawableExt) drawable).getImage().getBitmap();
        } else {
            if (user != null) {
                RpcMethods.getUserAvatar(ConnectionHolder.getConsumer(), user);
            }
        }

        return bitmap;
    }
}
