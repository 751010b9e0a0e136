package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.GTicketPrivate;

/**
 * Invocation helpers for RPC methods.
 */
public class RpcMethods
{
    /**
     * Invoke 'dismiss_notification' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void dismissNotification(GRpcComponent component, GBriroto briroto, int nid, String hash)
    {
        // The component must be non-null, because this call does not pass through invoke's null
        // check. The notification id is widened to a long primitive.
        component.invoke(
                Helpers.staticString("dismiss_notification"),
                RpcMessages.packParameters(briroto, CoreFactory.createPrimitive((long)nid), hash)
        );
    }

    /**
     * Invoke 'expire_ticket' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param ticket ticket to be expired
     */
    public static void expireTicket(GRpcComponent component, GTicket ticket)
    {
        // A null ticket still sends the call, with null parameters.
        invoke(component,
                Helpers.staticString("expire_ticket"),
                null == ticket ? null : RpcMessages.packParameters(ticket.getId())
        );
    }

    /**
     * Invoke 'get_calendar_events' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getCalendarEvents(GRpcComponent component)
    {
        // Methods without arguments pass null as the parameter array.
        invoke(component,
                Helpers.staticString("get_calendar_events"),
                null
        );
    }

    /**
     * Invoke 'get_call_log' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getCallLog(GRpcComponent component, long timeThreshold)
    {
        // The threshold is sent as a long primitive.
        invoke(component,
                Helpers.staticString("get_call_log"),
                RpcMessages.packParameters(CoreFactory.createPrimitive(timeThreshold))
        );
    }

    /**
     * Invoke 'get_card_details' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getCardDetails(GRpcComponent component, GCard card, boolean includeMembers, boolean includeLogo)
    {
        // The card goes as the object itself, and both flags are wrapped as boolean primitives in
        // this order.
        invoke(component,
                Helpers.staticString("get_card_details"),
                RpcMessages.packParameters(card, CoreFactory.createPrimitive(includeMembers), CoreFactory.createPrimitive(includeLogo))
        );
    }

    /**
     * Invoke 'get_cards' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getCards(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("get_cards"),
                null
        );
    }

    /**
     * Invoke 'get_destinations' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getDestinations(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("get_destinations"),
                null
        );
    }

    /**
     * Invoke 'get_favorites' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getFavorites(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("get_favorites"),
                null
        );
    }

    /**
     * Invoke 'get_invite_avatar' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getInviteAvatar(GRpcComponent component, GInvite invite)
    {
        // This check is needed here because the cache is read before invoke's own null check.
        if (null == component)
        {
            return;
        }

        // Check cache state
        GImage invite_avatar = (GImage)component.getObjectCache(null).extract(InviteAvatarMethod.buildAvatarKey(invite));
        if (null != invite_avatar)
        {
            ((GInvitePrivate)invite).setAvatar(invite_avatar);
            component.eventsOccurred(null, 2, 32, invite);
            return;
        }

        // Invoke actual method
        invoke(component,
                Helpers.staticString("get_invite_avatar"),
                RpcMessages.packParameters(invite)
        );
    }

    /**
     * Invoke 'get_location_updates' method with supplied parameters.
     */
    public static void getLocationUpdates(GRpcComponent component, String tag, String start, String end)
    {
        // All three strings are wrapped as primitives in the order tag, start, end.
        invoke(component,
                Helpers.staticString("get_location_updates"),
                RpcMessages.packParameters(
                        CoreFactory.createPrimitive(tag),
                        CoreFactory.createPrimitive(start),
                        CoreFactory.createPrimitive(end)
                )
        );
    }

