package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Builds the URIs the app hands out for a ticket: a "briroto:" URI with the query names UrlParser
 * reads back (duration, message, destination, recipients, name, src), and the argument list returned to a calling
 * app (code, url, expire_time, duration, message, event, context).
 */
public class UrlGenerator
{
    public static String generateUri(GTicket ticket, String source)
    {
        StringBuilder uri = new StringBuilder(256).append(Helpers.staticString("briroto:?duration=")).append(ticket.getDuration());
        if (!Helpers.isEmpty(ticket.getMessage()))
        {
            uri.append(Helpers.staticString("&message=")).append(Helpers.urlEncode(ticket.getMessage()));
        }
        GPlace destination = ticket.getDestination();
        if (null != destination)
        {
            GPrimitive place = new Primitive(2);
            place.put(Helpers.staticString("latitude"), destination.getLatitude());
            place.put(Helpers.staticString("longitude"), destination.getLongitude());
            place.put(Helpers.staticString("name"), destination.getName());
            uri.append(Helpers.staticString("&destination=")).append(Helpers.urlEncode(JsonSerializer.toString(place)));
        }
        GPrimitive recipients = new Primitive(1);
        for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites()))
        {
            GPrimitive recipient = new Primitive(2);
            recipient.put(Helpers.staticString("type"), TicketInvite.typeName(invite.getType()));
            recipient.put(Helpers.staticString("address"), invite.getAddress());
            if (!Helpers.isEmpty(invite.getName())) recipient.put(Helpers.staticString("name"), invite.getName());
            if (!Helpers.isEmpty(invite.getSubtype())) recipient.put(Helpers.staticString("subtype"), invite.getSubtype());
            recipients.put(recipient);
        }
        if (recipients.size() > 0)
        {
            uri.append(Helpers.staticString("&recipients=")).append(Helpers.urlEncode(JsonSerializer.toString(recipients)));
        }
        if (!Helpers.isEmpty(ticket.getName()))
        {
            uri.append(Helpers.staticString("&name=")).append(Helpers.urlEncode(ticket.getName()));
        }
        if (!Helpers.isEmpty(source))
        {
            uri.append(Helpers.staticString("&src=")).append(Helpers.urlEncode(source));
        }
        return uri.toString();
    }

    /**
     * The return URL with the ticket arguments appended ('?' or '&' as the URL needs), or null
     * without a URL.
     */
    public static String generateReturnUri(GBriroto briroto, String urlPattern, GTicket ticket, String event, String context)
    {
        if (Helpers.isEmpty(urlPattern))
        {
            return null;
        }
        return urlPattern + generateReturnUri(briroto, true, (urlPattern.indexOf('?') < 0) ? '?' : '&', ticket, event, context);
    }

    /**
     * The ticket arguments (code, expire_time, duration, message, event, context) joined with '&';
     * with leadingSeparator the list starts with separator. Values are URL-encoded; empty values
     * are left out.
     */
    public static String generateReturnUri(GBriroto briroto, boolean leadingSeparator, char separator, GTicket ticket, String event, String context)
    {
        StringBuilder args = new StringBuilder(256);
        if (null != ticket)
        {
            appendArg(args, Helpers.staticString("code"), ticket.getCode());
            appendArg(args, Helpers.staticString("expire_time"), String.valueOf(ticket.getExpireTime()));
            appendArg(args, Helpers.staticString("duration"), String.valueOf(ticket.getDuration()));
            appendArg(args, Helpers.staticString("message"), ticket.getMessage());
        }
        appendArg(args, Helpers.staticString("event"), event);
        appendArg(args, Helpers.staticString("context"), context);
        if (0 == args.length())
        {
            return Helpers.staticString("");
        }
        if (leadingSeparator)
        {
            args.setCharAt(0, separator);
            return args.toString();
        }
        return args.substring(1);
    }

    private static void appendArg(StringBuilder args, String name, String value)
    {
        if (!Helpers.isEmpty(value))
        {
            args.append('&').append(name).append('=').append(Helpers.urlEncode(value));
        }
    }
}
