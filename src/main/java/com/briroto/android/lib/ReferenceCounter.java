package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;

import java.util.Enumeration;

/**
 * Generic implementation of a reference counter. Based on hashtable it can
 * associate any object with a reference count.
 */
public class ReferenceCounter<T> implements GCommon
{
    /**
     * Creates an empty reference counter.
     */
    public ReferenceCounter()
    {
        m_counts = new GHashtable<T, Long>();
    }
    
    /**
     * Add a number of elements to the counter. Each element is incremented.
     * 
     * @param elements List of elements to add.
     */
    public void addAll(GArray<T> elements)
    {
        // Adds once per array entry, so an element listed twice in the array gains two counts.
        int size = elements.length();
        
        for (int i = 0; i < size; i++) {
            add(elements.at(i));
        }
    }
    
    /**
     * Removes a number of elements from the counter. Each element is decremented.
     * 
     * @param elements List of elements to remove. 
     */
    public void removeAll(GArray<T> elements)
    {
        int size = elements.length();
        
        for (int i = 0; i < size; i++) {
            remove(elements.at(i));
        }
    }

    /**
     * Adds an element to the counter. 
     * 
     * @param element Element to add.
     * @return Returns the current reference count for the given element.
     */
    public int add(T element)
    {
        long amount = 1L;
        
        // The first add creates the entry with count 1, and later adds increment it, so three adds
        // give 3.
        Long prevObject = m_counts.get(element);
        if (prevObject != null) {
            amount = 1L + prevObject.longValue();
        }

        m_counts.put(element, Long.valueOf(amount));

        // Counts are kept as Long but returned as int, so the returned value is truncated past
        // Integer.MAX_VALUE.
        return (int)amount;
    }
    
    /**
     * Gets the current reference count for a given element. If the reference count is 0
     * then it has been removed from the counter or it has never been added.
     * 
     * @param element Element whose reference count to get.
     * @return Returns the current reference count for the given element. 0 if the
     * element has never been added or has been removed by a number of calls equal to
     * the addition calls.
     */
    public int getCount(T element)
    {
        // A missing entry reports 0, because remove deletes an entry once its count reaches zero.
        Long amount = m_counts.get(element);
        if (amount == null) {
            return 0;
        }
        return (int)amount.longValue();
    }
    
    /**
     * Removes an element from the counter. The reference count is not reset. You would
     * have to remove the element a number of times in order to reset the reference count
     * back to 0 if you had added it more than once.
     * 
     * @param element Element to remove.
     * @return Returns the current reference count for the given element, -1 if it was not counted.
     */
    public int remove(T element)
    {
        // -1 means the element was not counted; removing an uncounted element changes nothing.
        long amount = -1L;

        Long prevObject = m_counts.get(element);
        if (prevObject != null) {
            amount = prevObject.longValue() - 1L;
            // Deleting the entry at zero keeps keys() limited to elements whose count is positive.
            if (amount == 0) {
                m_counts.remove(element);
            } else {
                m_counts.put(element, Long.valueOf(amount));
            }
        }
        
        return (int)amount;
    }
    
    /**
     * Clears the entire reference count.
     */
    public void clear()
    {
        m_counts.clear();
    }
    
    /**
     * Returns an enumeration of all elements in the reference counter.
     * 
     * @return Enumeration of all elements in the reference counter.
     */
    public Enumeration<T> keys()
    {
        // Only elements with a positive count appear, since entries are deleted when they reach
        // zero.
        return m_counts.keys();
    }
    
    /** Table for keeping track of elements reference count. */
    public GHashtable<T, Long> m_counts;
}
