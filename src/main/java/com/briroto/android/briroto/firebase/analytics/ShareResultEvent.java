/*
 * Holds share and request tickets in two pending lists until every invite on a ticket has reached
 * a final state, then logs "share_result" or "request_result" with bucketed recipient and failure
 * counts. Callers register a ticket with addPendingShare() or addPendingRequest(), then call the
 * matching save method each time the ticket changes. A ticket leaves its list only after its event
 * has been logged. All state is static, so the lists are shared across the whole process.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the shareResult and requestResult events
 */
public class ShareResultEvent {

    private static final String REQUEST_RESULT_KEY = "request_result";
    private static final String SHARE_RESULT_KEY = "share_result";

    /**
     * Membership is checked with contains() and removal uses remove(), both of which rely on the
     * tickets' equals. If the same ticket is added twice, a second entry remains after the first
     * is removed.
     */
    private static List<GTicket> _pendingShares = new ArrayList<>();
    private static List<GTicket> _pendingRequests = new ArrayList<>();

    public static void addPendingRequest(GTicket ticket) {
        _pendingRequests.add(ticket);
    }

    public static void addPendingShare(GTicket ticket) {
        _pendingShares.add(ticket);
    }

    private static String getBucketedCount(int count) {
        if (count < 0) {
            count = 0;
        }
        if (count < 4) {
            return String.valueOf(count);
        }
        return "4+";
    }

    /**
     * Turns an invite type code into a label for the failure_invite_type key; any code without its
     * own case gets the default label.
     */
    private static String getFailureInviteType(int inviteType) {
        String value;
        switch (inviteType) {
            case 0:
                value = "Unknown";
                break;
            case 1:
                value = "Briroto User";
                break;
            case 2:
                value = "Email";
                break;
            case 3:
                value = "SMS";
                break;
            case 6:
                value = "Link";
                break;
            case 7:
                value = "Group";
                break;
            case 8:
                value = "Share";
                break;
            case 9:
                value = "Clipboard";
                break;
            case 11:
                value = "App";
                break;
            default:
                value = "Unkown";
                break;
        }
        return value;
    }

    // Invite states 4-6 count as completed, 7-9 as failed
    private static int isInviteComplete(GInvite invite) {
        // Returns 1 for a finished invite, -1 for a failed or null invite and 0 for one still
        // pending; any state outside 4 to 9 counts as pending.
        if (invite != null) {
            switch (invite.getState()) {
                case 4:
                case 5:
                case 6:
                    return 1;
                case 7:
                case 8:
                case 9:
                    return -1;
                default:
                    break;
            }
        } else {
            return -1;
        }
        return 0;
    }

    private static boolean saveIfCompleted(String event, GTicket ticket) {
        int failedCount = 0, completedCount = 0, totalCount = 0, failureInviteType = -1;
        for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites())) {
            int state = isInviteComplete(invite);
            ++totalCount;

            if (state < 0) {
                ++failedCount;
                // Only the first failed non-null invite's type is kept.
                if (failureInviteType < 0 && invite != null) {
                    failureInviteType = invite.getType();
                }
            } else if (state > 0) {
                ++completedCount;
            }
        }

        // Logs only when completed plus failed reaches the total. With 3 invites, 2 completed and
        // 1 failed logs the event; if 1 is still pending, nothing is logged and the ticket stays
        // in its list. With no invites, 0 >= 0 holds, so the event logs at once with recipients
        // set to "0".
        if ((completedCount + failedCount) >= totalCount) {
            Bundle bundle = new Bundle();
            bundle.putString("recipients", getBucketedCount(totalCount));
            bundle.putString("recipients_failed", getBucketedCount(failedCount));
            // The type key is left out when no non-null invite failed, so when only null invites
            // failed the event reports recipients_failed without a type.
            if(failureInviteType >= 0) {
                bundle.putString("failure_invite_type", getFailureInviteType(failureInviteType));
            }
            FirebaseAnalyticsManager.instance().logEvent(event, bundle);
            return true;
        }
        return false;
    }

    /**
     * Ignores tickets that were not registered with addPendingRequest(). A registered ticket is
     * removed only after its result is logged, so later calls for that ticket do nothing.
     */
    public static void saveRequestIfCompleted(GTicket ticket) {
        if(_pendingRequests.contains(ticket)) {
            if(saveIfCompleted(REQUEST_RESULT_KEY, ticket)) {
                _pendingRequests.remove(ticket);
            }
        }
    }

    public static void saveShareIfCompleted(GTicket ticket) {
        if(_pendingShares.contains(ticket)) {
            if(saveIfCompleted(SHARE_RESULT_KEY, ticket)) {
                _pendingShares.remove(ticket);
            }
        }
    }
}
