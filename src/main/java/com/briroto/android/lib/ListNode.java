/*
 * A node of a doubly linked list: it carries one item and links to its next and previous nodes.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface ListNode<T> extends GCommon
{
    public void setNext(ListNode<T> next);
    public ListNode<T> getNext();

    public void setPrevious(ListNode<T> previous);
    public ListNode<T> getPrevious();

    public void setItem(T item);
    public T getItem();
}
