/*
 * Routes a group request's outcome to one of GroupManagerImpl's static handlers, chosen by a fixed
 * mode. dispatch hands the parsed primitive to the stats, update, events or route-saved handler
 * for mode 0, 1, 2 or any other value. send passes the string to the failure handler in mode 1,
 * raises event 512 in mode 2 and event 8192 in any other mode except 0, and does nothing in mode
 * 0.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class SwitchingHandler implements HandoffSink
{
    /**
     * This constructor always uses mode 3, which both methods handle in their default branch.
     */
    public SwitchingHandler(GroupManagerImpl owner, GGroupPrivate group)
    {
        m_mode = 3;
        m_owner = owner;
        m_group = group;
    }

    @Override
    public final void send(String s)
    {
        // The mode selects which group manager callback handles the response.
        switch (m_mode)
        {
            case 0:
                break;
            case 1:
                // A group that can't be viewed does not exist (event 10 detail 1, which the join screen waits for).
                GroupManagerImpl.handleGroupFailed(m_owner, s, m_group);
                return;
            case 2:
                GroupManagerImpl.handleEvent(m_owner, 512, m_group);
                return;
            default:
                GroupManagerImpl.handleEvent(m_owner, 8192, m_group);
                return;
        }
    }

    @Override
    public final void dispatch(JsonCommand command, GPrimitive primitive, GPrimitive meta)
    {
        switch (m_mode)
        {
            case 0:
                GroupManagerImpl.handleStats(m_owner, primitive, m_group);
                break;
            case 1:
                GroupManagerImpl.handleGroupUpdate(m_owner, primitive, m_group);
                break;
            case 2:
                GroupManagerImpl.handleGroupEvents(m_owner, primitive, m_group);
                break;
            default:
                GroupManagerImpl.handleRouteSaved(m_owner, primitive, m_group);
                break;
        }
    }

    private final void logIgnored(String message)
    {
    }

    /**
     * Sets only the mode; owner and group stay null, so the handlers receive nulls.
     */
    public SwitchingHandler(int mode)
    {
        m_mode = mode;
    }

    public GroupManagerImpl m_owner;
    public GGroupPrivate m_group;
    public final int m_mode;
}
