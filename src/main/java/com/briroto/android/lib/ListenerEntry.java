/*
 * Pairs an event listener with an int of event bits; both are set once in the constructor and
 * never change.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.GCommon;

public final class ListenerEntry implements GCommon
{
    public ListenerEntry(GEventListener listener, int events)
    {
        this.listener = listener;
        this.events = events;
    }

    public final GEventListener listener;
    public final int events;
}
