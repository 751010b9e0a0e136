package com.briroto.android.briroto;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GLinkedList;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A linked list (also a core GArray) that tells its listeners after every change made through add, addAll, set,
 * remove, clear or replaceAll.
 */
public class ObservableList<T> extends GLinkedList<T>
{
    public interface ChangeListener
    {
        void listChanged(ObservableList<?> list);
    }

    private final CopyOnWriteArrayList<ChangeListener> _listeners = new CopyOnWriteArrayList<>();

    public ObservableList()
    {
    }

    public ObservableList(List<T> items)
    {
        if (null != items)
        {
            super.addAll(size(), items);
        }
    }

    public void addListener(ChangeListener listener)
    {
        if ((null != listener) && !_listeners.contains(listener))
        {
            _listeners.add(listener);
        }
    }

    public void removeListener(ChangeListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * Replaces the whole content with the items of the array (nothing when it is null) and
     * notifies once.
     */
    public void replaceAll(GArray<T> items)
    {
        super.clear();
        if (null != items)
        {
            for (T item : items)
            {
                super.add(item);
            }
        }
        notifyChanged();
    }

    @Override
    public boolean add(T item)
    {
        super.add(item);
        notifyChanged();
        return true;
    }

    @Override
    public void add(int index, T item)
    {
        super.add(index, item);
        notifyChanged();
    }

    // addAll(Collection) goes through this one.
    @Override
    public boolean addAll(int index, Collection<? extends T> items)
    {
        boolean changed = super.addAll(index, items);
        if (changed)
        {
            notifyChanged();
        }
        return changed;
    }

    @Override
    public T set(int index, T item)
    {
        T old = super.set(index, item);
        notifyChanged();
        return old;
    }

    @Override
    public T remove(int index)
    {
        T old = super.remove(index);
        notifyChanged();
        return old;
    }

    @Override
    public boolean remove(Object item)
    {
        boolean removed = super.remove(item);
        if (removed)
        {
            notifyChanged();
        }
        return removed;
    }

    @Override
    public void clear()
    {
        if (!isEmpty())
        {
            super.clear();
            notifyChanged();
        }
    }

    private void notifyChanged()
    {
        for (ChangeListener listener : _listeners)
        {
            listener.listChanged(this);
        }
    }
}
