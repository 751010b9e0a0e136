package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Removes a member from a card. It marks the member as deleting, asks the server to act, and on
 * success finalizes state and resubmits the card.
 */
public class DeleteMemberAction extends CardEventHandler
{
    public DeleteMemberAction(GBrirotoPrivate briroto, GCardPrivate card, GCardMemberPrivate member)
    {
        // Store off privates
        this.briroto = briroto;
        this.card = card;
        _member = member;
    }

    /**
     * Forwards to the instance method.
     */
    public static void dispatchRemoveMemberLocally(DeleteMemberAction action)
    {
        action.removeMemberLocally();
    }

    /**
     * Forwards to the instance method.
     */
    public static void dispatchDeleteSuccess(DeleteMemberAction action)
    {
        action.onDeleteSuccess();
    }

    /**
     * The deleting flag is cleared before the event fires, so handlers see the member's final
     * state. The card is resubmitted only after that.
     */
    public final void onDeleteSuccess()
    {
        // Expire member
        if (_member.isSelf())
        {
            // Set state to ended
            this.card.setState(16);
        }

        // Toggle flag off
        _member.setDeleting(false);

        // Generate event letting people know the member is really gone
        this.card.eventsOccurred(this.briroto, 22, 8192, _member);

        // Push an update to the server for the _member entry
        CardSubmitTask task = new CardSubmitTask(this.briroto, this.card, true, false, false);
        task.start();
    }

    /**
     * When the member is this user, the whole card is dismissed instead of removing a single
     * member entry.
     */
    public final void removeMemberLocally()
    {
        // Check if we are the member
        if (_member.isSelf())
        {
            // Make sure card is dismissed
            dismissCard();
        }
        else
        {
            // Remove from card
            this.card.removeMember(_member);
        }
    }

    /**
     * The card state and the deleting flag change before the request goes out, so they take effect
     * without waiting for the server.
     */
    public void start()
    {
        // If we are the member, update the card state right away
        if (_member.isSelf())
        {
            // Update state and make sure we post any changes
            this.card.setState(32);
        }

        // Mark member as deleteing
        _member.setDeleting(true);

        // Update server request via API
        GServerPost server = this.briroto.getServerPost();

        // Create activity request
        DeleteMemberAction self = Helpers.wrapThis(this);
        ResultDispatcher callback = new CallbackDispatcher(18);
        callback.target = self;
        GApiEndpoint endpoint = new CardMemberActivityRequest(callback, this.card, _member);
        server.invokeEndpoint(endpoint, true, true);
    }

    // Member entry which we are deleting
    public GCardMemberPrivate _member;
}
