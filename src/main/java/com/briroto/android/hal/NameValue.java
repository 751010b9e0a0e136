package com.briroto.android.hal;

import java.util.Comparator;

/**
 * A name/value pair, e.g. a request parameter.
 */
public class NameValue
{
    public NameValue(String name, String value)
    {
        _name = name;
        _value = value;
    }

    public String _name;
    public String _value;

    //! Orders by name, then by value (the parameter order OAuth signatures need).
    public static final Comparator<NameValue> _comparator = new Comparator<NameValue>()
    {
        @Override
        public int compare(NameValue a, NameValue b)
        {
            int result = Helpers.safeStr(a._name).compareTo(Helpers.safeStr(b._name));
            return (0 != result) ? result : Helpers.safeStr(a._value).compareTo(Helpers.safeStr(b._value));
        }
    };
}
