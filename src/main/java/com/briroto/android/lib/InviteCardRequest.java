/*
 * Builds a GET request whose path is "cards/invites/" followed by the stored id; for example, id
 * abc gives cards/invites/abc.
 */
package com.briroto.android.lib;

public class InviteCardRequest extends JsonCommand
{
    public InviteCardRequest(HandoffSink listener, String id)
    {
        this.listener = listener;
        m_id = id;
    }

    @Override
    public int methodType() { return METHOD_GET; }

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("cards/invites/");
        sb.append(m_id);
        return false;
    }

    public String m_id;
}
