/*
 * Abstract contact whose address getters return two public string fields, raw and normalized,
 * which callers set directly; a label field sits beside them.
 */
package com.briroto.android.lib;

/**
 * A contact with address information.
 */
public abstract class AddressedPerson extends AbstractContact
{
    @Override
    public String getAddress()
    {
        return m_address;
    }

    @Override
    public String getNormalizedAddress()
    {
        return m_normalized_address;
    }

    public String m_address;

    public String m_normalized_address;

    public String m_label;
}
