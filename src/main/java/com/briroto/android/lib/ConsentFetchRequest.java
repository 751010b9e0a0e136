/*
 * Fetches the current user's consent state with a GET to users/self/consent, and the reply goes to
 * the HandoffSink passed to the constructor.
 */
package com.briroto.android.lib;

public class ConsentFetchRequest extends JsonCommand
{
    @Override
    public boolean url(StringBuilder out)
    {
        out.append("users/self/consent");
        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    public ConsentFetchRequest(HandoffSink responseListener)
    {
        listener = responseListener;
    }
}
