package com.briroto.android.lib;

/**
 * Get the current list of triggers.
 *
 */
public class TriggersRequest extends JsonCommand
{
    /**
     * Constructs the request.
     * @param listener receiver of the response
     */
    public TriggersRequest(HandoffSink listener)
    {
        // No parameters: the request always lists the current user's triggers, and only the
        // listener is kept.
        this.listener = listener;
    }

    /**
     * @see com.briroto.android.lib.JsonCommand#methodType()
     */
    @Override
    public int methodType() {
        return METHOD_GET;
    }

    /**
     * @see com.briroto.android.lib.JsonCommand#url(StringBuilder)
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("users/self/triggers");
        return false;
    }
}
