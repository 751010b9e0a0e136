package com.briroto.android.lib;

public class PiiRequest extends JsonCommand
{
    public PiiRequest(HandoffSink listener)
    {
        this.listener = listener;
    }

    /**
     * (BaseApiRequest) Appends the request path.
     *
     * @return True if request used instance variables, false otherwise.
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        // The path is fixed and uses no instance values, hence false.
        sb.append("users/self/pii");

        return false;
    }
}
