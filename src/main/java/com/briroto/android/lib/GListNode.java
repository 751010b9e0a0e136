package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Interface for a node of a doubly linked list.
 */
interface GListNode<T> extends GCommon
{
    /** @return The item stored in this node. */
    T getItem();

    /** @param item A value for this node to carry. */
    void setItem(T item);

    /** @return The next node in the linked list. */
    GListNode<T> getNext();

    /** @param next A new node to be linked to this one. */
    void setNext(GListNode<T> next);

    /** @return The previous node in the linked list. */
    GListNode<T> getPrev();

    /** @param prev A new node to be linked to this one. */
    void setPrev(GListNode<T> prev);
}
