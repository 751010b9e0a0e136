/*
 * Serves as the HandoffSink for three group actions and chooses the action from the integer given
 * at construction. The value 0 routes to the member-cleared handler, 1 routes to the
 * member-removed handler, and any other value routes to the brand-image handler. send reports one
 * matching event value to GroupManagerImpl and ignores the result text. owner, group and groupId
 * must be set before either callback runs.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class GroupActionCallback implements HandoffSink
{
    public final int _holdCount;

    public GroupActionCallback(int mode)
    {
        // The constructor argument is fixed here, so one instance always takes the same branch.
        _holdCount = mode;
    }

    public GroupManagerImpl owner;
    public GGroupPrivate group;
    public String groupId;


    @Override
    public final void send(String result)
    {
        switch (_holdCount) {
            case 0:
                GroupManagerImpl.handleEvent(owner, 8388608, group);
                return;
            case 1:
                GroupManagerImpl.handleEvent(owner, 4194304, group);
                return;
            default:
                GroupManagerImpl.handleEvent(owner, 131072, group);
                return;
        }
    }

    @Override
    public final void dispatch(JsonCommand request, GPrimitive responseData, GPrimitive callbackData)
    {
        switch (_holdCount) {
            case 0:
                GroupManagerImpl.handleMemberCleared(owner, group, groupId);
                return;
            case 1:
                GroupManagerImpl.handleMemberRemoved(owner, group, groupId);
                return;
            default:
                // Only this branch passes the response data on, and the other two branches ignore
                // it.
                GroupManagerImpl.handleBrandImage(owner, responseData, group, groupId);
                return;
        }
    }
}
