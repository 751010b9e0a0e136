/*
 * Routes command outcomes to one of three managers, chosen by the type code fixed at construction:
 * 0 goes to PoiManager, 1 goes to TriggersManager, and any other value goes to GroupManagerImpl.
 * sink must hold an object of the class matching type, or the casts throw.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GPrimitive;

public final class SinkDispatcher implements HandoffSink {
    public final int type;
    public GEventSink sink;

    public SinkDispatcher(int type) {
        this.type = type;
    }

    @Override
    public final void send(String errorMessage) {
        // On failure, type 0 drops the message and type 1 forwards it. Other types ignore the text
        // and raise event 2048 with a null payload.
        switch (this.type) {
            case 0:
                break;
            case 1:
                TriggersManager.dispatchNotifySyncDone((TriggersManager)(this.sink), errorMessage);
                break;
            default:
                GroupManagerImpl.handleEvent((GroupManagerImpl)(this.sink), 2048, (Object)null);
                break;
        }

    }

    private final void unusedHook(String errorMessage) {
    }

    @Override
    public final void dispatch(JsonCommand src, GPrimitive response, GPrimitive result) {
        // Every branch works from the response primitive rather than the parsed result.
        switch (this.type) {
            case 0:
                // Only array responses are handed on.
                if (1 == response.type()) {
                    ((PoiManager)(this.sink)).onPoisSynced(response);
                }
                break;
            case 1:
                TriggersManager.dispatchProcessRemoteTriggers((TriggersManager)(this.sink), response);
                break;
            default:
                GroupManagerImpl.handleOwnedTags((GroupManagerImpl)(this.sink), response);
                break;
        }

    }
}
