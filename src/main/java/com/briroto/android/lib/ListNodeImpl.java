/*
 * A node of a doubly linked list. The setters change only this node, so a caller that links or
 * unlinks nodes must update the neighbors' next and prev itself to keep both directions
 * consistent.
 */
package com.briroto.android.lib;

public final class ListNodeImpl implements ListNode
{
    public Object item;

    public ListNode next;

    public ListNode prev;

    public ListNodeImpl(ListNode prev, Object item, ListNode next)
    {
        this.item = item;
        this.next = next;
        this.prev = prev;
    }

    @Override
    public final void setItem(Object item)
    {
        this.item = item;
    }

    @Override
    public final void setPrevious(ListNode prev)
    {
        this.prev = prev;
    }

    @Override
    public final ListNode getPrevious()
    {
        return this.prev;
    }

    @Override
    public final Object getItem()
    {
        return this.item;
    }

    @Override
    public final ListNode getNext()
    {
        return this.next;
    }

    @Override
    public final void setNext(ListNode next)
    {
        this.next = next;
    }
}
