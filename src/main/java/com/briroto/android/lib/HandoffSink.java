/*
 * Handoff target that sends an event for a provider or dispatches a command with its params and
 * data.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface HandoffSink extends GCommon
{
    void send(String provider);
    void dispatch(JsonCommand command, GPrimitive params, GPrimitive data);
}
