package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;

/**
 * A token found by JsonTokener: its type and where it lies in the buffer.
 */
public class JsonToken implements GCommon
{
    /**
     * 1 end of input, 2 '{', 3 '}', 4 '[', 5 ']', 6 string, 7 number, 8 floating point number,
     * 9 true, 10 false, 11 null, 12 ',', 13 ':', 14 comment, 15 error.
     */
    public int _type;

    //! Start index in _buffer.
    public int _start;

    //! End index in _buffer (exclusive).
    public int _end;

    //! The buffer being tokenized.
    public char[] _buffer;
}
