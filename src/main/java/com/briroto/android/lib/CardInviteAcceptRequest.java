package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Accept a card invite.
 *
 */
public class CardInviteAcceptRequest extends JsonCommand
{
    /**
     * Constructor.
     * @param listener receiver of the response
     * @param inviteId invite to accept
     * @param codeToken card id to send, may be empty
     */
    public CardInviteAcceptRequest(HandoffSink listener, String inviteId, String codeToken)
    {
        // m_listener is the inherited field that receives the response.
        this.listener = listener;
        m_inviteId = inviteId;
        m_codeToken = codeToken;
    }

    /**
     * @see com.briroto.android.lib.JsonCommand#methodType()
     */
    @Override
    public int methodType() {
        return METHOD_POST;
    }

    /**
     * Body with the card id, if any.
     */
    @Override
    public String post()
    {
        // A null or empty token yields null instead of a JSON body.
        if ( Helpers.isEmpty(m_codeToken) ) {
            return null;
        }

        GPrimitive root = new Primitive(2);
        // With token "abc" the body is {"card_id":"abc"}.
        root.put(Helpers.staticString("card_id"), m_codeToken);

        return JsonSerializer.toString(root);
    }

    /**
     * @see com.briroto.android.lib.JsonCommand#url(StringBuilder)
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("cards/invites/");
        // The id is appended as given, without encoding.
        sb.append(m_inviteId);
        sb.append("/accept?activity=true");
        return true;
    }

    /**
     * Invite ID for accept request.
     */
    public String m_inviteId;

    /**
     * Code token for redeeming card from accept.
     */
    public String m_codeToken;
}
