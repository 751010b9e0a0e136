/*
 * Turns group ("card") change events into user-facing messages: a timed snack while the app
 * reports itself active, otherwise a system notification. eventsOccurred is the single entry
 * point; it subscribes the handler to cards, members and activity sinks, and feeds new activity
 * events through processActivity, which filters by a per-card timestamp and dispatches on the
 * event type. An event whose card member or invite cannot be found yet is parked in _pendingEvents
 * under its type and retried when a related event arrives. Posted notifications are recorded in
 * _notificationList so they can be cancelled by card or member, and showLonelyCardDialog offers an
 * empty-group dialog at most once until re-armed.
 */
package com.briroto.android.briroto.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.FragmentSelectMembers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import unnamed.NotificationBase;

public class GroupsNotificationHandler implements GEventListener
{
    /**
     * Construct a new GroupsNotificationHandler.
     */
    public GroupsNotificationHandler()
    {
        // Starts empty; an entry is added only after a system notification is posted, never for
        // snacks.
        _notificationList = new ArrayList<>();
        // Starts empty; keys are created lazily by addPendingEvent and stay in the table even
        // after their list drains to empty.
        _pendingEvents = new Hashtable<>();
    }

    /**
     * Drops every descriptor whose id matches, without cancelling anything with the system;
     * DeleteNotificationReceiver calls it after the user has already dismissed the notification.
     */
    public void clearNotification(int notificationId)
    {
        // Walks from the end so that removing index i does not shift entries that are still to be
        // visited; duplicate ids are all removed.
        for (int i = _notificationList.size() - 1; i >= 0; i--)
        {
            NotificationDescriptor nd = _notificationList.get(i);
            if (NotificationDescriptor.getNotificationId(nd) == notificationId)
            {
                _notificationList.remove(i);
            }
        }
    }

    /**
     * Process the events that that have occurred since the last invocation of this handler, create
     * UI notifications to display info to the end user, and save the time of the "newest" event in
     * this sweep to use as a cutoff time during the next sweep.
     */
    private void processActivity(GBriroto briroto, GCardActivity activity)
    {
        // The card must already be known to the card manager; otherwise the whole batch is ignored
        // and the stored timestamp is left unchanged, so these events can still be processed on a
        // later call.
        final String cardId = activity.getCardId();
        GCard card = briroto.getCardManager().findCardByCardId(cardId);
        if(card == null)
        {
            return;
        }

        // Per-card high-water mark of the newest event seen; events at or before it were handled
        // by an earlier call.
        long lastProcessTime = getLastProcessTime(cardId);
        // Events older than four hours are dropped even if never processed. For example, with a
        // current time of 20,000,000 ms the cutoff is 5,600,000, so an event created at 5,000,000
        // is skipped whatever the stored timestamp is.
        long cutoff = G.get().getBriroto().getTime() - CUTOFF_THRESHOLD;
        for(GCardEvent event :activity.getEvents())
        {
            // Ignore older events.
            long createdTime = event.getCreatedTime();
            // Both bounds use <=, so an event whose time equals the stored mark is treated as
            // already seen.
            if(createdTime <= lastProcessTime
               || createdTime <= cutoff)
            {
                continue;
            }

            // A false result means a card member or invite it refers to could not be resolved yet,
            // so the event is queued for retry rather than lost.
            if(!processEvent(card, event))
            {
                addPendingEvent(event);
            }
        }

        // The mark advances even when some events were queued as pending, because the pending
        // queue, not this timestamp, is what brings them back; skipped old events also count
        // toward the mark.
        GCardEvent mostRecent = activity.getMostRecentEvent();
        if((mostRecent != null)
           && (mostRecent.getCreatedTime() > lastProcessTime))
        {
            // Only moves forward: a most-recent event at or before the stored mark leaves it
            // untouched.
            updateLastProcessTime(cardId, mostRecent.getCreatedTime());
        }
    }

    /**
     * Used by retryPendingEvents, which has only the event; the card is looked up again by the
     * event's card id before dispatching to the two-argument overload.
     */
    private boolean processEvent(GCardEvent event)
    {
        GCard c = G.get().getBriroto().getCardManager().findCardByCardId(event.getCardId());
        return processEvent(c, event);
    }

    /**
     * Returns true when the event needs no further attention and false when it should be queued
     * for retry.
     */
    private boolean processEvent(GCard card, GCardEvent event)
    {
        String type = event.getType();
        // Events with no type, and any type not listed below, count as handled so they never enter
        // the pending queue.
        if (Helpers.isEmpty(type))
        {
            return true;
        }
        switch(type)
        {
            case "invite_added":
                return processInviteAdded(card, event);
            case "member_added":
                return processMemberAdded(card, event);
            case "member_removed":
                return processMemberRemoved(card, event);
            case "member_started_sharing":
                return processMemberStartedSharing(card, event);
        }
        return true;
    }

