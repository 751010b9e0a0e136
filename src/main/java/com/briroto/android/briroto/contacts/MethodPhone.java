package com.briroto.android.briroto.contacts;

import android.provider.ContactsContract;

import com.briroto.android.briroto.G;
import com.briroto.android.lib.ContactPhone;

/*package*/ class MethodPhone extends MethodLocal
{
    public MethodPhone(int labelType, String label, String address)
    {
        super(labelType, label, address, getNormalizedAddress(address));
    }

    public static String getNormalizedAddress(String address)
    {
        return ContactPhone.getNormalizedAddress(address);
    }

    /**
     * The address book's name for a label type; null for no type (negative).
     */
    public static String getLabel(int labelType)
    {
        if (labelType < 0)
            return null;
        return String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(G.get().getResources(), labelType, null));
    }

    @Override
    public GMethod.Type getType()
    {
        return GMethod.Type.Phone;
    }

    @Override
    public int getSortRank()
    {
        return _labelType;
    }

    @Override
    public String getLabel()
    {
        return (null != _label || _labelType < 0) ? _label : getLabel(_labelType);
    }
}
