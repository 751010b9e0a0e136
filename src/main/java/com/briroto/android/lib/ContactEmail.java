package com.briroto.android.lib;

public class ContactEmail extends AddressedPerson
{
    public ContactEmail(String label, String address)
    {
        _label = label;
        _address = address;
        _normalizedAddress = ContactEmail.getNormalizedAddress(address);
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
        return _label;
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
