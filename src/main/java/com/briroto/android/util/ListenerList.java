/*
 * Keeps distinct non-null items in insertion order in a list created on the first add, and hands
 * out a copy that is cached until the next change.
 */
package com.briroto.android.util;

import java.util.LinkedList;
import java.util.List;

public class ListenerList<T> {

    public void clear() {
        if ((mItems != null) && (mItems.size() > 0)) {
            mItems.clear();
            mImmutableCache = null;
        }
    }

    public void add(T item) {
        if (item != null) {
            if (mItems == null) {
                mItems = new LinkedList<T>();
            }
            else if (mItems.contains(item)) {
                return;
            }
            mItems.add(item);
            mImmutableCache = null;
        }
    }

    public void remove(T item) {
        if ((mItems != null) && mItems.remove(item)) {
            mImmutableCache = null;
        }
    }

    public List<T> getImmutableList() {
        if (mImmutableCache == null) {
            // The copy is rebuilt only after add, remove or clear has changed the items, and it is
            // empty if nothing has been added yet.
            mImmutableCache = ((mItems != null) ? (LinkedList<T>) mItems.clone() : new LinkedList<T>());
        }
        return mImmutableCache;
    }

    /*===================================
     * Implementation
     *===================================*/

    public LinkedList<T> mItems;
    public LinkedList<T> mImmutableCache;

}
