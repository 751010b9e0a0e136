/*
 * Forwards both callbacks of a handoff sink to GroupManagerImpl. kind, fixed at construction,
 * picks the handler: 0 for tag creation, 1 for route deletion, and any other value for a plain
 * event.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class MessageDispatcher implements HandoffSink
{
    public GroupManagerImpl owner;
    public String text;
    public final int kind;

    public MessageDispatcher(int i)
    {
        kind = i;
    }

    @Override
    public final void send(String s)
    {
        // Only kind 0 passes on the string it receives; kind 1 and all other kinds send the stored
        // text instead, under event code 0x80000 or 0x8000.
        switch (kind)
        {
        case 0:
            GroupManagerImpl.handleEvent(owner, 128, s);
            break;

        case 1:
            GroupManagerImpl.handleEvent(owner, 0x80000, text);
            break;

        default:
            GroupManagerImpl.handleEvent(owner, 0x8000, text);
            break;
        }
    }

    @Override
    public final void dispatch(JsonCommand command, GPrimitive params, GPrimitive data)
    {
        // Kinds 0 and 1 pass params together with the stored text; other kinds send params alone
        // as event 0x4000.
        switch (kind)
        {
        case 0:
            GroupManagerImpl.handleTagCreated(owner, params, text);
            break;

        case 1:
            GroupManagerImpl.handleRouteDeleted(owner, params, text);
            break;

        default:
            GroupManagerImpl.handleEvent(owner, 0x4000, params);
            break;
        }
    }
}
