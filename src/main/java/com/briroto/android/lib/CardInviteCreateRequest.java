/*
 * Builds a POST command that creates an invite on a card. url gives the endpoint path and post
 * gives the JSON body. The body holds the invite type, an optional name and address, the platform
 * locale and region, and whether the server or the client sends the invite. The card id and the
 * invite reference are read once in the constructor, so url and post use those values rather than
 * re-reading card or cardInvite.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

public class CardInviteCreateRequest extends JsonCommand
{
    public GCardPrivate                    card;
    public GCardInvitePrivate              cardInvite;
    public boolean                         server;
    public String                          cardId;
    public GInvite                         invite;

    public CardInviteCreateRequest(HandoffSink    callback,
                                      GCardPrivate              card,
                                      GCardInvitePrivate        cardInvite,
                                      boolean                   server)
    {
        this.listener         = callback;
        this.card       = card;
        this.cardInvite = cardInvite;
        this.server     = server;

        // The constructor needs non-null card and cardInvite, because it calls a method on each.
        this.cardId     = card.getId();
        this.invite     = this.cardInvite.getInvite();
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        // For example, cardId "abc" gives "cards/abc/invites?activity=true". The method always
        // returns true.
        sb.append("cards/");
        sb.append(cardId);
        sb.append("/invites?activity=true");
        return true;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        GPrimitive request;
        String                          name;
        String                          address;
        String                          send;

        request = new Primitive(2);
        request.put(Helpers.staticString("type"), BrirotoTools.inviteTypeEnumToString(invite.getType()));

        name = invite.getName();
        // name and address are only added when they are not empty, so the body may hold just type,
        // locale, region and send.
        if (!Helpers.isEmpty(name)) {
            request.put(Helpers.staticString("name"), name);
        }

        address = invite.getAddress();
        if (!Helpers.isEmpty(address)) {
            request.put(Helpers.staticString("address"), address);
        }

        // Locale and region are URL-encoded before they go into the primitive, and the whole
        // primitive is then serialized as JSON.
        request.put(Helpers.staticString("locale"), Helpers.urlEncode(Platform.getLanguage()));
        request.put(Helpers.staticString("region"), Helpers.urlEncode(Platform.getRegion()));

        // server true gives "send":"server", and false gives "send":"client".
        send = (server) ? Helpers.staticString("server") : Helpers.staticString("client");
        request.put(Helpers.staticString("send"), send);

        return JsonSerializer.toString(request);
    }
}