    /**
     * Returns false both when the invite is not yet on the card and when it is present but not
     * displayable.
     */
    private boolean processInviteAdded(GCard card, GCardEvent event)
    {
        GPrimitive data = event.getData();
        String inviteId = data.getString("invite_id");
        final GCardInvite invite = card.findInviteByInviteId(inviteId);
        if(invite == null)
        {
            return false;
        }

        // showInviteAdded returns true for handled cases, including inviter is self and the
        // deferred-nickname case, so only a missing invite or inviter reaches the lines below.
        if(showInviteAdded(invite))
        {
            return true;
        }

        // Subscribes the handler to the invite itself, so later invite events reach
        // eventsOccurred; the false result also puts the event in the pending queue under
        // "invite_added".
        invite.addListener(this);
        return false;
    }

    /**
     * The member id comes from the event's data under "member_id"; a member not yet on the card
     * makes the event pending.
     */
    private boolean processMemberAdded(GCard card, GCardEvent event)
    {
        final GCardMember cardMember = card.findMemberByMemberId(event.getData().getString("member_id"));
        if (cardMember == null)
        {
            return false;
        }

        // A false result means the member's user has no nickname yet; instead of queuing, a
        // one-shot listener waits for the user to update and then shows the message.
        if(!showGroupMemberJoined(cardMember))
        {
            String userId = cardMember.getUserId();
            GUser user = null;
            if (!Helpers.isEmpty(userId))
            {
                user = G.get().getBriroto().getUserManager().findUserByUserId(userId);
            }

            user.addListener(new GEventListener()
            {
                @Override
                public void eventsOccurred(GBriroto briroto, int event_type, int event_subtype, Object target)
                {
                    // Reacts only to event type 3 with bit 0x1 of the subtype set; the listener
                    // removes itself on first match, so the message is shown at most once per
                    // registration.
                    if ((3 == event_type) && ((event_subtype & 1) != 0))
                    {
                        final GUser user = Helpers.tryCast(target, GUser.class);
                        user.removeListener(this);
                        GroupsNotificationHandler.showGroupMemberJoinedWhenLoaded(GroupsNotificationHandler.this, cardMember);
                    }
                }
            });
        }

        // Returns true even when display was deferred to the listener, so the event is not also
        // queued.
        return true;
    }

    /**
     * The removed member's id is taken from the event data when present, else from the event's own
     * card member id; in the data case that card member id is later read as the member who did the
     * removal.
     */
    private boolean processMemberRemoved(GCard card, GCardEvent event)
    {
        GPrimitive data = event.getData();
        // Example: data present with "member_id" = B and event card member id = A means B was
        // removed by A; with no data, A is the removed member and no remover is looked up.
        String id = data != null ? data.getString("member_id") : event.getCardMemberId();
        GCardMember member = card.findMemberByMemberId(id);
        if(member == null)
        {
            return false;
        }

        showGroupMemberRemoved(member, event);
        return true;
    }

    /**
     * Unlike member_added, the member id comes straight from the event's card member id, not from
     * its data.
     */
    private boolean processMemberStartedSharing(GCard card, GCardEvent event)
    {
        final GCardMember cardMember = card.findMemberByMemberId(event.getCardMemberId());
        if (cardMember == null)
        {
            return false;
        }

        // A false result means the user was missing or had no nickname; a listener is attached
        // only if the user object exists, and true is returned either way so the event is not
        // queued.
        if(!showGroupMemberStartedSharing(cardMember))
        {
            String userId = cardMember.getUserId();
            GUser user = null;
            if (!Helpers.isEmpty(userId))
            {
                user = G.get().getBriroto().getUserManager().findUserByUserId(userId);
            }
            // When the user cannot be found at all, nothing is scheduled and the notification for
            // this event is not shown.
            if (user != null)
            {
                user.addListener(new GEventListener()
                {
                    @Override
                    public void eventsOccurred(GBriroto briroto, int event_type, int event_subtype, Object target)
                    {
                        if ((3 == event_type) && ((event_subtype & 1) != 0))
                        {
                            final GUser user = Helpers.tryCast(target, GUser.class);
                            user.removeListener(this);
                            GroupsNotificationHandler.showGroupMemberStartedSharingWhenLoaded(GroupsNotificationHandler.this, cardMember);
                        }
                    }
                });
            }
        }

        return true;
    }

    /**
     * Reads the stored per-card timestamp used as the lower bound in processActivity.
     */
    private long getLastProcessTime(String cardId)
    {
        return G.get().getGroupNotificationTimestamp(cardId);
    }

    private void updateLastProcessTime(String cardId, long time)
    {
        G.get().saveGroupNotificationTimestamp(cardId, time);
    }

    /**
     * Events are grouped by type string because eventsOccurred retries by type, not by card or
     * member.
     */
    private void addPendingEvent(GCardEvent event)
    {
        String key = event.getType();
        List<GCardEvent> events = _pendingEvents.get(key);
        // Creates the list on the first event of a type; putting it back afterwards is what stores
        // a new list, since an existing one is mutated in place.
        if (events == null)
        {
            events = new ArrayList<>();
        }
        events.add(event);
        _pendingEvents.put(key, events);
    }

    /**
     * A type with no queued events returns at once; otherwise each queued event of that type is
     * dispatched again.
     */
    private void retryPendingEvents(String key)
    {
        // The loop below runs from the end so that removing a handled event does not skip the next
        // one; events that fail again stay queued for the next retry.
        List<GCardEvent> events = _pendingEvents.get(key);
        if (events == null)
        {
            return;
        }

        // Backwards.
        for (int i = events.size() - 1; i >= 0; i--)
        {
            GCardEvent event = events.get(i);
            if (processEvent(event))
            {
                events.remove(i);
            }
        }

        // Re-putting the same list has no effect beyond what the in-place removals already did.
        _pendingEvents.put(key, events);
    }

