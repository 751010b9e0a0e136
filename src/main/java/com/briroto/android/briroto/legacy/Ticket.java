package com.briroto.android.briroto.legacy;

/**
 * Short codes for where a ticket came from. They are matched as literal strings, so changing a
 * value changes what matches.
 */
public class Ticket
{
    /*** The ticket originated from our intent handler. */
    public static final String SOURCE_INTENT = "int";
    /*** The ticket originated from the "Where are you" feature. */
    public static final String SOURCE_WHERE_ARE_YOU = "wru";
}
