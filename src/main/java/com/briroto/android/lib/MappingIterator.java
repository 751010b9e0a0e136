/*
 * Wraps another iterator and returns each of its elements after running it through mapper, one at
 * a time as next is called.
 */
package com.briroto.android.lib;

import java.util.Iterator;

public final class MappingIterator implements Iterator
{
    /**
     * Both fields must be set before first use, since hasNext and next call through them directly.
     */
    public Iterator source;
    public Converter mapper;

    @Override
    public final boolean hasNext()
    {
        return source.hasNext();
    }

    @Override
    public final Object next()
    {
        return mapper.convert(source.next());
    }

    @Override
    public final void remove()
    {
        // Not implemented
    }
}
