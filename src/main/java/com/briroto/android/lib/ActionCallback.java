/*
 * Routes the outcome of a customer pickup request to CustomerPickupManager, choosing the reaction
 * by the action code fixed at construction. dispatch handles a response and send handles a failure
 * reason. m_target must be set before either call, since every branch passes it on.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class ActionCallback implements HandoffSink
{
    public CustomerPickupManager m_target;
    public final int m_action;


    public ActionCallback(int action)
    {
        m_action = action;
    }

    private final void ignoreFailure(String reason)
    {
    }

    @Override
    public final void dispatch(JsonCommand command, GPrimitive request, GPrimitive response)
    {
        switch (m_action)
        {
        case 0:
            CustomerPickupManager.updatePickup(m_target, request);
            break;
        case 1:
            CustomerPickupManager.applyArrived(m_target);
            break;
        case 2:
            CustomerPickupManager.fireEvent(m_target, 2048);
            break;
        default:
            CustomerPickupManager.applyHold(m_target);
        }
    }

    @Override
    public final void send(String reason)
    {
        // On failure, action 0 does nothing, while actions 1 and 2 and any other code fire event
        // flags 8, 4096 and 1024 on the target. The reason string itself is never read.
        switch (m_action)
        {
        case 0:
            break;
        case 1:
            CustomerPickupManager.fireEvent(m_target, 8);
            break;
        case 2:
            CustomerPickupManager.fireEvent(m_target, 4096);
            break;
        default:
            CustomerPickupManager.fireEvent(m_target, 1024);
        }
    }
}
