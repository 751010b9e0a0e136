package com.briroto.android.lib;

import java.util.Locale;

import com.briroto.android.hal.Helpers;

/**
 * Invite codes: 1 to 12 characters of the base-32 alphabet A-Z, 2-7 (case-insensitive), read as
 * a big-endian base-32 number. The two low bits of that number are the aspect: 1 ticket invite,
 * 2 request, 3 card invite, 0 unknown.
 */
public class TicketCode
{
    public static final int MAX_LENGTH = 12;

    /**
     * Trims the code and drops a URL part before the last '/' and a '?' or '#' tail. Returns the
     * upper-case code, or null if it is empty, too long or has a character outside the alphabet.
     */
    public static String cleanupInviteCode(String code)
    {
        if (Helpers.isEmpty(code))
        {
            return null;
        }
        code = code.trim();
        code = code.substring(code.lastIndexOf('/') + 1);
        int end = code.indexOf('?');
        code = (end < 0) ? code : code.substring(0, end);
        end = code.indexOf('#');
        code = (end < 0) ? code : code.substring(0, end);
        code = code.toUpperCase(Locale.ROOT);
        int length = code.length();
        if ((0 == length) || (length > MAX_LENGTH))
        {
            return null;
        }
        for (int ii = 0; ii < length; ++ii)
        {
            if (digit(code.charAt(ii)) < 0)
            {
                return null;
            }
        }
        return code;
    }

    /**
     * The code's value, or 0 if the code is not valid.
     */
    public static long toLong(String code)
    {
        code = cleanupInviteCode(code);
        if (null == code)
        {
            return 0;
        }
        long value = 0;
        for (int ii = 0, length = code.length(); ii < length; ++ii)
        {
            value = (value << 5) | digit(code.charAt(ii));
        }
        return value;
    }

    public static int getInviteAspect(String code)
    {
        return getInviteAspect(toLong(code));
    }

    public static int getInviteAspect(long inviteId)
    {
        return (int)(inviteId & 3);
    }

    private static int digit(char c)
    {
        if ((c >= 'A') && (c <= 'Z'))
        {
            return c - 'A';
        }
        if ((c >= '2') && (c <= '7'))
        {
            return c - '2' + 26;
        }
        return -1;
    }
}
