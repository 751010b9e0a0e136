/*
 * Presents a GArray of one element type as a GArray of another by passing each element through a
 * GConverter as it is read. The at, iterator and elements methods convert lazily, calling the
 * converter again on every access and reading through to the wrapped array. clone instead converts
 * every element once into a new GVector.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

import java.util.Enumeration;
import java.util.Iterator;

class ArrayAdapter<FROM, TO> implements GArray<TO> {
    private GArray<FROM> _array;
    private GConverter<FROM, TO> _converter;

    public ArrayAdapter(GArray<FROM> array, GConverter<FROM, TO> converter) {
        _array = array;
        _converter = converter;
    }

    @Override
    public int length() {
        return _array.length();
    }

    @Override
    public TO at(int index) {
        // The index goes straight to the wrapped array, so its range rules apply unchanged.
        FROM orig = _array.at(index);
        return _converter.convert(orig);
    }

    @Override
    public Enumeration<TO> elements() {
        return new EnumerationAdapter(_array.elements(), _converter);
    }

    @Override
    public GArray<TO> clone() {
        int count = _array.length();
        // The length is read once and used as the vector's initial capacity; for a three-element
        // source, clone calls the converter three times and returns a GVector holding three
        // results.
        GVector<TO> converts = new GVector<TO>(count);
        for (int i=0; i<count; ++i) {
            FROM orig = _array.at(i);
            TO converted = _converter.convert(orig);
            converts.addElement(converted);
        }
        return converts;
    }

    @Override
    public Iterator<TO> iterator() {
        return new IteratorAdapter(_array.iterator(), _converter);
    }

    /**
     * hasNext is passed straight to the source iterator; next converts each element it returns.
     */
    private class IteratorAdapter implements Iterator<TO> {
        private Iterator<FROM> _iter;
        private GConverter<FROM, TO> _converter;

        public IteratorAdapter(Iterator<FROM> iter, GConverter<FROM, TO> converter) {
            _iter = iter;
            _converter = converter;
        }

        @Override
        public boolean hasNext() {
            return _iter.hasNext();
        }

        @Override
        public TO next() {
            FROM orig = _iter.next();
            return _converter.convert(orig);
        }

        @Override
        public void remove() {
            // Not supported. Adapters are immutable.
        }
    }

    /**
     * The Enumeration counterpart of IteratorAdapter, converting the element on each nextElement
     * call.
     */
    private class EnumerationAdapter implements Enumeration<TO> {
        private Enumeration<FROM> _iter;
        private GConverter<FROM, TO> _converter;

        public EnumerationAdapter(Enumeration<FROM> iter, GConverter<FROM, TO> converter) {
            _iter = iter;
            _converter = converter;
        }

        @Override
        public boolean hasMoreElements() {
            return _iter.hasMoreElements();
        }

        @Override
        public TO nextElement() {
            FROM orig = _iter.nextElement();
            return _converter.convert(orig);
        }
    }
}
