/*
 * Represents a labeled phone number as an AddressedPerson of type 1. It keeps a normalized copy
 * made only of digits and plus signs, and ranks by label so mobile numbers sort before iphone and
 * work numbers, and those before all others.
 */
package com.briroto.android.lib;

public class ContactPhone extends AddressedPerson
{
    public ContactPhone(String label, String address)
    {
        this.m_label = label;
        this.m_address = address;
        this.m_normalized_address = ContactPhone.getNormalizedAddress(address);
    }

    //
    // AddressedPerson overrides
    //

    @Override
    public int getType()
    {
        // Phone number type.
        return 1;
    }

    @Override
    public String getLabel()
    {
        return this.m_label;
    }

    @Override
    public int getSortRank()
    {
        return ContactPhone.getSortRank(this.m_label);
    }

    //
    // ContactPhone specific items
    //

    public static String getNormalizedAddress(String address)
    {
        if (address == null) {
            return null;
        }

        final int length = address.length();
        final StringBuilder builder = new StringBuilder(length);
        final char[] characters = address.toCharArray();

        for (int i = 0; i < length; ++i) {
            final char ch = characters[i];
            // Every other character is dropped, so "+1 (555) 010-2000" becomes "+15550102000". A
            // plus sign is kept wherever it appears, not only at the front.
            if ((ch >= '0' && ch <= '9') || (ch == '+')) {
                builder.append(ch);
            }
        }

        return builder.toString();
    }

    public static int getSortRank(String label)
    {
        // Lower ranks sort first. A null or unrecognized label gets 10, and labels match ignoring
        // case, so "Mobile" and "MOBILE" both give 0.
        if (null == label) {
            return 10;
        }

        if (label.equalsIgnoreCase("mobile")) {
            return 0;
        } else if (label.equalsIgnoreCase("iphone")) {
            return 1;
        } else if (label.equalsIgnoreCase("work")) {
            return 2;
        }

        return 10;
    }
}