    /**
     * Returns true when the event is finished with, including for the local user's own sharing,
     * where nothing is shown.
     */
    private boolean showGroupMemberStartedSharing(final GCardMember cardMember)
    {
        if(cardMember.isSelf())
        {
            return true;
        }

        String userId = cardMember.getUserId();
        GUser user = null;
        if (!Helpers.isEmpty(userId))
        {
            user = G.get().getBriroto().getUserManager().findUserByUserId(userId);
        }

        // A missing user or empty nickname means the user's data is not loaded yet, so false tells
        // the caller to defer.
        if (user == null || Helpers.isEmpty(user.getNickname()))
        {
            return false;
        }

        String displayName = HelperCards.getDisplayNameForMember(cardMember);

        String cardId = cardMember.getCardId();
        GCard card = G.get().getBriroto().getCardManager().findCardByCardId(cardId);
        String cardName = card.getName();

        // While isActive reports true a 3000 ms snack replaces the system notification, and
        // nothing is recorded for later cancellation.
        if (G.get().getBriroto().isActive())
        {
            G.get().showSnack(G.getStr(R.string.group_member_started_sharing_detail_1s_2s, displayName, cardName), 3000);
        }
        else
        {
            // The notification looks up the card again by the member's card id to build its text
            // and tap intent.
            BaseNotification notification = new GroupMemberStartedSharingNotification(cardMember);
            notification.show();
            // Recorded under both card and member so either clearNotifications overload can cancel
            // it later.
            rememberNotification(card, cardMember, notification._id);
        }

        return true;
    }

    /**
     * Shows nothing when the removed member's user is the local user, when the card cannot be
     * found, or when the local user was the remover.
     */
    private void showGroupMemberRemoved(GCardMember cardMember, GCardEvent event)
    {
        String userId = cardMember.getUserId();
        GUser user = null;
        if (!Helpers.isEmpty(userId))
        {
            user = G.get().getBriroto().getUserManager().findUserByUserId(userId);
        }

        // Don't send notifications when we ourselves were removed
        if (user != null
            && user.isSelf())
        {
            return;
        }

        // Try to grab card id directly off member, but if it doesn't exist,
        // we can fetch it via the event info associated with this cardMember
        String cardId = cardMember.getCardId() != null ? cardMember.getCardId() : event.getCardId();
        // If neither the member nor the event yields a known card, no message is shown.
        final GCard card = G.get().getBriroto().getCardManager().findCardByCardId(cardId);
        if (card == null)
        {
            return;
        }

        // If the member was kicked by someone, show a different message
        GCardMember kicker = null;
        // A remover is looked up only when the event carries data, matching processMemberRemoved's
        // rule that the event's card member id names the remover in that case.
        GPrimitive data = event.getData();
        if (data != null)
        {
            kicker = card.findMemberByMemberId(event.getCardMemberId());
        }

        // No notification when we removed the member ourselves
        if (kicker != null && kicker.isSelf())
        {
            return;
        }

        // With no remover the "left" wording is used; with one, the "was kicked" wording names
        // both members.
        String cardName = card.getName();
        if(G.get().getBriroto().isActive())
        {
            String message = kicker == null ?
                    G.getStr(R.string.group_member_left_1s_2s, HelperCards.getDisplayNameForMember(cardMember), cardName) :
                    G.getStr(R.string.group_member_was_kicked_1s_2s_3s, HelperCards.getDisplayNameForMember(cardMember), cardName, HelperCards.getDisplayNameForMember(kicker));

            // Removal snacks stay up for 4000 ms, longer than the 3000 ms used for sharing.
            G.get().showSnack(message, 4000);
        }
        else
        {
            // The notification receives the same remover so its text matches what the snack would
            // have said.
            BaseNotification notification = new GroupMemberLeftNotification(card, cardMember, kicker, cardName);
            notification.show();
            rememberNotification(card, cardMember, notification._id);
        }
    }

    /**
     * Returns false only when the user exists but has no nickname; an unresolved user still gets a
     * message using the member's display name.
     */
    private boolean showGroupMemberJoined(GCardMember cardMember)
    {
        String userId = cardMember.getUserId();
        GUser user = null;
        if (!Helpers.isEmpty(userId))
        {
             user = G.get().getBriroto().getUserManager().findUserByUserId(userId);
        }

        // Joining as the local user is handled silently, with true returned so nothing is retried.
        if (user != null && user.isSelf())
        {
            return true;
        }

        GCard card;
        String cardName;

        if (user != null && Helpers.isEmpty(user.getNickname()))
        {
            return false;
        }

        // The card is looked up by the member's card id; its name fills the second placeholder of
        // the message.
        card = G.get().getBriroto().getCardManager().findCardByCardId(cardMember.getCardId());
        cardName = card.getName();

        // Same split as the other show methods: 4000 ms snack when active, otherwise a posted and
        // recorded notification.
        if(G.get().getBriroto().isActive())
        {
            G.get().showSnack(G.getStr(R.string.group_member_joined_1s_2s, HelperCards.getDisplayNameForMember(cardMember), cardName), 4000);
        }
        else
        {
            BaseNotification notification = new GroupMemberJoinedNotification(card, cardMember, cardName);
            notification.show();
            rememberNotification(card, cardMember, notification._id);
        }
        return true;
    }