    /**
     * Invoke 'get_pending_notifications' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getPendingNotifications(GRpcComponent component)
    {
        // Like the other no-argument methods, this does nothing when the component is null.
        invoke(component,
                Helpers.staticString("get_pending_notifications"),
                null
        );
    }

    /**
     * Invoke 'get_phone_favorites' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getPhoneFavorites(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("get_phone_favorites"),
                null
        );
    }

    /**
     * Invoke 'get_recent_tickets' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getRecentTickets(GRpcComponent component, boolean refresh, boolean start)
    {
        // The two flags are sent in the order refresh, start.
        invoke(component,
                Helpers.staticString("get_recent_tickets"),
                RpcMessages.packParameters(CoreFactory.createPrimitive(refresh), CoreFactory.createPrimitive(start))
        );
    }

    /**
     * Invoke 'get_self_user' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getSelfUser(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("get_self_user"),
                null
        );
    }

    /**
     * Invoke 'get_sharing_state' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getSharingState(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("get_sharing_state"),
                null
        );
    }

    /**
     * Invoke 'get_social_tokens' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getSocialTokens(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("get_social_tokens"),
                null
        );
    }

    /**
     * Invoke 'get_system_health' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getSystemHealth(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("get_system_health"),
                null
        );
    }

    /**
     * Invoke 'get_user_avatar' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getUserAvatar(GRpcComponent component, GUser user)
    {
        // The user must be non-null; only its id is sent.
        invoke(component,
                Helpers.staticString("get_user_avatar"),
                RpcMessages.packParameters(user.getId())
        );
    }

    /**
     * Invoke 'get_user_snapshot' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getUserSnapshot(GRpcComponent component, GUser user, int start, int end, String tracking)
    {
        // start and end are widened to long primitives. The order is id, start, end, tracking.
        invoke(component,
                Helpers.staticString("get_user_snapshot"),
                RpcMessages.packParameters(
                        user.getId(),
                        CoreFactory.createPrimitive((long)start),
                        CoreFactory.createPrimitive((long)end),
                        CoreFactory.createPrimitive(tracking)
                )
        );
    }

    /**
     * Invoke 'get_users' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void getUsers(GRpcComponent component)
    {
        // The parameters are always "standalone" and false, never chosen by the caller.
        invoke(component,
                Helpers.staticString("get_users"),
                RpcMessages.packParameters(
                        CoreFactory.createPrimitive(Helpers.staticString("standalone")),
                        CoreFactory.createPrimitive(false)
                )
        );
    }

    /**
     * Helper method for invoking method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param method Method to invoke
     * @param parameters Method parameters
     */
    public static void invoke(GRpcComponent component, String method, GArray<Object> parameters)
    {
        // A null component turns every helper that goes through here into a no-op.
        if (null == component)
        {
            return;
        }
        component.invoke(method, parameters);
    }

    /**
     * Invoke 'modify_ticket' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param ticket Modified ticket
     * @param flags Modify flags
     */
    public static void modifyTicket(GRpcComponent component, GTicket ticket, long flags)
    {
        // flags is sent as a long primitive after the ticket object.
        invoke(component,
                Helpers.staticString("modify_ticket"),
                RpcMessages.packParameters(ticket, CoreFactory.createPrimitive(flags))
        );
    }

    /**
     * Sends 'request_invite' notification
     * @param component Rpc component to be used to process invocation
     * @param connection Connection to send notification to
     * @param briroto Briroto attached to notification
     * @param invite Invite attached to notification
     */
    public static void notifyOnRequestInvite(GRpcComponent component, GConnection connection, GBriroto briroto, GUserTicket invite)
    {
        // Notifications address one connection, and the component must be non-null here.
        component.invoke(
                connection,
                Helpers.staticString("request_invite"),
                RpcMessages.packParameters(briroto, invite)
        );
    }

    /**
     * Sends 'ticket_invite' notification
     * @param component Rpc component to be used to process invocation
     * @param connection Connection to send notification to
     * @param briroto Briroto attached to notification
     * @param invite Invite attached to notification
     */
    public static void notifyOnTicketInvite(GRpcComponent component, GConnection connection, GBriroto briroto, GUserTicket invite)
    {
        // The same rules apply as for notifyOnRequestInvite, with only the method name differing.
        component.invoke(
                connection,
                Helpers.staticString("ticket_invite"),
                RpcMessages.packParameters(briroto, invite)
        );
    }

    /**
     * Invoke 'request_to_card' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param card card to send to card
     * @param ticket ticket to send to card
     * @param members card member descriptor array
     */
    public static void requestToCard(GRpcComponent component, GCard card, GTicket ticket, GArray<GCardMemberDescriptor> members)
    {
        // The member array is passed as a single parameter after card and ticket.
        invoke(component,
                Helpers.staticString("request_to_card"),
                RpcMessages.packParameters(card, ticket, members)
        );
    }

    /**
     * Invoke 'request_invite_response' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param ticket Ticket to accept
     * @param accept True if request should be accepted, false if rejected
     */
    public static void responseToRequestInvite(GRpcComponent component, GUserTicket ticket, boolean accept)
    {
        // The inner ticket must be a GTicketPrivate; only its code and the accept flag are sent.
        GTicketPrivate tp = (GTicketPrivate)ticket.getTicket();
        invoke(component,
                Helpers.staticString("request_invite_response"),
                RpcMessages.packParameters(tp.getCode(), CoreFactory.createPrimitive(accept))
        );
    }

