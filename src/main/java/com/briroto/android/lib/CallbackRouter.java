/*
 * Routes request outcomes to one of three ConsentManager forwarders, chosen by the type fixed at
 * construction. A failure reaching send passes its message to the error, cancelled or denied
 * forwarder. A success reaching dispatch forwards the response to save fields, or triggers a reset
 * or a stop.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class CallbackRouter implements HandoffSink {
    public CallbackRouter(ConsentManager handler) {
        // This constructor always selects type 2, which is the denied-and-stop path.
        this.type = 2;
        this.manager = handler;
    }

    public CallbackRouter(int i) {
        this.type = i;
    }

    @Override
    public final void send(String message) {
        switch (this.type) {
            case 0:
                ConsentManager.forwardError(this.manager, message);
                return;
            case 1:
                ConsentManager.forwardCancelled(this.manager, message);
                return;
            // Any type other than 0 or 1 lands here, so type 2 and unexpected values behave alike.
            default:
                ConsentManager.forwardDenied(this.manager, message);
                return;
        }
    }

    @Override
    public final void dispatch(JsonCommand request, GPrimitive response, GPrimitive headers) {
        switch (this.type) {
            case 0:
                ConsentManager.forwardSaveFields(this.manager, response);
                return;
            case 1:
                ConsentManager.forwardReset(this.manager);
                return;
            // For types 1 and 2 only the manager is passed on, and the response and headers are
            // dropped.
            default:
                ConsentManager.forwardStop(this.manager);
                return;
        }
    }

    public ConsentManager manager;
    public final int type;
}
