/*
 * Posts a customer's feedback on a pickup as JSON to pickup/feedback. The constructor stores the
 * fields, and post builds the body from them.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PickupFeedbackJob extends JsonCommand
{
    public PickupFeedbackJob(HandoffSink listener, String inviteCode, String foreignId, int customerRating, String comment, boolean canContactCustomer)
    {
        // Remember listener
        this.listener = listener;
        
        m_inviteCode = inviteCode;
        m_foreignId = foreignId;
        m_customerRating = customerRating;
        m_comment = comment;
        m_canContactCustomer = canContactCustomer;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("pickup/feedback");
        return false;
    }

    @Override
    public String post()
    {
        GPrimitive post = new Primitive(2);

        // The foreign id takes precedence. Example: foreign id "f1" with invite code "c1" sends
        // only foreign_id "f1"; an empty foreign id sends request_invite_code "c1" instead.
        if (!Helpers.isEmpty(m_foreignId))
        {
            post.put(Helpers.staticString("foreign_id"), m_foreignId);
        }
        else
        {
            post.put(Helpers.staticString("request_invite_code"), m_inviteCode);
        }
        post.put(Helpers.staticString("customer_rating"), m_customerRating);
        post.put(Helpers.staticString("can_contact_customer"), m_canContactCustomer);

        // The rating and contact flag are always sent, while customer_comment is left out when the
        // comment is null or empty.
        if (!Helpers.isEmpty(m_comment))
        {
            post.put(Helpers.staticString("customer_comment"), m_comment);
        }

        return JsonSerializer.toString(post);
    }

    public String m_inviteCode;
    public String m_foreignId;
    public int m_customerRating;
    public String m_comment;
    public boolean m_canContactCustomer;
}
