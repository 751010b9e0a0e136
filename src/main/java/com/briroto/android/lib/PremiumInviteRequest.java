/*
 * Describes a GET request for one premium invite whose path holds the invite code followed by the
 * invite id, for example "premium/invites/abc/7" for code "abc" and id 7.
 */
package com.briroto.android.lib;

public class PremiumInviteRequest extends JsonCommand {
    public long _inviteId;
    public String _inviteCode;

    public PremiumInviteRequest(HandoffSink listener,  long inviteId, String inviteCode) {
        this.listener = listener;
        _inviteId = inviteId;
        _inviteCode = inviteCode;
    }

    @Override
    public int methodType() {
        return METHOD_GET;
    }

    @Override
    public boolean url(StringBuilder uri) {
        // Appends to the builder it receives, so the caller controls any prefix before this path.
        uri.append("premium/invites/");
        uri.append(_inviteCode);
        uri.append("/");
        uri.append(_inviteId);
        return false;
    }
}
