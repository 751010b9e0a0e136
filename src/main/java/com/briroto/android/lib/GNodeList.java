package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Interface for a doubly linked list.
 */
interface GNodeList<T> extends GCommon
{
    /**
     * Adds a given node to the beginning of the list.
     * @param item An item to be added to the beginning of the list.
     * @return Created list node that's linked to the given item.
     */
    GListNode<T> addFirstNode(T item);

    /**
     * Adds a given node to the end of the list.
     * @param item An item to be added to the end of the list.
     * @return Created list node that's linked to the given item.
     */
    GListNode<T> addLastNode(T item);

    /**
     * Gets the first node in the list.
     * @return The first node in the list, or null if the list is empty.
     */
    GListNode<T> firstNode();

    /**
     * Gets the last node in the list.
     * @return The last node in the list, or null if the list is empty.
     */
    GListNode<T> lastNode();

    /**
     * Removes the specified node from the list.
     * @param node Node to remove from the list.
     */
    void remove(GListNode<T> node);

    /**
     * Removes a list node that's linked to the specified item.
     * @param item Item to remove from the list.
     * @return True if successfully removed, false if item was not found in the list.
     */
    boolean remove(T item);

    /** Empties the list. */
    void removeAll();

    /** Removes the first node in the list. */
    void removeFirst();

    /** Removes the last node in the list. */
    void removeLast();

    /** @return The number of nodes in the list. */
    int size();
}
