package com.briroto.android.hal;

import com.briroto.android.core.GArray;

import java.util.Collection;
import java.util.Vector;

/**
 * Vector that is also a GArray: at and length are elementAt and size.
 */
public class GVector<T> extends Vector<T> implements GArray<T>
{
    public GVector()
    {
        super();
    }

    public GVector(int capacity)
    {
        super(capacity);
    }

    //! Copy of items. The elements are taken as T: callers copy a vector typed with a super-type
    //! that holds only T's.
    @SuppressWarnings("unchecked")
    public GVector(Collection<?> items)
    {
        super((Collection<? extends T>)items);
    }

    @Override
    public T at(int index)
    {
        return elementAt(index);
    }

    @Override
    public int length()
    {
        return size();
    }

    @Override
    public void removeRange(int fromIndex, int toIndex)
    {
        super.removeRange(fromIndex, toIndex);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GVector<T> clone()
    {
        // Shallow copy, the elements are shared.
        return (GVector<T>)super.clone();
    }
}
