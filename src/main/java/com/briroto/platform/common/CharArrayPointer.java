/*
 * Wraps a character buffer with a cursor for scanning text one character at a time. The character
 * at the current offset is cached in m_cCur and recomputed whenever the offset moves, reading as
 * '\0' once the offset reaches the length. Callers advance with Inc or jump with SetCurPosition,
 * then test the cached character with IsEnd, IsLineEnd and IsSpace.
 */
package com.briroto.platform.common;

public class CharArrayPointer
{
    private char[] m_acData;

    private int m_nLength;
    private int m_nOffset;

    /**
     * Public so callers can read it cheaply, but assigning it directly puts it out of step with
     * m_nOffset until the next Inc or SetCurPosition.
     */
    public char m_cCur;

    //---------------------------------------------------------------------------------------------
    public CharArrayPointer(String strBuffer) {
        m_acData = null;
        m_nLength = 0;
        m_nOffset = 0;
        m_cCur = 0;

        m_nLength = strBuffer.length();
        m_acData = new char[m_nLength];
        strBuffer.getChars(0, m_nLength, m_acData, 0);
        m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : '\0';
    }

    //---------------------------------------------------------------------------------------------
    public CharArrayPointer(byte[] abData) {
        m_acData = null;
        m_nLength = 0;
        m_nOffset = 0;
        m_cCur = 0;

        try {
            // Decoding as UTF-8 means m_nLength counts chars, not input bytes; the two bytes of
            // 'é' give a length of 1. If anything here throws, such as on null input, m_acData
            // stays null and IsValid returns false.
            String strBuffer = new String(abData, "UTF-8");
            m_nLength = strBuffer.length();
            m_acData = new char[m_nLength];
            strBuffer.getChars(0, m_nLength, m_acData, 0);
            m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : '\0';
        } catch(Exception ex) {
            Helpers.Log(ex);
        }
    }

    //---------------------------------------------------------------------------------------------
    public CharArrayPointer(char[] acData) {
        m_acData = null;
        m_nLength = 0;
        m_nOffset = 0;
        m_cCur = 0;

        // The array is kept by reference, so later changes by the caller show through this
        // pointer.
        m_acData = acData;
        m_nLength = m_acData.length;
        m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : '\0';
    }

    //---------------------------------------------------------------------------------------------
    public boolean IsValid() {
        return (m_acData != null);
    }

    //---------------------------------------------------------------------------------------------
    public char[] GetCharArray() {
        return m_acData;
    }

    //---------------------------------------------------------------------------------------------
    public int GetCurPosition() {
        return m_nOffset;
    }

    //---------------------------------------------------------------------------------------------
    public void SetCurPosition(int nPosition) {
        // There is no range check: a position at or past the length reads as end, but a negative
        // one makes the array access throw.
        m_nOffset = nPosition;
        m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : '\0';
    }

    //---------------------------------------------------------------------------------------------
    public void Inc() {
        m_nOffset++;
        m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : '\0';
    }

    //---------------------------------------------------------------------------------------------
    public boolean IsEnd() {
        // Because end is detected by the cached character, an embedded '\0' also counts as end
        // before the real length is reached.
        return (m_cCur == '\0');
    }

    //---------------------------------------------------------------------------------------------
    public boolean IsLineEnd() {
        return (m_cCur == '\0' || '\r' == m_cCur || '\n' == m_cCur);
    }

    //---------------------------------------------------------------------------------------------
    public boolean IsSpace() {
        // The range '\t' to '\r' covers tab, line feed, vertical tab, form feed and carriage
        // return.
        return ((m_cCur >= '\t' && m_cCur <= '\r') || m_cCur == ' ');
    }
}
