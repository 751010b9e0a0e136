/*
 * Doubly linked list that hands back its nodes, so callers can later drop an item in constant time
 * through remove(GListNode) instead of searching. Public add and remove methods delegate to
 * private link and unlink helpers that keep _first, _last and _size consistent: both ends are null
 * exactly when the size is zero. Removed nodes have their item and links cleared.
 */
package com.briroto.android.lib;

/* package */ class NodeList<T>
	implements GNodeList<T>
{
	public NodeList()
	{
		_first = null;
		_last = null;
		_size = 0;
	}

	public GListNode<T> addFirstNode(T item)
	{
		return linkFirst(item);
	}

	public GListNode<T> addLastNode(T item)
	{
		return linkLast(item);
	}

	public GListNode<T> firstNode()
	{
		return _first;
	}

	public GListNode<T> lastNode()
	{
		return _last;
	}

	/**
	 * The node must belong to this list; membership is not checked and _size is decremented in any
	 * case.
	 */
	public void remove(GListNode<T> x)
	{
		unlink(x);
	}

	public void removeFirst()
	{
		// Does nothing on an empty list.
		if (_first != null)
			unlinkFirst(_first);
	}

	public void removeLast()
	{
		if (_last != null)
			unlinkLast(_last);
	}

	/**
	 * Removes only the first match from the front; a null item is matched by identity, others with
	 * equals.
	 */
	public boolean remove(T item)
	{
		GListNode<T> x;
		if (item == null) {
			for (x = _first; x != null; x = x.getNext()) {
				if (x.getItem() == null) {
					unlink(x);
					return true;
				}
			}
		} else {
			for (x = _first; x != null; x = x.getNext()) {
				if (item.equals(x.getItem())) {
					unlink(x);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Each node's item and links are cleared, so nodes still held by callers no longer keep the
	 * rest of the list or its items reachable.
	 */
	public void removeAll()
	{
		for (GListNode<T> x = _first; x != null; ) {
			GListNode<T> next = x.getNext();
			x.setItem(null);
			x.setNext(null);
			x.setPrev(null);
			x = next;
		}

		_first = null;
		_last = null;
		_size = 0;
	}

	public int size()
	{
		return _size;
	}

	/**
	 * Example: on an empty list the new node becomes both _first and _last and size goes from 0 to
	 * 1; otherwise the old head's prev is pointed at it.
	 */
	private GListNode<T> linkFirst(T item)
	{
		GListNode<T> f = _first;
		GListNode<T> newNode = new ListNode<T>(null, item, f);
		_first = newNode;
		if (f == null)
			_last = newNode;
		else
			f.setPrev(newNode);
		_size++;
		return newNode;
	}

	private GListNode<T> linkLast(T item)
	{
		GListNode<T> l = _last;
		GListNode<T> newNode = new ListNode<T>(l, item, null);
		_last = newNode;
		if (l == null)
			_first = newNode;
		else
			l.setNext(newNode);
		_size++;
		return newNode;
	}

	private T unlinkFirst(GListNode<T> f)
	{
		T element = f.getItem();
		GListNode<T> next = f.getNext();
		f.setItem(null);
		f.setNext(null);
		_first = next;
		if (next == null)
			_last = null;
		else
			next.setPrev(null);
		_size--;
		return element;
	}

	private T unlinkLast(GListNode<T> l)
	{
		T element = l.getItem();
		GListNode<T> prev = l.getPrev();
		l.setItem(null);
		l.setPrev(null);
		_last = prev;
		if (prev == null)
			_first = null;
		else
			prev.setNext(null);
		_size--;
		return element;
	}

	/**
	 * Example: unlinking B in A<->B<->C sets A.next to C and C.prev to A. If B were the head,
	 * _first would move to C instead.
	 */
	private T unlink(GListNode<T> x)
	{
		T element = x.getItem();
		GListNode<T> next = x.getNext();
		GListNode<T> prev = x.getPrev();
		if (prev == null) {
			_first = next;
		} else {
			prev.setNext(next);
			x.setPrev(null);
		}
		if (next == null) {
			_last = prev;
		} else {
			next.setPrev(prev);
			x.setNext(null);
		}
		x.setItem(null);
		_size--;
		return element;
	}

	private GListNode<T> _first;
	private GListNode<T> _last;
	private int _size;

	/**
	 * Holds an item and its two neighbours; all linking logic lives in the outer list.
	 */
	private static class ListNode<Y>
		implements GListNode<Y>
	{
		public ListNode(GListNode<Y> prev, Y element, GListNode<Y> next)
		{
			_item = element;
			_next = next;
			_prev = prev;
		}

		public Y getItem()
		{
			return _item;
		}

		public GListNode<Y> getNext()
		{
			return _next;
		}

		public GListNode<Y> getPrev()
		{
			return _prev;
		}

		public void setItem(Y item)
		{
			_item = item;
		}

		public void setNext(GListNode<Y> next)
		{
			_next = next;
		}

		public void setPrev(GListNode<Y> prev)
		{
			_prev = prev;
		}

		private Y _item;
		private GListNode<Y> _next;
		private GListNode<Y> _prev;
	}
}
