package com.briroto.android.hal;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * Growable byte buffer.
 */
public class ByteVector implements GByteVector
{
    public ByteVector(int capacity)
    {
        m_bytes = new byte[Math.max(16, capacity)];
    }

    @Override
    public int size()
    {
        return m_size;
    }

    @Override
    public byte getByte(int index)
    {
        return m_bytes[index];
    }

    //! The bytes held, as an array of exactly size() bytes.
    @Override
    public byte[] getBytes()
    {
        return Arrays.copyOf(m_bytes, m_size);
    }

    @Override
    public void appendRange(byte[] data, int offset, int length)
    {
        if (m_size + length > m_bytes.length)
        {
            m_bytes = Arrays.copyOf(m_bytes, Math.max(m_bytes.length * 2, m_size + length));
        }
        System.arraycopy(data, offset, m_bytes, m_size, length);
        m_size += length;
    }

    @Override
    public void removeFront(int count)
    {
        count = Math.min(count, m_size);
        System.arraycopy(m_bytes, count, m_bytes, 0, m_size - count);
        m_size -= count;
    }

    @Override
    public void clearBytes()
    {
        m_size = 0;
    }

    //! Decodes the bytes; with validate, malformed input gives null instead of replacement chars.
    @Override
    public String stringEncode(String charset, boolean validate)
    {
        try
        {
            CodingErrorAction action = validate ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
            return Charset.forName(charset).newDecoder().onMalformedInput(action).onUnmappableCharacter(action)
                .decode(ByteBuffer.wrap(m_bytes, 0, m_size)).toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private byte[] m_bytes;
    private int m_size;
}
