package com.briroto.android.core;

import java.util.Enumeration;

/**
 * Read-only indexed collection; for-each loops run over it.
 */
public interface GArray<T> extends GCommon, Iterable<T>
{
    T at(int index);

    int length();

    Enumeration<T> elements();

    GArray<T> clone();
}
