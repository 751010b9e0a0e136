package com.briroto.android.core;

/**
 * An array that can also be read at both ends.
 */
public interface GList<T> extends GArray<T>
{
    T getFirst();

    T getLast();
}
