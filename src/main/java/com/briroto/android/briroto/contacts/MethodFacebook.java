/*
 * Describes the Facebook contact method: its type is Facebook, its sort rank is 0, and it displays
 * the localized Facebook string.
 */
package com.briroto.android.briroto.contacts;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

class MethodFacebook extends MethodBase
{
    MethodFacebook()
    {
    }

    //====================================================================
    // MethodBase

    @Override
    public GMethod.Type getType()
    {
        return GMethod.Type.Facebook;
    }

    @Override
    public int getSortRank()
    {
        return 0;
    }

    @Override
    public String getLabel()
    {
        // Label, address and normalized address are all null for this method, so callers must
        // handle null here.
        return null;
    }

    @Override
    public String getAddress()
    {
        return null;
    }

    @Override
    public String getNormalizedAddress()
    {
        return null;
    }

    @Override
    public String getDisplay()
    {
        return G.getStr(R.string.facebook);
    }
}
