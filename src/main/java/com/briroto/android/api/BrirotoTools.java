package com.briroto.android.api;

import com.briroto.android.lib.TicketInvite;

/**
 * Invite type helpers for the app. Types are GInvite's ints (1 account, 2 email, 3 sms, ...).
 */
public class BrirotoTools
{
    /**
     * The invite type an address looks like (phone number, email address, "!group", ...).
     */
    public static int guessInviteType(String address)
    {
        return TicketInvite.typeFromAddress(address);
    }

    /**
     * The server's name for an invite type ("sms", "email", ...).
     */
    public static String inviteTypeEnumToString(int type)
    {
        return TicketInvite.typeName(type);
    }

    public static int inviteTypeStringToEnum(String type)
    {
        return TicketInvite.typeFromName(type);
    }
}
