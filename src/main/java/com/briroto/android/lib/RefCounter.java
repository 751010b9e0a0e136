package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;

import java.util.Enumeration;

/**
 * Internal class used to counting objects references.
 */

class RefCounter<T> implements GCommon
{
    //= Public methods =============================================================================

    /**
     * Adds all the objects that are contained in array to container and increment it reference
     * count by one
     *
     * @param array Array of objects to get counted
     */
    public void add(GArray<T> array)
    {
        // Each element is counted separately, so an object appearing twice in the array gains 2.
        int count = array.length();
        for (int ii = 0; ii < count; ++ii)
        {
            add(array.at(ii));
        }
    }

    /**
     * Decrement objects reference count by 1, and removes them complete if their count
     * reaches 0.
     *
     * @param array    Objects to get counted form, or removed
     */
    public void remove(GArray<T> array)
    {
        // Elements that are not counted are skipped; remove returns -1 for them and changes
        // nothing.
        int count = array.length();
        for (int ii = 0; ii < count; ++ii)
        {
            remove(array.at(ii));
        }
    }

    /**
     * Removes all objects from container.
     */
    public void cleanup()
    {
        _objects.clear();
    }

    /**
     * Increments object reference count by one, and adds it to objects set.
     *
     * @param obj    Object to increment it reference count
     *
     * @return       New reference count
     */
    public int add(T obj)
    {
        Long ref = _objects.get(obj);
        // A missing entry counts as 0, so the first add stores 1.
        long count = ref == null ? 0 : ref.longValue();
        ++count;

        _objects.put(obj, count);

        // The count is kept as a long and narrowed to int on return.
        return (int)count;
    }

    /**
     * Decrement object reference count by one. Removes it from container if reference count
     * reaches 0.
     *
     * @return       New reference count
     */
    public int remove(T obj)
    {
        Long ref = _objects.get(obj);
        if (ref == null)
        {
            // -1 means the object is not in the counter. This covers objects never added or
            // already removed down to zero.
            return -1;
        }

        long count = ref.longValue();
        --count;

        // Entries are deleted when they reach zero. The table therefore never holds a zero count,
        // and getCountedObjects lists only objects with a count of 1 or more.
        if (count == 0) { _objects.remove(obj); }
        else { _objects.put(obj, count); }

        return (int)count;
    }

    /**
     * Get object reference count. If object is not in container, then count is zero.
     *
     * @param obj    Object which reference count is requested
     *
     * @return       Object reference count
     */
    public int getCount(T obj)
    {
        Long ref = _objects.get(obj);
        return ref == null ? 0 : (int)ref.longValue();
    }

    /**
     * Gets an enumeration of the objects in this counter.
     *
     * @return        Enumeration of the objects in the hashtable.
     */
    public Enumeration<T> getCountedObjects()
    {
        // Yields the objects only; use getCount for each object's count.
        return _objects.keys();
    }

    //= Private data members =======================================================================

    private GHashtable<T, Long> _objects;   // Set of object that are counted

    //= Construction ===============================================================================

    /**
     * Create and initialize empty RefCounter object.
     *
     */
    public RefCounter()
    {
        _objects = new GHashtable<T, Long>();
    }
}
