/*
 * Describes a GET on the relative path "cards", with the handoff target given at construction
 * stored as listener.
 */
package com.briroto.android.lib;

public class CardsRequest extends JsonCommand
{
    public CardsRequest(HandoffSink handoffTarget)
    {
        listener = handoffTarget;
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("cards");
        return false;
    }
}
