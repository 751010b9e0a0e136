/*
 * Routes the outcome of a server call to the object waiting for it. The type fixed at construction
 * chooses which class the inherited target is cast to and which of its static helpers runs: send
 * handles an error code and handleResponse handles a parsed result. Callers such as CardHandler
 * create the dispatcher with their own type, set target, then hand it to a request. Every branch
 * casts target without a check, so the type and the target's class must match or a
 * ClassCastException is thrown.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public final class CallbackDispatcher
extends ResultDispatcher
{
    /**
     * type is final, so a dispatcher serves one kind of target for its whole life; any value
     * outside 0 to 20, negatives included, falls to the default branch of both switches.
     */
    public CallbackDispatcher(int type)
    {
        this.type = type;
    }

    private final void skipPrimitive(GPrimitive arg)
    {
    }

    private final void skipPrimitiveAlt(GPrimitive arg)
    {
    }

    private final void skipString(String arg)
    {
    }

    /**
     * Handles a failed call, with arg as the server's error code. Many branches compare arg with
     * "invalid_access", which leads to dismissCard or a similar teardown, and send any other code
     * down the type's ordinary failure path, so arg must not be null there. For example, type 7
     * with "invalid_access" calls dismissCard on the CardRequestTask, and any other code calls
     * resetRequest.
     */
    @Override
    public final void send(String arg)
    {
        switch (type) {
        case 0:
            CardObjectRemover.notifyFailure((CardObjectRemover) target, arg);
            return;
        case 1:
            CardPostJob.runRemoveCard((CardPostJob) target);
            return;
        case 2:
            CardUpdateTask.dispatchError((CardUpdateTask) target, arg);
            return;
        case 3:
            CardInviteTask.fireInviteChanged((CardInviteTask) target);
            return;
        // Type 4 splits on the error: "invalid_access" finishes the CardRequest, and any other
        // error is treated as the card being done.
        case 4:
            if (arg.equals("invalid_access")) {
                CardRequest.finish((CardRequest) target);
            } else {
                CardRequest.notifyCardDone((CardRequest) target);
            }
            return;
        case 5:
            if (arg.equals("invalid_access")) {
                ((CardRequestTask) target).dismissCard();
            }
            return;
        case 6:
            if (arg.equals("invalid_access")) {
                ((CardRequestTask) target).dismissCard();
            } else {
                CardRequestTask.cancelInvite((CardRequestTask) target);
            }
            return;
        case 7:
            if (arg.equals("invalid_access")) {
                ((CardRequestTask) target).dismissCard();
            } else {
                CardRequestTask.resetRequest((CardRequestTask) target);
            }
            return;
        case 8:
            if (arg.equals("invalid_access")) {
                ((CardTicketTask) target).dismissCard();
            } else {
                CardTicketTask.abortSendTask((CardTicketTask) target);
            }
            return;
        case 9:
            if (arg.equals("invalid_access")) {
                ((CardTicketTask) target).dismissCard();
            } else {
                CardTicketTask.expireOnStopTask((CardTicketTask) target);
            }
            return;
        case 10:
            if (arg.equals("invalid_access")) {
                ((CardSubmitTask) target).dismissCard();
            }
            return;
        case 11:
            CardHandler.runRemoveCard((CardHandler) target);
            return;
        case 12:
            if (arg.equals("invalid_access")) {
                CardInviteJob.failAndDismiss((CardInviteJob) target);
            } else {
                CardInviteJob.failAndRemoveInvite((CardInviteJob) target);
            }
            return;
        case 13:
            CardInviteDecodeTask.inviteFailed((CardInviteDecodeTask) target);
            return;
        case 14:
            if (arg.equals("invalid_access")) {
                ((InviteUpdateTask) target).dismissCard();
            } else {
                InviteUpdateTask.callRestoreInvite((InviteUpdateTask) target);
            }
            return;
        // Type 15 ignores errors entirely, and types 16 and 17 act only on "invalid_access"; break
        // and return both end the method here, since nothing follows the switch.
        case 15:
            break;
        case 16:
            if (arg.equals("invalid_access")) {
                ((CardSelfStateTask) target).dismissCard();
            }
            break;
        case 17:
            if (arg.equals("invalid_access")) {
                ((CardSelfStateTask) target).dismissCard();
            }
            return;
        // Type 18 checks two codes: "invalid_access" dismisses, "invalid_member" removes the
        // member locally, and any other error goes to dispatchDeleteSuccess.
        case 18:
            if (arg.equals("invalid_access")) {
                ((DeleteMemberAction) target).dismissCard();
            } else if (arg.equals("invalid_member")) {
                DeleteMemberAction.dispatchRemoveMemberLocally((DeleteMemberAction) target);
            } else {
                DeleteMemberAction.dispatchDeleteSuccess((DeleteMemberAction) target);
            }
            return;
        case 19:
            CardSyncTask.applySynced((CardSyncTask) target, false);
            return;
        // Type 20 resyncs on "too_many_events" instead of stopping, so the handler fetches again
        // rather than ending the fetch.
        case 20:
            if (arg.equals("invalid_access")) {
                ((CardSyncHandler) target).dismissCard();
            } else if (arg.equals("too_many_events")) {
                CardSyncHandler.callResync((CardSyncHandler) target);
            } else {
                CardSyncHandler.callStopFetching((CardSyncHandler) target);
            }
            return;
        // The default branch serves AddCardObjectTask: "invalid_access" calls runTask and other
        // errors call removeInternal.
        default:
            if (arg.equals("invalid_access")) {
                AddCardObjectTask.runTask((AddCardObjectTask) target);
            } else {
                AddCardObjectTask.removeInternal((AddCardObjectTask) target);
            }
            return;
        }
    }

    /**
     * Handles a successful call with the parsed result. Several types branch on the result's
     * "type" or "id" string before choosing a helper, so the result must carry that field for
     * those types.
     */
    @Override
    public final void handleResponse(GPrimitive result)
    {
        switch (type) {
        case 0:
            CardObjectRemover.notifyRemoved((CardObjectRemover) target, result);
            return;
        case 1:
            CardPostJob.runApplyResponse((CardPostJob) target, result);
            return;
        case 2:
            CardUpdateTask.dispatchUpdate((CardUpdateTask) target, result);
            return;
        case 3:
            // Type 3 adds a member only when the result is a "card_member"; any other kind counts
            // as an invite change, the same call send makes for type 3.
            if (result.getString(Helpers.staticString("type")).equals("card_member")) {
                CardInviteTask.addMemberFromPrimitive((CardInviteTask) target, result);
                return;
            }
            CardInviteTask.fireInviteChanged((CardInviteTask) target);
            return;
        case 4:
            // When Helpers.isEmpty reports the id empty, no card request came back, and the call
            // falls back to notifyCardDone, as a non-"invalid_access" error does in send.
            if (!Helpers.isEmpty(result.getString(Helpers.staticString("id")))) {
                CardRequest.dispatchResponse((CardRequest) target, result);
                return;
            }
            CardRequest.notifyCardDone((CardRequest) target);
            return;
        // Type 5 takes no action on success, and type 6 applies the invite response; their break
        // leaves the method just as return does.
        case 5:
            break;
        case 6:
            CardRequestTask.applyInviteResponse((CardRequestTask) target, result);
            break;
        case 7:
            CardRequestTask.clearRequest((CardRequestTask) target);
            return;
        case 8:
            CardTicketTask.onSendCompleteTask((CardTicketTask) target, result);
            return;
        case 9:
            CardTicketTask.expireTicketTask((CardTicketTask) target);
            return;
        case 10:
            CardSubmitTask.deliverResponse((CardSubmitTask) target, result);
            return;
        case 11:
            if (result.getString(Helpers.staticString("type")).equals("card")) {
                CardHandler.applyResponseTo((CardHandler) target, result);
                return;
            }
            CardHandler.runRemoveCard((CardHandler) target);
            return;
        // Type 12 accepts two result kinds, "card_invite" and "card_member", and removes the
        // invite for anything else. The braces scope the local type variable, which shadows the
        // field.
        case 12: {
            String type = result.getString(Helpers.staticString("type"));
            if (type.equals("card_invite")) {
                CardInviteJob.handleAcceptResponse((CardInviteJob) target, result);
                return;
            }
            if (type.equals("card_member")) {
                CardInviteJob.handleJoinResponse((CardInviteJob) target, result);
                return;
            }
            CardInviteJob.failAndRemoveInvite((CardInviteJob) target);
            return;
        }
        case 13: {
            String type = result.getString(Helpers.staticString("type"));
            if (type.equals("card")) {
                CardInviteDecodeTask.cardReceived((CardInviteDecodeTask) target, result);
                return;
            }
            if (type.equals("card_request")) {
                CardInviteDecodeTask.cardInviteReceived((CardInviteDecodeTask) target, result);
                return;
            }
            CardInviteDecodeTask.inviteFailed((CardInviteDecodeTask) target);
            return;
        }
        case 14:
            InviteUpdateTask.callDeclineInvite((InviteUpdateTask) target);
            return;
        case 15:
            CardTypesLoader.applyCardTypesTo((CardTypesLoader) target, result, true);
            return;
        case 16:
            CardSelfStateTask.applySelfStateFor((CardSelfStateTask) target, result);
            return;
        // Type 18 removes the member locally on success, the same call send makes for
        // "invalid_member".
        case 18:
            DeleteMemberAction.dispatchRemoveMemberLocally((DeleteMemberAction) target);
            return;
        // Type 17 does nothing on success; only an "invalid_access" error in send has an effect
        // for it.
        case 17:
            return;
        case 19:
            CardSyncTask.applyCards((CardSyncTask) target, result);
            return;
        case 20:
            CardSyncHandler.callHandleEvents((CardSyncHandler) target, result);
            return;
        default:
            AddCardObjectTask.applyPrimitive((AddCardObjectTask) target, result);
            return;
        }
    }

    public final int type;
}
