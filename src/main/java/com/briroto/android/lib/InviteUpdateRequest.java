/*
 * Reports an invite's outcome with a POST to invites/<code>/update: the status is sent when the
 * state captured at construction is 4, and failed otherwise.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;

public class InviteUpdateRequest extends BaseApiRequest
{
    public String inviteCode;
    public GInvite invite;
    public int state;
    public ResponseParser updateResponse;

    public InviteUpdateRequest(GBrirotoPrivate briroto, GInvite invite)
    {
        this.invite = invite;
        this.inviteCode = invite.getCode();
        this.state = this.invite.getState();
        this.response = updateResponse = new ResponseParser();
    }

    public int methodType()
    {
        return METHOD_POST;
    }

    public boolean url(StringBuilder url)
    {
        url.append("invites/");
        url.append(inviteCode);
        url.append("/update?status=");
        if (4 == state)
        {
            url.append("sent");
        }
        else
        {
            url.append("failed");
        }
        return true;
    }

    /**
     * Succeeds only when the parsed result is "ok".
     */
    public boolean process()
    {
        return (updateResponse.result.equals("ok"));
    }

    /**
     * Installs a fresh parser, discarding any partly parsed response.
     */
    public void cancel()
    {
        this.response = updateResponse = new ResponseParser();
    }
}
