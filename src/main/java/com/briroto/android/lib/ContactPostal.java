/*
 * Represents a labeled postal address as an AddressedPerson of type 4. It keeps a trimmed,
 * lower-cased copy for matching, and its sort rank is fixed at 0.
 */
package com.briroto.android.lib;

public class ContactPostal extends AddressedPerson
{
    public ContactPostal(String label, String address)
    {
        this.m_label = label;
        this.m_address = address;
        this.m_normalized_address = ContactPostal.getNormalizedAddress(address);
    }

    //
    // AddressedPerson overrides
    //

    @Override
    public int getType()
    {
        // Postal address type.
        return 4;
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
    // ContactPostal specific items
    //

    public static String getNormalizedAddress(String address)
    {
        if (null == address) {
            return null;
        }

        // Inner spacing and punctuation stay as they are, so "1 Main St. " and "1 main st." match
        // but "1 Main St" does not.
        return address.trim().toLowerCase();
    }
}
