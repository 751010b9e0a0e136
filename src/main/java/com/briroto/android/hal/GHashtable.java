package com.briroto.android.hal;

import com.briroto.android.core.GMap;

import java.util.Hashtable;

/**
 * Hashtable used across the core. Like Hashtable, it takes no null keys or values.
 */
public class GHashtable<K, V> extends Hashtable<K, V> implements GMap<K, V>
{
    public GHashtable()
    {
        super();
    }

    public GHashtable(int capacity)
    {
        super(capacity);
    }
}
