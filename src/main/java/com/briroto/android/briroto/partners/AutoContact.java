/*
 * A contact entry for the auto-mode pickers. It is built either from a display name with optional
 * SMS and e-mail addresses, or by wrapping an AutoItem whose display name it copies. A free-form
 * tag can be attached.
 */
package com.briroto.android.briroto.partners;

public class AutoContact
{
    public AutoContact(String sDisplay, String sSms, String sEmail)
    {
        _display = sDisplay;
        _sms     = sSms;
        _email   = sEmail;
    }

    public String getDisplay()
    {
        return _display;
    }

    public String getEmail()
    {
        return _email;
    }

    public AutoItem getItem()
    {
        return _item;
    }

    public String getSms()
    {
        return _sms;
    }

    public Object getTag()
    {
        return _tag;
    }

    public void setTag(Object tag)
    {
        _tag = tag;
    }

    /**
     * Wraps an item and copies its display name. The SMS and e-mail fields stay null, so getSms
     * and getEmail return null for contacts built this way.
     */
    public AutoContact(AutoItem item)
    {
        _display = item._display;
        _item    = item;
    }

    private AutoItem _item;
    private String   _display;
    private String   _sms;
    private String   _email;
    private Object   _tag;
}
