/*
 * DELETE command for one invite request on a card. Card id and invite code are captured at
 * construction. For card c1 and code x9, url builds cards/c1/requests/x9?activity=true and returns
 * true.
 */
package com.briroto.android.lib;

public class CardRequestDeleteRequest extends JsonCommand {

    public CardRequestDeleteRequest(final HandoffSink listener, final GCardPrivate card, final GCardTicketPrivate cardTicket) {
        this.listener = listener;
        this.cardId = card.getId();
        this.inviteCode = cardTicket.getInviteCode();
    }

    @Override
    public int methodType() {
        return METHOD_DELETE;
    }

    @Override
    public boolean url(final StringBuilder out) {
        out.append("cards/");
        out.append(this.cardId);
        out.append("/requests/");
        out.append(this.inviteCode);
        out.append("?activity=true");
        return true;
    }

    public String cardId;
    public String inviteCode;
}
