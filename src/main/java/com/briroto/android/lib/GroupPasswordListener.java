/*
 * Reports a group's password change to its owner. send reports event 2097152 for group. dispatch
 * first stores hasPassword on the group and then reports 1048576. All three fields must be set
 * before either call.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class GroupPasswordListener implements HandoffSink
{
    public boolean hasPassword;
    public GGroupPrivate group;
    public GroupManagerImpl owner;

    public GroupPasswordListener()
    {
    }

    @Override
    public final void send(String userData)
    {
        GroupManagerImpl.handleEvent(owner, 2097152, group);
    }

    @Override
    public final void dispatch(JsonCommand command, GPrimitive responseData, GPrimitive userData)
    {
        group.setHasPassword(hasPassword);
        GroupManagerImpl.handleEvent(owner, 1048576, group);
    }
}
