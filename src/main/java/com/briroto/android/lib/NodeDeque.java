/*
 * Declares a double-ended list whose additions return ListNode handles, so a caller can later
 * remove that exact node or remove by value.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface NodeDeque<T> extends GCommon
{
	void removeNode(ListNode<T> node);
	ListNode<T> addFirst(T obj);
	ListNode<T> addLast(T obj);
	void clear();
	int size();
	ListNode<T> first();
	ListNode<T> last();
	void removeFirst();
	void removeLast();
	boolean remove(T obj);
}
