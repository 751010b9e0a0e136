/*
 * Builds a request confirming membership for a premium invite, with the invite id in the path and
 * the otp string in the query; the HTTP method is inherited.
 */
package com.briroto.android.lib;

public class MembershipConfirmEndpoint extends JsonCommand {

    @Override
    public boolean url(StringBuilder s)
    {
        s.append("premium/invites/");
        s.append(inviteId);
        s.append("/membership/confirm?otp=");
        s.append(otp);
        return true;
    }

    public String inviteId;
    public String otp;

    public MembershipConfirmEndpoint(HandoffSink listener, String inviteId, String otp) {
        super();
        this.listener = listener;
        this.inviteId = inviteId;
        this.otp = otp;
    }
}