    /**
     * Needs both the invite record and the inviter; if either is missing, false tells
     * processInviteAdded to listen on the invite and queue the event.
     */
    private boolean showInviteAdded(final GCardInvite cardInvite)
    {
        if (cardInvite.getInvite() == null || cardInvite.getInviter() == null)
        {
            return false;
        }

        String inviteAddress = cardInvite.getInvite().getAddress();
        String inviterId = cardInvite.getInviter().getUserId();

        GUser inviter = G.get().getBriroto().getUserManager().findUserByUserId(inviterId);

        // Invites sent by the local user produce no message.
        if (inviter != null && inviter.isSelf())
        {
            return true;
        }

        // A known inviter with an empty nickname gets a one-shot listener on event type 3 with
        // subtype bit 0x1, after which this method runs again.
        if (inviter != null && Helpers.isEmpty(inviter.getNickname()))
        {
            // NOTE: The user has not had their data retrieved yet, set callback for completion
            inviter.addListener(new GEventListener()
            {
                @Override
                public void eventsOccurred(GBriroto briroto, int event_type, int event_subtype, Object target)
                {
                    if ((3 == event_type) && ((event_subtype & 1) != 0))
                    {
                        final GUser updatedUser = Helpers.tryCast(target, GUser.class);
                        updatedUser.removeListener(this);
                        GroupsNotificationHandler.showInviteAddedWhenLoaded(GroupsNotificationHandler.this, cardInvite);
                    }
                }
            });
            // Returns true so the event is neither queued nor shown twice; the listener is what
            // eventually shows it.
            return true;
        }

        // An inviter who is null reaches here; its name is then replaced by the unknown-user
        // string in both the snack and the notification.
        GCard card = G.get().getBriroto().getCardManager().findCardByCardId(cardInvite.getCardId());
        String cardName = card.getName();

        if(G.get().getBriroto().isActive())
        {
            String inviterNick = inviter != null ? inviter.getNickname() : G.getStr(R.string.share_prompt_unknown_user);
            G.get().showSnack(G.getStr(R.string.group_invite_created_1s_2s_3s, inviterNick, inviteAddress, cardName), 4000);
        }
        else
        {
            // The recorded descriptor has no member id, so only clearing by card can cancel it.
            BaseNotification notification = new GroupInviteSentNotification(card, inviteAddress, inviter);
            notification.show();
            rememberNotification(card, null, notification._id);
        }
        return true;
    }

    /**
     * The only message here not recorded in _notificationList; it is shown after the card's own
     * notifications have been cleared.
     */
    private void showWeWereRemoved(GCard cardWhereRemoved)
    {
        if(G.get().getBriroto().isActive())
        {
            String cardName = cardWhereRemoved.getName();
            String message = G.getStr(R.string.you_have_been_removed_from_a_group_1s, cardName);
            G.get().showSnack(message, 4000);
        }
        else
        {
            // The posted notification is not remembered, so clearNotifications cannot cancel it
            // later.
            new WeWereRemovedNotification(cardWhereRemoved).show();
        }
    }

    /**
     * Cancels with the system and forgets every recorded notification for the card; an empty card
     * id returns early so descriptors with empty ids are not matched.
     */
    private void clearNotifications(GCard card)
    {
        if (Helpers.isEmpty(card.getId()))
        {
            return;
        }

        Context appContext = G.get().getApplicationContext();
        // Iterates from the end because matching entries are removed during the walk.
        for (int i = _notificationList.size()-1; i >= 0; i--)
        {
            NotificationDescriptor nd = _notificationList.get(i);
            if (Helpers.safeEquals(NotificationDescriptor.getCardId(nd), card.getId()))
            {
                // Cancelling by the stored id also removes a notification the system still shows;
                // entries whose notification was already dismissed are simply dropped.
                NotificationManagerCompat.from(appContext).cancel(NotificationDescriptor.getNotificationId(nd));
                _notificationList.remove(i);
            }
        }
    }

    /**
     * Same as the card overload but matches on member id; invite notifications, recorded with a
     * null member id, are not affected.
     */
    private void clearNotifications(GCardMember member)
    {
        if (Helpers.isEmpty(member.getId()))
        {
            return;
        }

        Context appContext = G.get().getApplicationContext();
        for (int i = _notificationList.size()-1; i >= 0; i--)
        {
            NotificationDescriptor nd = _notificationList.get(i);
            if (Helpers.safeEquals(NotificationDescriptor.getMemberId(nd), member.getId()))
            {
                NotificationManagerCompat.from(appContext).cancel(NotificationDescriptor.getNotificationId(nd));
                _notificationList.remove(i);
            }
        }
    }


    /**
     * Null card or member are stored as null ids, which safeEquals is then used to compare against
     * real ids.
     */
    private void rememberNotification(GCard card, GCardMember cardMember, int notificationId)
    {
        final String cardId = card != null ? card.getId() : null;
        final String memberId = cardMember != null ? cardMember.getId() : null;
        _notificationList.add(new NotificationDescriptor(cardId, memberId, notificationId));
    }