    /**
     * Invoke 'ticket_invite_response' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param invite invite to process
     * @param accept true if invite should be accepted, false if rejected
     */
    public static void responseToTicketInvite(GRpcComponent component, GUserTicket invite, boolean accept)
    {
        // Only the ticket code and the accept flag are sent, never the invite object.
        invoke(component,
                Helpers.staticString("ticket_invite_response"),
                RpcMessages.packParameters(invite.getTicket().getCode(), CoreFactory.createPrimitive(accept))
        );
    }

    /**
     * Send 'consumer_location_data' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param ticket to be shared
     */
    public static void sendConsumerLocationData(GRpcComponent component, GTicket ticket)
    {
        // The ticket object itself is sent, not its id.
        invoke(component,
                Helpers.staticString("consumer_location_data"),
                RpcMessages.packParameters(ticket)
        );
    }

    /**
     * Sends 'error_response' to selected connection
     * @param component Rpc component to be used to process invocation
     * @param connection Connection to send request to
     * @param parameters Error parameters
     */
    public static void sendErrorResponse(GRpcComponent component, GConnection connection, GArray<Object> parameters)
    {
        // The error parameters are forwarded unchanged; the component must be non-null.
        component.invoke(
                connection,
                Helpers.staticString("error_response"),
                parameters
        );
    }

    /**
     * Sends 'favorites_list' response/notification
     * @param component Rpc component to be used to process invocation
     * @param briroto Briroto to use to produce list
     * @param connection Connection to send request to
     */
    public static void sendFavoritesList(GRpcComponent component, GBriroto briroto, GConnection connection)
    {
        component.invoke(
                connection,
                Helpers.staticString("favorites_list"),
                RpcMessages.packParameters(briroto)
        );
    }

    /**
     * Sends 'invite_avatar' response
     * @param component Rpc component to be used to process invocation
     * @param briroto Briroto to be used to produce image
     * @param connection Connection to send response to
     * @param invite Invite which avatar is requested
     */
    public static void sendInviteAvatar(GRpcComponent component, GBriroto briroto, GConnection connection, GInvite invite)
    {
        component.invoke(
                connection,
                Helpers.staticString("invite_avatar"),
                RpcMessages.packParameters(briroto, invite)
        );
    }

    /**
     * Invoke 'send_request' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param ticket Request ticket to send
     */
    public static void sendRequest(GRpcComponent component, GTicket ticket)
    {
        invoke(component,
                Helpers.staticString("send_request"),
                RpcMessages.packParameters(ticket)
        );
    }

    /**
     * Sends 'social_tokens_list' to selected connection
     * @param component Rpc component to be used to process invocation
     * @param connection Connection to send list to
     * @param tokens Array of attached tokens
     */
    public static void sendSocialTokens(GRpcComponent component, GConnection connection, GArray<Object> tokens)
    {
        // The tokens array is used as the parameter array itself, not wrapped in another one.
        component.invoke(
                connection,
                Helpers.staticString("social_tokens_list"),
                tokens
        );
    }

    /**
     * Invoke 'send_ticket' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param ticket Ticket to send
     */
    public static void sendTicket(GRpcComponent component, GTicket ticket)
    {
        invoke(component,
                Helpers.staticString("send_ticket"),
                RpcMessages.packParameters(ticket)
        );
    }

    /**
     * Invoke 'set_battery_force' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void setBatteryForce(GRpcComponent component)
    {
        invoke(component,
                Helpers.staticString("set_battery_force"),
                null
        );
    }

    /**
     * Invoke 'share_to_card' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param card card to send to card
     * @param ticket ticket to send to card
     */
    public static void shareToCard(GRpcComponent component, GCard card, GTicket ticket)
    {
        invoke(component,
                Helpers.staticString("share_to_card"),
                RpcMessages.packParameters(card, ticket)
        );
    }

    /**
     * Invoke 'stop_sharing_to_card' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     * @param card card to send to card
     */
    public static void stopSharingToCard(GRpcComponent component, GCard card)
    {
        invoke(component,
                Helpers.staticString("stop_sharing_to_card"),
                RpcMessages.packParameters(card)
        );
    }

    /**
     * Invoke 'stop_watching_user' method with supplied parameters
     * @param component Rpc component to be used to process invocation
     */
    public static void stopWatchingUser(GRpcComponent component, GUser user)
    {
        // The user must be non-null; only its id is sent, as in getUserAvatar.
        invoke(component,
                Helpers.staticString("stop_watching_user"),
                RpcMessages.packParameters(user.getId())
        );
    }
}
