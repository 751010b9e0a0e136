/*
 * Builds the GET URL for a pickup request. It keys the request by a foreign id when one is given
 * and by an invite code otherwise, and stores the sink as the command's listener.
 */
package com.briroto.android.lib;

public class PickupJob extends JsonCommand
{
    public PickupJob(HandoffSink sink,
                     String code,
                     String string)
    {
        // Save our sink.
        this.listener = sink;
        m_code = code;
        m_string = string;
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        // A non-null foreign id takes precedence even when a code is also set.
        if (m_string != null) {
            sb.append(PARAM_FOREIGN_ID);
            sb.append(m_string);
        } else {
            sb.append(PARAM_INVITE_CODE);
            sb.append(m_code);
        }
        return true;
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    private static final String PARAM_FOREIGN_ID  = "pickup?foreign_id=";
    private static final String PARAM_INVITE_CODE = "pickup?request_invite_code=";

    public String  m_code;
    public String m_string;
}
