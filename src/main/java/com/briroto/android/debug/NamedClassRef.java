/*
 * Holds a name and a Class, both set once at construction and never changed.
 */
package com.briroto.android.debug;

public final class NamedClassRef
{
    public NamedClassRef(Class objectType, String objectName)
    {
        name = objectName;
        type = objectType;
    }

    public final String name;
    public final Class type;
}
