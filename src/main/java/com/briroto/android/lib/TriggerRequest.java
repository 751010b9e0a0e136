/*
 * Builds a DELETE request whose path is "triggers/" followed by the stored trigger id, with the
 * given listener kept on the inherited listener field.
 */
package com.briroto.android.lib;

public class TriggerRequest extends JsonCommand
{
    public TriggerRequest(HandoffSink listener, String triggerId)
    {
        this.listener = listener;
        m_triggerId = triggerId;
    }

    @Override
    public int methodType() { return METHOD_DELETE; }

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("triggers/");
        sb.append(m_triggerId);
        return false;
    }

    public String m_triggerId;
}
