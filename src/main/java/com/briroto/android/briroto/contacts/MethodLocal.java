/*
 * Holds one contact method read from the device: label type, label text, raw address and a
 * normalized address supplied by the subclass, which is used when comparing methods for
 * duplicates.
 */
package com.briroto.android.briroto.contacts;

import com.briroto.android.hal.Helpers;


/*package*/ abstract class MethodLocal extends MethodBase
{
    public MethodLocal(int labelType, String label, String address, String normalized)
    {
        _labelType = labelType;
        _label = label;
        _address = address;
        _normalized = normalized;
    }

    @Override
    public String getAddress()
    {
        return _address;
    }

    @Override
    public String getNormalizedAddress()
    {
        return _normalized;
    }

    @Override
    public String getDisplay()
    {
        // Example: label "Work" and address "555" give "Work: 555"; an empty label gives just
        // "555".
        String label = getLabel();
        String display = (Helpers.isEmpty(label) ? "" : (label + ": ")) + _address;

        return display;
    }
    
    /*package*/ int _labelType;
    /*package*/ String _label;
    /*package*/ String _address;
    /*package*/ String _normalized;
}
