/*
 * Walks a character buffer one position at a time, keeping the character at the current offset in
 * m_cCur so parsers can test it without indexing. Past the last character m_cCur reads as 0, and
 * every end test relies on that, so a NUL inside the data also looks like the end. The buffer
 * comes from a char array, a UTF-8 byte array or a string, and the offset moves only through Inc
 * and SetCurPosition.
 */
package com.briroto.android.briroto.legacy;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	Char Array Pointer
//
////////////////////////////////////////////////////////////////////////////////////////////////////

public class CharArrayPointer {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 	Vars
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private char []m_acData = null;
    private int    m_nLength = 0;

    private int    m_nOffset = 0;

    public char	   m_cCur = 0;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 	Constructor
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public CharArrayPointer(char anArray[]) {
        // Kept by reference, so the pointer shares the caller's array.
        m_acData = anArray;

        m_nLength = anArray.length;

        m_cCur = (m_nLength > 0) ? m_acData[0] : 0;
    }

    public CharArrayPointer(byte abyData[]) {
        // Any failure leaves m_acData null, which IsValid reports; null or empty input decodes to
        // an empty buffer with m_cCur 0.
        try {
            // Create a temp string.
            String strTemp = ByteArrayToString(abyData);

            m_nLength = strTemp.length();

            m_acData = new char[m_nLength];
            strTemp.getChars(0, m_nLength, m_acData, 0);

            m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : 0;
        }
        catch (Throwable e) {
        }
    }

    public CharArrayPointer(String strData) {
        m_nLength = strData.length();

        m_acData = new char[m_nLength];
        strData.getChars(0, m_nLength, m_acData, 0);

        m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : 0;
    }

    public static String ByteArrayToString(byte []abyData) {
        String strData = "";

        if ((null != abyData) && (0 < abyData.length)) {
            try {
                strData = new String(abyData, "UTF-8");
            }
            catch (Throwable e) {
            }
        }
        return strData;
    }

    public char []GetCharArray() {
        return m_acData;
    }

    public int GetCurPosition() {
        return m_nOffset;
    }

    public void Inc() {
        m_nOffset++;

        m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : 0;
    }

    public boolean IsEnd() {
        return (0 == m_cCur);
    }

    public boolean IsLineEnd() {
        return ((0 == m_cCur) ||
                ('\r' == m_cCur) ||
                ('\n' == m_cCur)) ? true : false;
    }

    public boolean IsSpace() {
        // Covers tab through carriage return (codes 9 to 13) plus space; 0 is not a space, so skip
        // loops stop at the end of the data.
        return (((m_cCur >= '\t') && (m_cCur <= '\r')) || (' ' == m_cCur)) ? true : false;
    }

    public boolean IsValid() {
        return (null != m_acData);
    }

    /**
     * Used to rewind after a measuring pass; an offset at or past the length reads as the end.
     */
    public void SetCurPosition(int nOffset) {
        m_nOffset = nOffset;

        m_cCur = (m_nOffset < m_nLength) ? m_acData[m_nOffset] : 0;
    }
}
