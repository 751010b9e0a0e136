/*
 * Represents a labeled email address as an AddressedPerson of type 2. It keeps the raw address
 * next to a trimmed, lower-cased copy used for matching, and its sort rank is fixed at 0.
 */
package com.briroto.android.lib;

public class ContactEmail extends AddressedPerson
{
    public ContactEmail(String label, String address)
    {
        this.m_label = label;
        this.m_address = address;
        this.m_normalized_address = ContactEmail.getNormalizedAddress(address);
    }

    //
    // AddressedPerson overrides
    //

    @Override
    public int getType()
    {
        // Email address type.
        return 2;
    }

    @Override
    public String getLabel()
    {
        return this.m_label;
    }

    @Override
    public int getSortRank()
    {
        return 0;
    }

    //
    // ContactEmail specific items
    //

    public static String getNormalizedAddress(String address)
    {
        if (null == address) {
            return null;
        }

        return address.trim().toLowerCase();
    }
}
