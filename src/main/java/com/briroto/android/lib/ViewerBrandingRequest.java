/*
 * Builds a GET request for a viewer invite's branding, at premium/invites/viewer/<id>/branding.
 */
package com.briroto.android.lib;

public class ViewerBrandingRequest extends JsonCommand
{
    public ViewerBrandingRequest(HandoffSink listener, long inviteId)
    {
        this.listener = listener;
        m_inviteId = inviteId;
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("premium/invites/viewer/");
        // The long id is appended as decimal digits, so no URL encoding is needed.
        url.append(m_inviteId);
        url.append("/branding");
        return false;
    }

    public long m_inviteId;
}
