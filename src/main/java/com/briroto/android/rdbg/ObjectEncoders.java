/*
 * Writes the fields of users, Briroto settings, tickets, invites, places and locations into a
 * caller-supplied GPrimitive encoder. Every method takes a verbose flag that picks one of two
 * layouts. In verbose mode each field is two separate put calls, key then value, with numbers
 * first turned into strings by Helpers.toString. Otherwise each field is a single put of the key
 * and the raw value. The two user-ticket methods build nested primitives with encodeUser and
 * encodeTicket, then attach them to the caller's encoder under a key.
 */
package com.briroto.android.rdbg;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GTicketPrivate;

class ObjectEncoders
{
    /**
     * Writes id and then name, each only when Helpers.isEmpty says it is not empty, so a user with
     * neither field adds nothing to the encoder.
     */
    public static void encodeUser(GUser user, GPrimitive encoder, boolean verbose)
    {
        String value = user.getId();
        if (!Helpers.isEmpty(value))
        {
            // The verbose form puts the key and the value as two consecutive entries, so whatever
            // reads the encoder must take them in pairs; the same pattern repeats for every field
            // in this class.
            if (verbose)
            {
                encoder.put(Helpers.staticString("id"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("id"), value);
            }
        }
        value = user.getNickname();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("name"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("name"), value);
            }
        }
    }

    /**
     * Writes baseUrl and apiKey only when non-empty, but always writes the account sharing flag,
     * so the output is never empty.
     */
    public static void encodeBriroto(GBrirotoPrivate briroto, GPrimitive encoder, boolean verbose)
    {
        String value = briroto.getBaseUrl();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("baseUrl"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("baseUrl"), value);
            }
        }
        value = briroto.getApiKey();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("apiKey"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("apiKey"), value);
            }
        }
        // The boolean becomes a long, 1 when enabled and 0 when disabled, so both layouts carry a
        // number; in verbose mode that number then goes through Helpers.toString.
        long ival = (briroto.isAccountSharingEnabled() ? 1 : 0);
        if (verbose)
        {
            encoder.put(Helpers.staticString("isAccountSharingEnabled"));
            encoder.put(Helpers.toString(ival));
        }
        else
        {
            encoder.put(Helpers.staticString("isAccountSharingEnabled"), ival);
        }
    }

    /**
     * The order is fixed: duration always first, then name and message when non-empty, and state
     * last.
     */
    public static void encodeTicket(GTicket ticket, GPrimitive encoder, boolean stats, boolean verbose)
    {
        if (verbose)
        {
            encoder.put(Helpers.staticString("duration"));
            encoder.put(Helpers.toString(ticket.getDuration()));
        }
        else
        {
            encoder.put(Helpers.staticString("duration"), ticket.getDuration());
        }
        // getName is reached through a cast to GTicketPrivate, so a ticket of any other
        // implementation throws ClassCastException here.
        String value = ((GTicketPrivate)ticket).getName();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("name"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("name"), value);
            }
        }
        value = ticket.getMessage();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("message"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("message"), value);
            }
        }
        // Only an active ticket with stats requested gets state active plus id, start_time and
        // end_time. Every other case, including an active ticket with stats false, is written as
        // state expired with no id or times.
        if (stats && ticket.isActive())
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("state"));
                encoder.put(Helpers.staticString("active"));
                encoder.put(Helpers.staticString("id"));
                encoder.put(ticket.getId());
                encoder.put(Helpers.staticString("start_time"));
                encoder.put(Helpers.toString(ticket.getStartTime()));
                encoder.put(Helpers.staticString("end_time"));
                encoder.put(Helpers.toString(ticket.getExpireTime()));
            }
            else
            {
                encoder.put(Helpers.staticString("state"), Helpers.staticString("active"));
                encoder.put(Helpers.staticString("id"), ticket.getId());
                encoder.put(Helpers.staticString("start_time"), ticket.getStartTime());
                encoder.put(Helpers.staticString("end_time"), ticket.getExpireTime());
            }
        }
        else
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("state"));
                encoder.put(Helpers.staticString("expired"));
            }
            else
            {
                encoder.put(Helpers.staticString("state"), Helpers.staticString("expired"));
            }
        }
    }

    /**
     * type is always written, converted from the enum by BrirotoTools.inviteTypeEnumToString; name
     * and address follow only when non-empty.
     */
    public static void encodeInvite(GInvite invite, GPrimitive encoder, boolean stats, boolean verbose)
    {
        if (verbose)
        {
            encoder.put(Helpers.staticString("type"));
            encoder.put(BrirotoTools.inviteTypeEnumToString(invite.getType()));
        }
        else
        {
            encoder.put(Helpers.staticString("type"), BrirotoTools.inviteTypeEnumToString(invite.getType()));
        }
        String value = invite.getName();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("name"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("name"), value);
            }
        }
        value = invite.getAddress();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("address"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("address"), value);
            }
        }
        // code, viewers and last_view appear only when stats is true; viewers and last_view are
        // written even when they are zero, while an empty code is skipped.
        if (stats)
        {
            value = invite.getCode();
            if (!Helpers.isEmpty(value))
            {
                if (verbose)
                {
                    encoder.put(Helpers.staticString("code"));
                    encoder.put(value);
                }
                else
                {
                    encoder.put(Helpers.staticString("code"), value);
                }
            }
            long ival = invite.getViewers();
            long time = invite.getLastViewTime();
            if (verbose)
            {
                encoder.put(Helpers.staticString("viewers"));
                encoder.put(Helpers.toString(ival));
                encoder.put(Helpers.staticString("last_view"));
                encoder.put(Helpers.toString(time));
            }
            else
            {
                encoder.put(Helpers.staticString("viewers"), ival);
                encoder.put(Helpers.staticString("last_view"), time);
            }
        }
    }

    /**
     * lat and lon are always written, even when 0.0. The verbose strings use Helpers.toString with
     * a second argument of 6, while the compact form keeps the raw doubles.
     */
    public static void encodePlace(GPlace place, GPrimitive encoder, boolean verbose)
    {
        if (verbose)
        {
            encoder.put(Helpers.staticString("lat"));
            encoder.put(Helpers.toString(place.getLatitude(), 6));
            encoder.put(Helpers.staticString("lon"));
            encoder.put(Helpers.toString(place.getLongitude(), 6));
        }
        else
        {
            encoder.put(Helpers.staticString("lat"), place.getLatitude());
            encoder.put(Helpers.staticString("lon"), place.getLongitude());
        }
        String value = place.getName();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("name"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("name"), value);
            }
        }
        // Both address lines need the GPlacePrivate cast, so a place of any other implementation
        // throws ClassCastException before either line is written.
        value = ((GPlacePrivate)place).getAddressLine1();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("addressLine1"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("addressLine1"), value);
            }
        }
        value = ((GPlacePrivate)place).getAddressLine2();
        if (!Helpers.isEmpty(value))
        {
            if (verbose)
            {
                encoder.put(Helpers.staticString("addressLine2"));
                encoder.put(value);
            }
            else
            {
                encoder.put(Helpers.staticString("addressLine2"), value);
            }
        }
    }

    /**
     * After lat and lon, each optional field is written only when its has check is true, so a
     * location with nothing else set yields just the two coordinates. In verbose mode altitude,
     * bearing, speed and both accuracies pass 4 as the second Helpers.toString argument, and time
     * uses the one-argument form.
     */
    public static void encodeLocation(GLocation location, GPrimitive encoder, boolean verbose)
    {
        if (verbose)
        {
            encoder.put(Helpers.staticString("lat"));
            encoder.put(Helpers.toString(location.getLatitude(), 6));
            encoder.put(Helpers.staticString("lon"));
            encoder.put(Helpers.toString(location.getLongitude(), 6));
        }
        else
        {
            encoder.put(Helpers.staticString("lat"), location.getLatitude());
            encoder.put(Helpers.staticString("lon"), location.getLongitude());
        }
        if (location.hasProvider()) {
            if (verbose) {
                encoder.put(Helpers.staticString("provider"));
                encoder.put(Helpers.toString(location.getProvider()));
            } else {
                encoder.put(Helpers.staticString("provider"), location.getProvider());
            }
        }
        if (location.hasAltitude()) {
            if (verbose) {
                encoder.put(Helpers.staticString("altitude"));
                encoder.put(Helpers.toString(location.getAltitude(), 4));
            } else {
                encoder.put(Helpers.staticString("altitude"), location.getAltitude());
            }
        }
        if (location.hasBearing()) {
            if (verbose) {
                encoder.put(Helpers.staticString("bearing"));
                encoder.put(Helpers.toString(location.getBearing(), 4));
            } else {
                encoder.put(Helpers.staticString("bearing"), location.getBearing());
            }
        }
        if (location.hasSpeed()) {
            if (verbose) {
                encoder.put(Helpers.staticString("speed"));
                encoder.put(Helpers.toString(location.getSpeed(), 4));
            } else {
                encoder.put(Helpers.staticString("speed"), location.getSpeed());
            }
        }
        if (location.hasHAccuracy()) {
            if (verbose) {
                encoder.put(Helpers.staticString("h_accuracy"));
                encoder.put(Helpers.toString(location.getHAccuracy(), 4));
            } else {
                encoder.put(Helpers.staticString("h_accuracy"), location.getHAccuracy());
            }
        }
        if (location.hasVAccuracy()) {
            if (verbose) {
                encoder.put(Helpers.staticString("v_accuracy"));
                encoder.put(Helpers.toString(location.getVAccuracy(), 4));
            } else {
                encoder.put(Helpers.staticString("v_accuracy"), location.getVAccuracy());
            }
        }
        if (location.hasTime()) {
            if (verbose) {
                encoder.put(Helpers.staticString("time"));
                encoder.put(Helpers.toString(location.getTime()));
            } else {
                encoder.put(Helpers.staticString("time"), location.getTime());
            }
        }
    }

    /**
     * Adds up to three nested entries, in order: from holds the sender's user fields, invite holds
     * the ticket code, and ticket holds the full ticket encoding. Each nested object is a fresh
     * primitive that is filled before it is attached.
     */
    public static void encodeTicketInvite(GUserTicket invite, GPrimitive encoder, boolean stats, boolean verbose)
    {
        GPrimitive obj = CoreFactory.createPrimitive(2);
        encodeUser(invite.getUser(), obj, verbose);
        if (verbose)
        {
            encoder.put(Helpers.staticString("from"));
            encoder.put(obj);
        }
        else
        {
            encoder.put(Helpers.staticString("from"), obj);
        }
        String code = invite.getTicket().getCode();
        // Only null is tested, so an empty code string still produces an invite entry, whereas the
        // plain fields are filtered with Helpers.isEmpty.
        if (null != code)
        {
            GPrimitive inviteObj = CoreFactory.createPrimitive(2);
            inviteObj.put(Helpers.staticString("code"), code);
            if (verbose)
            {
                encoder.put(Helpers.staticString("invite"));
                encoder.put(inviteObj);
            }
            else
            {
                encoder.put(Helpers.staticString("invite"), inviteObj);
            }
        }
        GPrimitive ticketObj = CoreFactory.createPrimitive(2);
        // stats and verbose pass straight through, so the nested ticket follows the same active or
        // expired rule as encodeTicket.
        encodeTicket(invite.getTicket(), ticketObj, stats, verbose);
        if (verbose)
        {
            encoder.put(Helpers.staticString("ticket"));
            encoder.put(ticketObj);
        }
        else
        {
            encoder.put(Helpers.staticString("ticket"), ticketObj);
        }
    }

    /**
     * Same shape as encodeTicketInvite, except that the ticket goes under request instead of
     * ticket, and the code inside the invite object also follows the verbose two-call layout.
     */
    public static void encodeRequestInvite(GUserTicket invite, GPrimitive encoder, boolean stats, boolean verbose)
    {
        GPrimitive obj = CoreFactory.createPrimitive(2);
        encodeUser(invite.getUser(), obj, verbose);
        if (verbose)
        {
            encoder.put(Helpers.staticString("from"));
            encoder.put(obj);
        }
        else
        {
            encoder.put(Helpers.staticString("from"), obj);
        }
        String code = invite.getTicket().getCode();
        if (null != code)
        {
            GPrimitive inviteObj = CoreFactory.createPrimitive(2);
            if (verbose)
            {
                inviteObj.put(Helpers.staticString("code"));
                inviteObj.put(code);
                encoder.put(Helpers.staticString("invite"));
                encoder.put(inviteObj);
            }
            else
            {
                inviteObj.put(Helpers.staticString("code"), code);
                encoder.put(Helpers.staticString("invite"), inviteObj);
            }
        }
        GPrimitive ticketObj = CoreFactory.createPrimitive(2);
        encodeTicket(invite.getTicket(), ticketObj, stats, verbose);
        if (verbose)
        {
            encoder.put(Helpers.staticString("request"));
            encoder.put(ticketObj);
        }
        else
        {
            encoder.put(Helpers.staticString("request"), ticketObj);
        }
    }
}
