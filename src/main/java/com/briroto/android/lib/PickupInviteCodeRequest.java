package com.briroto.android.lib;

/**
 * Request used to obtain current pickup invite code
 */
public class PickupInviteCodeRequest extends JsonCommand
{
    // Fields
    public String inviteCode;

    public PickupInviteCodeRequest(HandoffSink listener, String inviteCode)
    {
        this.listener = listener;
        this.inviteCode = inviteCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean url(StringBuilder url)
    {
        // Append pickup invite code path
        url.append("pickup/invite_code?foreign_id=");
        // A null code appends the text null, giving pickup/invite_code?foreign_id=null.
        url.append(inviteCode);
        return true;
    }
}
