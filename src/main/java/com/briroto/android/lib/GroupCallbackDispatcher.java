package com.briroto.android.lib;

import com.briroto.android.api.GGroup;
import com.briroto.android.core.GPrimitive;

/**
 * m_code selects the group action, and any code other than 0 or 1 takes the default branch.
 * m_owner and m_context must be set before a callback arrives.
 */
public final class GroupCallbackDispatcher implements HandoffSink
{
    public GroupCallbackDispatcher(int code) { m_code = code; }

    private void discardMessage(String message)
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // HandoffSink
    ///////////////////////////////////////////////////////////////////////////

    // Handles a failed request.
    @Override
    public void send(String methodName)
    {
        // On failure, code 0 does nothing, code 1 removes the group, and other codes fire event
        // 33554432 with the context.
        switch (m_code)
        {
        case 0:
            break;
        case 1:
            // A tag that can't be created is reported as such (2097152, which the create screen waits for).
            GroupManagerImpl.handleGroupDeleted(m_owner,
                    methodName, m_context);
            break;
        default:
            GroupManagerImpl.handleEvent(m_owner,
                    33554432, m_context);
            break;
        }
        ;
    }

    // Handles a successful response.
    @Override
    public void dispatch(JsonCommand cmd, GPrimitive matchObject, GPrimitive mismatchObject)
    {
        switch (m_code)
        {
        case 0:
            GroupManagerImpl.handleViewStats(m_owner,
                    matchObject, m_context);
            break;
        case 1:
            // A created group: reported as created (1048576), which the create screen waits for.
            GroupManagerImpl.handleGroupInfo(m_owner,
                    matchObject, m_context);
            break;
        // The default branch requires m_context to be usable as a GGroup.
        default:
            GroupManagerImpl.handlePremiumMembers(m_owner,
                    matchObject, (GGroup) m_context);
            break;
        }
        ;
    }

    public final int m_code;
    public GroupManagerImpl m_owner;
    public GGroupPrivate m_context;
}
