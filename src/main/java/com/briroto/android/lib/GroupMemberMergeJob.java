/*
 * Sends a group member request and, on an "ok" result, merges the returned invite data into the
 * member. The group name and user id are captured at construction and form the URL. process reads
 * the parser installed as the response, and cancel swaps in a fresh parser.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class GroupMemberMergeJob extends BaseApiRequest
{
    public GroupMemberMergeJob(GBrirotoPrivate briroto, GGroupPrivate group, GGroupMemberPrivate member)
    {
        // Save off member & group.
        m_group = group;
        m_member = member;

        // Captured now, so the URL uses these values even if the group or member changes later.
        m_groupName = group.getName();
        m_userId = member.getUserId();

        // Set the result.
        response = m_result = new InviteResponseParser();
    }

    @Override
    public boolean process()
    {
        boolean success = false;

        // Handle Result.
        if (m_result.result.equals("ok"))
        {
            // With no briroto on the group, success is reported without merging.
            if (m_group.getBriroto() == null)
            {
                success = true;
            }
            else
            {
                // Update member with response invite.
                m_group.mergeMember(m_member, m_result.inviteInfo);
                success = true;
            }
        }

        return success;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("groups/");
        // The group name is URL-encoded, but the user id is appended as it is.
        url.append(Helpers.urlEncode(m_groupName));
        url.append("/member/");
        url.append(m_userId);

        // False goes with a URL that carries no query string.
        return false;
    }

    @Override
    public void cancel()
    {
        // A fresh parser replaces any partial result, and the response field is reset along with
        // it.
        response = m_result = new InviteResponseParser();
    }

    public String m_groupName;
    public String m_userId;
    public GGroupPrivate m_group;
    public GGroupMemberPrivate m_member;
    public InviteResponseParser m_result;
}
