package com.briroto.android.briroto.contacts;

import com.briroto.android.core.GCommon;

/**
 * One way to reach a contact: a phone number, an e-mail address, a postal address or a social
 * account.
 */
public interface GMethod extends GCommon
{
    public enum Type
    {
        Unknown,
        Phone,
        Email,
        Postal,
        Facebook
    }

    public Type getType();
    public int getSortRank();
    public String getLabel();
    public String getAddress();
    public String getNormalizedAddress();
    public String getDisplay();
}