    /**
     * Immutable record linking a posted notification id to the card and member it concerns.
     */
    public class NotificationDescriptor
    {
        public NotificationDescriptor(String cardId, String memberId, int notificationId)
        {
            this._cardId = cardId;
            this._memberId = memberId;
            this._notificationId = notificationId;
        }

        public static String getCardId(NotificationDescriptor nd)
        {
            return nd._cardId;
        }

        public static String getMemberId(NotificationDescriptor nd)
        {
            return nd._memberId;
        }

        public static int getNotificationId(NotificationDescriptor nd)
        {
            return nd._notificationId;
        }

        private final String _cardId;
        private final int _notificationId;
        private final String _memberId;
    }

    /**
     * Subclasses must set _id before calling deleteIntent or their tapIntent, because both embed
     * _id; every constructor below assigns it first.
     */
    public abstract class BaseNotification extends NotificationBase
    {
        /**
         * The broadcast tells DeleteNotificationReceiver which id was dismissed so its descriptor
         * can be dropped.
         */
        public PendingIntent deleteIntent()
        {
            Intent intent = new Intent(G.get().getApplicationContext(), DeleteNotificationReceiver.class);
            // PendingIntents are matched by action, not extras, so a random action keeps each
            // notification's delete intent distinct even though all use request code 0.
            intent.setAction(String.valueOf(Math.random()));
            intent.putExtra("nid", _id);
            return PendingIntent.getBroadcast(
                    G.get().getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Posts the builder prepared by the subclass under _id, reusing that id lets dismiss and
         * clearNotifications cancel it.
         */
        public void show()
        {
            try
            {
                int myId = _id;
                Context appContext = G.get().getApplicationContext();

                NotificationManagerCompat notificationCanceller = NotificationManagerCompat.from(appContext);
                // The channel is created on each show; Android keeps an existing channel's
                // settings when it is created again with the same id.
                notificationCanceller.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(appContext.getString(R.string.app_name)).build());
                // A SecurityException from posting is logged and swallowed, yet the caller still
                // records the id as if it were shown.
                Notification notification = _notificationBuilder.build();
                notificationCanceller.notify(myId, notification);
            }
            catch (SecurityException ex)
            {
                Debug.ex(ex, false);
            }

        }

        /**
         * Cancels this notification by its id; no descriptor is removed here.
         */
        public void dismiss()
        {
            Context appContext = G.get().getApplicationContext();
            NotificationManagerCompat.from(appContext).cancel(_id);
        }


        /**
         * Unique per notification; taken from the shared static counter in each subclass
         * constructor.
         */
        protected int _id;
        /**
         * Filled by the subclass constructor and built only when show is called.
         */
        protected NotificationCompat.Builder _notificationBuilder;
    }

    /**
     * Text names the inviter, the invited address and the group; tapping opens the card detail
     * screen.
     */
    public class GroupInviteSentNotification extends BaseNotification
    {
        public GroupInviteSentNotification(GCard card, String inviteAddress, GUser inviter)
        {
            String inviterNick = inviter != null ? inviter.getNickname() : G.getStr(R.string.share_prompt_unknown_user);
            // Post-increment hands out the current counter value and advances it, so notifications
            // created in a row get consecutive ids.
            _id = _nextAvailableId++;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(G.get().getApplicationContext(), CHANNEL_ID);
            builder.setContentTitle(G.getStr(R.string.group_invite_created));
            builder.setContentText(G.getStr(R.string.group_invite_created_1s_2s_3s, inviterNick, inviteAddress, card.getName()));
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(G.getStr(R.string.group_invite_created_1s_2s_3s, inviterNick, inviteAddress, card.getName()));
            builder.setStyle(bigStyle);
            String cardId = card.getId();
            // Built after _id is assigned, since the tap intent carries it and uses it as the
            // request code.
            builder.setContentIntent(tapIntent(cardId));
            builder.setDeleteIntent(deleteIntent());
            builder.setSmallIcon(com.briroto.android.api.R.drawable.notification_received);
            _notificationBuilder = builder;
        }

