/*
 * Doubly linked list whose add methods return the created node, so a caller can later remove that
 * exact node with removeNode without searching. head, tail and size must stay consistent: each
 * link or unlink fixes the neighbours' pointers, moves the ends when needed and adjusts the count.
 * Detached nodes have their item and links cleared.
 */
package com.briroto.android.lib;

public class LinkedDeque<T> implements NodeDeque<T> {
    public ListNode<T> head;
    public ListNode<T> tail;
    /**
     * Number of linked nodes; changed only by the link, unlink and clear methods.
     */
    public int size = 0;

    @Override
    public void removeNode(ListNode<T> node) {
        unlinkNode(node);
    }

    @Override
    public ListNode<T> addFirst(T item) {
        return linkFirst(item);
    }

    @Override
    public ListNode<T> addLast(T item) {
        return linkLast(item);
    }

    /**
     * The node must be currently linked in this deque, because nothing checks membership and size
     * is decremented regardless.
     */
    public final T unlinkNode(ListNode<T> node) {
        final T element = node.getItem();
        final ListNode<T> next = node.getNext();
        final ListNode<T> prev = node.getPrevious();

        // A null previous node means the node is the head, so head moves to its successor; the
        // same reasoning applies to tail below.
        if (prev == null) {
            head = next;
        } else {
            prev.setNext(next);
            node.setPrevious(null);
        }

        if (next == null) {
            tail = prev;
        } else {
            next.setPrevious(prev);
            node.setNext(null);
        }

        node.setItem(null);
        size--;

        return element;
    }

    /**
     * f must be the current head; removeFirst passes head only when the deque is not empty.
     */
    public final T unlinkFirst(ListNode<T> f) {
        final T element = f.getItem();
        final ListNode<T> next = f.getNext();
        f.setItem(null);
        f.setNext(null);
        head = next;
        if (next == null)
            tail = null;
        else
            next.setPrevious(null);
        size--;

        return element;
    }

    /**
     * l must be the current tail; removeLast passes tail only when the deque is not empty.
     */
    public final T unlinkLast(ListNode<T> l) {
        final T element = l.getItem();
        final ListNode<T> prev = l.getPrevious();
        l.setItem(null);
        l.setPrevious(null);
        tail = prev;
        if (prev == null)
            head = null;
        else
            prev.setNext(null);
        size--;
        return element;
    }

    @Override
    public ListNode<T> last() {
        return tail;
    }

    /**
     * Removes only the first match from the head, comparing with equals or, for null, by item
     * being null; removing a from [a, b, a] leaves [b, a].
     */
    @Override
    public boolean remove(T o) {
        ListNode<T> x = head;
        if (o == null) {
            while( null != x ){
                if (x.getItem() == null) {
                    unlinkNode(x);
                    return true;
                }
                x = x.getNext();
            }
        } else {
            while( null != x ){
                if (o.equals(x.getItem())) {
                    unlinkNode(x);
                    return true;
                }
                x = x.getNext();
            }
        }

        return false;
    }

    @Override
    public void removeFirst() {
        final ListNode<T> f = head;
        // On an empty deque this does nothing.
        if (null != f)
            unlinkFirst(f);
    }

    @Override
    public void removeLast() {
        final ListNode<T> l = tail;
        if (null != l)
            unlinkLast(l);
    }

    @Override
    public int size() {
        return size;
    }

    public final ListNode<T> linkFirst(T e) {
        final ListNode<T> f = head;
        // ListNodeImpl takes previous, item and next, in that order.
        final ListNode<T> newNode = new ListNodeImpl(null, e, f);
        head = newNode;
        // Adding to an empty deque makes the new node both head and tail.
        if (f == null)
            tail = newNode;
        else
            f.setPrevious(newNode);
        size++;

        return newNode;
    }

    public final ListNode<T> linkLast(T e) {
        final ListNode<T> l = tail;
        // The old tail becomes the new node's previous node.
        final ListNode<T> newNode = new ListNodeImpl(l, e, null);
        tail = newNode;
        if (l == null)
            head = newNode;
        else
            l.setNext(newNode);
        size++;

        return newNode;
    }

    @Override
    public ListNode<T> first() {
        return head;
    }

    @Override
    public void clear() {
        // Unlink every node so that none of them keeps the others reachable
        for (ListNode<T> x = head; x != null; ) {
            ListNode<T> next = x.getNext();
            x.setItem(null);
            x.setNext(null);
            x.setPrevious(null);
            x = next;
        }
        head = tail = null;
        size = 0;
    }
}
