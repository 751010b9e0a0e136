package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Interface for obtaining card metadata.
 * @briroto.public
 */
public interface GCardMetadata extends GCommon
{
    /**
     * Get the ID for the object.
     *
     * @return Object's ID.
     */
    String getCardId();

    /**
     * Puts a primitive value into the store for the card for the current app.
     * @param key primitive key
     * @param value primitive value
     * @briroto.public
     */
    void put(String key, GPrimitive value);

    /**
     * Puts a boolean into the store for the card for the current app.
     * @param key primitive key
     * @param value boolean value
     * @briroto.public
     */
    void put(String key, boolean value);

    /**
     * Puts a long into the store for the card for the current app.
     * @param key primitive key
     * @param value long value
     * @briroto.public
     */
    void put(String key, long value);

    /**
     * Puts a double into the store for the card for the current app.
     * @param key primitive key
     * @param value double value
     * @briroto.public
     */
    void put(String key, double value);

    /**
     * Puts a string into the store for the card for the current app.
     * @param key primitive key
     * @param value String value
     * @briroto.public
     */
    void put(String key, String value);

    /**
     * Puts a null value into the store.
     * @param key primitive key
     * @briroto.public
     */
    void putNull(String key);

    /**
     * Removes specified key from the store.
     * @param key primitive key
     * @briroto.public
     */
    void remove(String key);

    /**
     * Get the key/value pairs from the store.
     * @return GPrimitive object holding the current key/value pairs in the store.
     */
    GPrimitive get();

    /**
     * Commits the pending changes to the store.
     * @briroto.public
     */
    void commit();
}
