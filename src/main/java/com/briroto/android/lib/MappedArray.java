/*
 * Presents a source GArray as a GArray of another element type by running a Converter on elements
 * as they are read. Nothing is cached: at, elements and iterator convert on every access and
 * length reads the source, so source changes show through. clone, by contrast, converts everything
 * once into a separate GVector.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

import java.util.Enumeration;
import java.util.Iterator;

public class MappedArray<FROM, TO> implements GArray<TO>
{
    ///////////////////////////////////////////////////////////////////////////
    // GArray<TO>
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public TO at(int index)
    {
        // Each call converts anew, so two reads of one index run the converter twice and may
        // return distinct objects.
        FROM orig = _source.at(index);
        return _mapper.convert(orig);
    }

    @Override
    public GArray<TO> clone()
    {
        // The copy holds converted values and no longer follows the source.
        int size = _source.length();
        GVector<TO> cloned = new GVector<TO>(size);

        for (int i = 0; i < size; ++i)
        {
            FROM orig = _source.at(i);
            TO mapped = _mapper.convert(orig);
            cloned.addElement(mapped);
        }

        return cloned;
    }

    @Override
    public Enumeration<TO> elements()
    {
        Enumeration<FROM> originalEnumeration = _source.elements();
        Converter<FROM, TO> mapper = _mapper;
        ConvertingEnumeration convertingEnumeration = new ConvertingEnumeration();
        convertingEnumeration.source = originalEnumeration;
        convertingEnumeration.converter = mapper;
        return convertingEnumeration;
    }

    @Override
    public Iterator<TO> iterator()
    {
        // Both the enumeration and the iterator wrap the source's own traversal together with this
        // converter.
        Iterator<FROM> originalIterator = _source.iterator();
        Converter<FROM, TO> mapper = _mapper;
        MappingIterator mappingIterator = new MappingIterator();
        mappingIterator.source = originalIterator;
        mappingIterator.mapper = mapper;
        return mappingIterator;
    }

    @Override
    public int length()
    {
        return _source.length();
    }

    ///////////////////////////////////////////////////////////////////////////
    // MappedArray
    ///////////////////////////////////////////////////////////////////////////

    public MappedArray(GArray<FROM> source, Converter<FROM, TO> mapper)
    {
        _source = source;
        _mapper = mapper;
    }

    public GArray<FROM> _source;
    public Converter<FROM, TO> _mapper;
}
