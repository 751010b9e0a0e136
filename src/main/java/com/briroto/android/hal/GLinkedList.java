package com.briroto.android.hal;

import com.briroto.android.core.GList;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * LinkedList that is also a GList.
 */
public class GLinkedList<T> extends LinkedList<T> implements GList<T>
{
    @Override
    public T at(int index)
    {
        return get(index);
    }

    @Override
    public int length()
    {
        return size();
    }

    @Override
    public Enumeration<T> elements()
    {
        return Collections.enumeration(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GLinkedList<T> clone()
    {
        return (GLinkedList<T>)super.clone();
    }
}