        /**
         * The request code _id keeps one PendingIntent per notification; FLAG_UPDATE_CURRENT
         * refreshes extras if the same id is reused.
         */
        private PendingIntent tapIntent(String cardId)
        {
            Intent intent = new Intent(G.get().getApplicationContext(), Briroto.class);
            intent.putExtra("is_group", true);
            // The extras select a screen by name and carry the card id and this notification's id
            // for the activity that receives them.
            intent.putExtra("scr", "scr_card_detail");
            intent.putExtra("nid", _id);
            intent.putExtra("cid", cardId);
            return PendingIntent.getActivity(
                    G.get().getApplicationContext(),
                    _id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Looks up the card from the member's card id; tapping targets "scr_card_map" rather than the
     * detail screen.
     */
    public class GroupMemberStartedSharingNotification extends BaseNotification
    {
        public GroupMemberStartedSharingNotification(GCardMember cardMember)
        {
            String displayName = HelperCards.getDisplayNameForMember(cardMember);

            String cardId = cardMember.getCardId();
            GCard card = G.get().getBriroto().getCardManager().findCardByCardId(cardId);
            String cardName = card.getName();

            // Assigned after the name lookups but before the intents that embed it.
            _id = _nextAvailableId++;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(G.get().getApplicationContext(), CHANNEL_ID);
            builder.setContentTitle(G.getStr(R.string.group_member_started_sharing));
            builder.setContentText(G.getStr(R.string.group_member_started_sharing_detail_1s_2s, displayName, cardName));
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(G.getStr(R.string.group_member_started_sharing_detail_1s_2s, displayName, cardName));
            builder.setStyle(bigStyle);

            builder.setContentIntent(tapIntent(cardId));
            builder.setDeleteIntent(deleteIntent());
            builder.setSmallIcon(com.briroto.android.api.R.drawable.notification_received);
            _notificationBuilder = builder;
        }

        private PendingIntent tapIntent(String cardId)
        {
            Intent intent = new Intent(G.get().getApplicationContext(), Briroto.class);
            intent.putExtra("is_group", true);
            intent.putExtra("scr", "scr_card_map");
            intent.putExtra("nid", _id);
            intent.putExtra("cid", cardId);
            return PendingIntent.getActivity(
                    G.get().getApplicationContext(),
                    _id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

    }

    /**
     * Content mirrors the member-joined snack; tapping opens the card detail screen.
     */
    public class GroupMemberJoinedNotification extends BaseNotification
    {
        public GroupMemberJoinedNotification(GCard card, GCardMember member, String cardName)
        {
            _id = _nextAvailableId++;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(G.get().getApplicationContext(), CHANNEL_ID);
            builder.setContentTitle(G.getStr(R.string.group_member_joined));
            builder.setContentText(G.getStr(R.string.group_member_joined_1s_2s, HelperCards.getDisplayNameForMember(member), cardName));
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(G.getStr(R.string.group_member_joined_1s_2s, HelperCards.getDisplayNameForMember(member), cardName));
            builder.setStyle(bigStyle);
            String cardId = card.getId();
            builder.setContentIntent(tapIntent(cardId));
            builder.setDeleteIntent(deleteIntent());
            builder.setSmallIcon(com.briroto.android.api.R.drawable.notification_received);
            _notificationBuilder = builder;
        }

        private PendingIntent tapIntent(String cardId)
        {
            Intent intent = new Intent(G.get().getApplicationContext(), Briroto.class);
            intent.putExtra("is_group", true);
            intent.putExtra("scr", "scr_card_detail");
            intent.putExtra("nid", _id);
            intent.putExtra("cid", cardId);
            return PendingIntent.getActivity(
                    G.get().getApplicationContext(),
                    _id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Title stays the same whether the member left or was removed; only the body changes.
     */
    public class GroupMemberLeftNotification extends BaseNotification
    {
        public GroupMemberLeftNotification(GCard card, GCardMember member, GCardMember kicker, String cardName)
        {
            String body;
            // A null remover selects the two-placeholder "left" text; otherwise the remover's
            // display name fills a third placeholder.
            if (kicker == null)
            {
                body = G.getStr(R.string.group_member_left_1s_2s, HelperCards.getDisplayNameForMember(member), cardName);
            }
            else
            {
                body = G.getStr(R.string.group_member_was_kicked_1s_2s_3s, HelperCards.getDisplayNameForMember(member), cardName, HelperCards.getDisplayNameForMember(kicker));
            }

            _id = _nextAvailableId++;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(G.get().getApplicationContext(), CHANNEL_ID);
            builder.setContentTitle(G.getStr(R.string.group_member_left));
            builder.setContentText(body);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(body);
            builder.setStyle(bigStyle);
            String cardId = card.getId();
            builder.setContentIntent(tapIntent(cardId));
            builder.setDeleteIntent(deleteIntent());
            builder.setSmallIcon(com.briroto.android.api.R.drawable.notification_received);
            _notificationBuilder = builder;
        }

        private PendingIntent tapIntent(String cardId)
        {
            Intent intent = new Intent(G.get().getApplicationContext(), Briroto.class);
            intent.putExtra("is_group", true);
            intent.putExtra("scr", "scr_card_detail");
            intent.putExtra("nid", _id);
            intent.putExtra("cid", cardId);
            return PendingIntent.getActivity(
                    G.get().getApplicationContext(),
                    _id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Carries no delete intent, so dismissing it sends nothing to DeleteNotificationReceiver.
     */
    public class WeWereRemovedNotification extends BaseNotification
    {
        public WeWereRemovedNotification(GCard cardWhereRemoved)
        {
            String cardName = cardWhereRemoved.getName();
            String message = G.getStr(R.string.you_have_been_removed_from_1s, cardName);

            _id = _nextAvailableId++;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(G.get().getApplicationContext(), CHANNEL_ID);
            builder.setContentTitle(G.getStr(R.string.removed_from_private_group));
            builder.setContentText(message);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            // No card id is passed because the local user is no longer in that group.
            builder.setContentIntent(tapIntent());
            builder.setSmallIcon(com.briroto.android.api.R.drawable.notification_received);
            _notificationBuilder = builder;
        }

        /**
         * Only "is_group" and the id are set; no screen or card extras are added.
         */
        private PendingIntent tapIntent()
        {
            Intent intent = new Intent(G.get().getApplicationContext(), Briroto.class);
            intent.putExtra("is_group", true);
            intent.putExtra("nid", _id);
            return PendingIntent.getActivity(
                    G.get().getApplicationContext(),
                    _id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

    }

    /**
     * Dispatches on the event number, then on subtype bits; several bits are tested with else-if,
     * so only the first matching bit in each chain is acted on.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int event, int subtype, Object target)
    {
        if (21 == event)
        {
            // Subscribes to the card, each current member and the card's activity sink so that
            // their later events reach this method.
            if ((2 & subtype) != 0)
            {
                GCard card = Helpers.tryCast(target, GCard.class);
                if (card != null)
                {
                    card.addListener(this);

                    Iterator<GCardMember> memberItr = card.getMembers().iterator();
                    while (memberItr.hasNext())
                    {
                        GCardMember member = memberItr.next();
                        member.addListener(this);
                    }

                    // The sink may be null; then activity events for this card are not subscribed
                    // here.
                    GEventSink sink = card.getActivity();
                    if (sink != null)
                    {
                        sink.addListener(this);
                    }
                }
            }
            else if ((4 & subtype) != 0)
            {
                // Clears this card's notifications before showing the removal message, then drops
                // its timestamp and lonely-card flag so a later rejoin starts fresh.
                GCard card = Helpers.tryCast(target, GCard.class);
                if (card != null)
                {
                    clearNotifications(card);
                    showWeWereRemoved(card);
                    GEventSink sink = card.getActivity();

                    if (sink != null)
                    {
                        sink.removeListener(this);
                    }

                    // Clearing the timestamp means a later activity batch for this card is
                    // filtered only by the four-hour cutoff.
                    G.get().clearGroupNotificationTimestamp(card.getId());

                    G.get().removePref(LONELY_CARD_PREF + card.getId());
                }
            }
        }
        else if (22 == event)
        {
            // A new member is subscribed, queued "member_added" events are retried, and a non-self
            // member re-arms the empty-group dialog.
            if ((0x20 & subtype) != 0)
            {
                GCardMember member = Helpers.tryCast(target, GCardMember.class);
                if (member != null)
                {
                    member.addListener(this);
                    // Since this event is thrown before fetching the ADD_EVENT, we take this as
                    // a hint to retry a pending add event
                    retryPendingEvents("member_added");

                    if (!member.isSelf())
                    {
                        GCard card = briroto.getCardManager().findCardByCardId(member.getCardId());
                        if (card != null)
                        {
                            // Writing false re-arms showLonelyCardDialog for this card, so it can
                            // appear again if the card later becomes empty.
                            G.get().putPref(LONELY_CARD_PREF + card.getId(), false);
                            G.get().commitPrefs();
                        }
                    }
                }
            }
            else if ((0x40 & subtype) != 0)
            {
                // Cancels the member's notifications and unsubscribes from it before retrying
                // queued removals and checking every card for emptiness.
                GCardMember member = Helpers.tryCast(target, GCardMember.class);
                if (member != null)
                {
                    clearNotifications(member);
                    member.removeListener(this);
                    // Since this event is thrown before fetching the REMOVE_EVENT, we take this as
                    // a hint to retry a pending remove event
                    retryPendingEvents("member_removed");

                    // A removed member may leave cards empty, so check every card
                    for (GCard card : briroto.getCardManager().getCards())
                    {
                        if (HelperCards.isCardLonely(card))
                        {
                            showLonelyCardDialog(card);
                        }
                    }
                }
            }
            else if ((0x80 & subtype) != 0)
            {
                // Since this event is thrown before fetching the INVITE_ADDED event, we take this as
                // a hint to retry a pending invite added event
                retryPendingEvents("invite_added");
                // As for a new member, a new invite re-arms the empty-group dialog for the
                // invite's card.
                GCardInvite invite = (GCardInvite) target;
                GCard card = briroto.getCardManager().findCardByCardId(invite.getCardId());
                if (card != null)
                {
                    G.get().putPref(LONELY_CARD_PREF + card.getId(), false);
                    G.get().commitPrefs();
                }
            }
            else if ((0x100 & subtype) != 0)
            {
                // Checks all cards rather than one, since no card is taken from the target here.
                for (GCard card : briroto.getCardManager().getCards())
                {
                    if (HelperCards.isCardLonely(card))
                    {
                        showLonelyCardDialog(card);
                    }
                }
            }
        }
        else if (24 == event)
        {
            // Bit 0x1 of event 24 is taken as the point at which queued sharing events may now
            // resolve.
            if ((1 & subtype) != 0)
            {
                // Since this event is thrown before fetching the TRANSPORT_CHANGING_EVENT, we take this as
                // a hint to retry a pending transport changing event.
                retryPendingEvents("member_started_sharing");
            }
        }
        else if (25 == event)
        {
            // Invite events can be retried from two places: here and the 0x80 branch of event 22.
            if ((2 & subtype) != 0)
            {
                retryPendingEvents("invite_added");
            }
        }
        else if (23 == event)
        {
            // The mask 3 matches when either bit 0x1 or 0x2 is set; with subtype 2 both this block
            // and the lonely-card check below run, with subtype 1 only this one.
            if ((3 & subtype) != 0)
            {
                final GCardActivity ca = Helpers.tryCast(target, GCardActivity.class);
                if (ca != null)
                {
                    // Show notifications on the new events
                    processActivity(briroto, ca);
                }
            }

            // Runs after processActivity so notifications for the new events are posted before any
            // empty-group dialog is queued.
            if ((2 & subtype) != 0)
            {
                final GCardActivity ca = Helpers.tryCast(target, GCardActivity.class);
                GCard card = briroto.getCardManager().findCardByCardId(ca.getCardId());
                if (card != null && HelperCards.isCardLonely(card))
                {
                    showLonelyCardDialog(card);
                }
            }
        }
    }

    /**
     * Shows the dialog only once per card until the pref is reset to false by a new member or
     * invite, and never in developer mode.
     */
    private void showLonelyCardDialog(final GCard card)
    {
        long now = BrirotoUtils.currentTime();
        long createdTime = card.getCreatedTime();
        // Card age in milliseconds; for example a card created 29,999 ms ago is skipped, one
        // created 30,000 ms ago passes.
        long diff = now - createdTime;

        String prefKey = LONELY_CARD_PREF + card.getId();
        boolean dialogShown = G.get().getBoolPref(prefKey, false);

        // Developers never see the dialog
        boolean developer = G.get().isDevOrDebugMode();

        // Any one of the three conditions suppresses the dialog without changing the pref.
        if (diff < 30000 || dialogShown || developer)
        {
            // Requires 30 seconds to pass after the group was created
            return;
        }

        // The flag is written and committed before the dialog is queued, so a second call arriving
        // meanwhile returns early.
        G.get().putPref(prefKey, true);
        G.get().commitPrefs();

        String title = G.getStr(R.string.empty_group);
        String message = G.getStr(R.string.empty_group_message_1s, card.getName());
        String rightTitle = G.getStr(R.string.quick_menu_leave);
        String leftTitle = G.getStr(R.string.add_members);

        // The dialog is queued, not shown at once; the listener acts on the button id and returns
        // true for every button.
        G.get().getWindowManager().queueDialog(DialogMsgBox.newInstance(title, message, rightTitle, leftTitle, false, new DialogMsgBox.MsgBoxListener() {
            @Override
            public boolean onAction(DialogMsgBox dialog, int button_id) {
                // Button 1 removes the local user's own member from the card; button 2 opens
                // member selection for it.
                if (1 == button_id)
                {
                    card.deleteMember(card.getSelfMember());
                }
                else if (2 == button_id)
                {
                    G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentSelectMembers.newInstance(card));
                }
                return true;
            }
        }));
    }

    /**
     * Receives the broadcast built by BaseNotification.deleteIntent when the user dismisses a
     * notification.
     */
    public static class DeleteNotificationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // -1 is the default when "nid" is absent, and such broadcasts are ignored.
            int nid = intent.getExtras().getInt("nid", -1);
            if (-1!= nid)
            {
                GroupsNotificationHandler handler = G.get().getGroupsNotificationHandler();
                if (null != handler)
                {
                    // Only the handler's list is updated; the notification is already gone from
                    // the screen.
                    handler.clearNotification(nid);
                }
            }
        }
    }

    /**
     * Entry point used by the user listeners; the boolean result of the private method is
     * discarded.
     */
    public static void showGroupMemberStartedSharingWhenLoaded(GroupsNotificationHandler groupsNotificationHandler, GCardMember cardMember)
    {
        groupsNotificationHandler.showGroupMemberStartedSharing(cardMember);
    }

    public static void showInviteAddedWhenLoaded(GroupsNotificationHandler groupsNotificationHandler, GCardInvite cardInvite)
    {
        groupsNotificationHandler.showInviteAdded(cardInvite);
    }

    public static void showGroupMemberJoinedWhenLoaded(GroupsNotificationHandler groupsNotificationHandler, GCardMember cardMember)
    {
        groupsNotificationHandler.showGroupMemberJoined(cardMember);
    }

    /**
     * The channel of the app's other notifications; Android 8 and later post none without one.
     */
    private static final String CHANNEL_ID = "briroto";
    /**
     * Seeds ids from the current time in seconds, masked to the low 30 bits so the start is
     * non-negative; for example a seconds value of 0x40000005 becomes 5.
     */
    protected static int _nextAvailableId = (int) (System.currentTimeMillis() / 1000) & 0x3fffffff;
    /**
     * 60,000 ms times 60 times 4 is 14,400,000 ms, four hours.
     */
    private static final long CUTOFF_THRESHOLD = 60000 * 60 * 4;
    /**
     * Prefix for per-card boolean prefs; true means the empty-group dialog has been shown for that
     * card.
     */
    private static final String LONELY_CARD_PREF = "EmptyCardNotif_";
    /**
     * Descriptors of posted notifications in posting order, searched by card id, member id or
     * notification id.
     */
    private List<NotificationDescriptor> _notificationList;
    /**
     * Unresolved events keyed by their type string, as used by addPendingEvent and
     * retryPendingEvents.
     */
    private Hashtable<String, List<GCardEvent>> _pendingEvents;
}
