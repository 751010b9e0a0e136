package com.briroto.android.core;

import java.util.Enumeration;

/**
 * Key-value map with the Hashtable access methods.
 */
public interface GMap<K, V> extends GCommon
{
    V get(Object key);

    V put(K key, V value);

    V remove(Object key);

    Enumeration<K> keys();
}
