/*
 * Removes one member from a card with a DELETE to cards/<cardId>/members/<memberId>. It then
 * records from the response body whether the server answered with code 200.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class RemoveMemberFromCard extends CardApiEndpoint {
    //= Construction ===============================================================================

    public RemoveMemberFromCard(GBrirotoPrivate briroto, GCard card, GCardMember member) {
        _cardManager    = briroto.getCardManagerPrivate();
        // Both ids are read once here, and the URL is built from these stored strings rather than
        // from the card and member objects.
        _cardId         = card.getId();
        _memberId       = member.getId();
    }

    //= Overrides from CardApiEndpoint =============================================================

    public boolean url(StringBuilder builder) {
        builder.append("cards/");
        builder.append(_cardId);
        builder.append("/members/");
        builder.append(_memberId);
        return false;
    }

    /**
     * The body's code field is compared as a long with 200. A code of 200 sets _success to true;
     * any other value, 204 for example, sets it to false.
     */
    public boolean process(GPrimitive body) {
        // Process the ok/not_ok response.
        _success = (200 == body.getLong(Helpers.staticString("code")));
        GPrimitive internalBody = body.get(Helpers.staticString("body"));
        internalBody.get(Helpers.staticString("body"));
        return true;
    }

    public int methodType() {
        return BaseApiRequest.METHOD_DELETE;
    }

    /**
     * The no-argument process accepts every response; the result of the call is kept only in
     * _success.
     */
    public boolean process() {
        return true;
    }

    public void cancel() {
        // Nothing to do here.
    }

    //= Private data members =======================================================================

    private boolean             _success;
    private GCardManagerPrivate _cardManager;
    private String              _cardId;
    private String              _memberId;
}
