package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

/**
 * Dispatcher which is passed to requests; calls onResponse and then hands the
 * activity data to the target.
 *
 */
public abstract class ResultDispatcher implements HandoffSink
{
    /**
     * Dispatch to onResponse and the target's activity handler.
     * @param request request that completed
     * @param response response data
     * @param context activity data
     */
    @Override
    public final void dispatch(JsonCommand request, GPrimitive response, GPrimitive context)
    {
        // onResponse runs first, so anything it sets is in place before the target handles the
        // activity.
        handleResponse(response);

        // target must be a CardEventHandler; otherwise this throws after onResponse has already
        // run.
        CardEventHandler handler = (CardEventHandler)target;
        handler.handleActivity(context);
    }

    /**
     * Handle a successful response.
     * @param response response data
     */
    public abstract void handleResponse(GPrimitive response);

    /**
     * Target object for callbacks.
     */
    public Object target;
}
