/*
 * Reads a small text file from app storage and turns it, line by line, into name/value nodes.
 * OpenForInput loads the whole file, decodes it as UTF-8 and wraps it in a CharArrayPointer held
 * in m_cap; each ReadLine call then parses the next non-empty, well-formed line with
 * ParseNameValuePairs, which reads tokens through ParseNameOrValue and decodes quoted ones with
 * DecodeProtocolString. The pointer is the shared state that every parsing method advances, and
 * Close clears it, after which ReadLine returns null.
 */
package com.briroto.android.briroto.legacy;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	File Class
//
////////////////////////////////////////////////////////////////////////////////////////////////////

public class GFile {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 	Vars
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private FileOutputStream	m_oOutputStream = null;
    /**
     * Set by OpenForInput and cleared by Close; ReadLine consumes it.
     */
    private CharArrayPointer   m_cap			= null;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 	Decoding
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static int DecodeProtocolString(CharArrayPointer cap, int nMax, StringBuffer strDest) {
        // Validate the pointer.
        if ((null == cap) || !cap.IsValid()) {
            // Returns -1 for a null or invalid pointer or for a negative limit other than -1;
            // otherwise it returns the number of decoded characters, appending them to strDest
            // when that is not null.
            return -1;
        }

        // Validate max.
        if (-1 == nMax) {
            // -1 means no limit. nMax counts every consumed character, including quotes,
            // backslashes and hex digits, so the output can be shorter than nMax.
            nMax = Integer.MAX_VALUE;
        }

        if (0 > nMax) {
            return -1;
        }

        // Have we found the start of the string?
        int nLength   = 0;
        int fFoundQuote = 0;
        if ((('"' == cap.m_cCur)) && (nMax > 0)) {
            cap.Inc();
            nMax--;
            fFoundQuote = 1;
        }

        // Get the string itself.
        while (true) {
            // Are we done?
            if ((cap.IsLineEnd()) || (nMax <= 0)) {
                break;
            }

            // Get the char.
            char c = '?';

            // Is this an escape code?
            if ('\\' == cap.m_cCur) {
                // Next char.
                cap.Inc();
                nMax--;

                // Valid? A dangling escape yields '?'.
                if (!cap.IsLineEnd() && (nMax > 0)) {
                    // Get the next char.
                    c = cap.m_cCur;

                    int nAction = 0;

                    switch (c) {
                        case '"': {
                            c = '"';
                        }
                        break;

                        case 'f':
                        case 'F': {
                            c = (char)12;
                        }
                        break;

                        case 'n':
                        case 'N': {
                            c = '\n';
                        }
                        break;

                        case 'r':
                        case 'R': {
                            c = '\r';
                        }
                        break;

                        case '\\': {
                            c = '\\';
                        }
                        break;

                        case '/': {
                            c = '/';
                        }
                        break;

                        case 'b':
                        case 'B': {
                            c = (char)8;
                        }
                        break;

                        case 't':
                        case 'T': {
                            c = '\t';
                        }
                        break;

                        default: {
                            nAction = 1;
                        }
                        break;
                    }

                    // Unicode.
                    if ((0 != nAction) && (('u' == c) || ('U' == c))) {
                        // Next char.
                        cap.Inc();
                        nMax--;

                        int nCharCode = 0;
                        int nIndex    = 0;

                        // Decode the characters.
                        while (true) {
                            // Valid?
                            if ((nIndex >= 4) || cap.IsLineEnd() || (nMax <= 0)) {
                                break;
                            }

                            // Get the char.
                            char cCode    = cap.m_cCur;
                            int  nDecode = -1;

                            if ((cCode >= '0') && (cCode <= '9')) {
                                nDecode = (cCode - '0');
                            }
                            else if ((cCode >= 'A') && (cCode <= 'F')) {
                                nDecode = ((cCode - 'A') + 10);
                            }
                            else if ((cCode >= 'a') && (cCode <= 'f')) {
                                nDecode = ((cCode - 'a') + 10);
                            }
                            else {
                                break;
                            }

                            // Add it.
                            nCharCode <<= 4;
                            nCharCode += nDecode;

                            // Next char and index.
                            cap.Inc();
                            nMax--;
                            nIndex++;
                        }

                        // Valid?
                        if (4 == nIndex) {
                            c = (char)nCharCode;
                        }
                        else {
                            c = '?';
                        }
                    }
                    else {
                        // Next char.
                        cap.Inc();
                        // The unicode branch has already stepped past its digits, so only the
                        // other escapes need this step.
                        nMax--;
                    }
                }
            }
            else {
                // Just take the char.
                nMax--;
                c = cap.m_cCur;

                // Advancing before the quote test consumes the closing quote, and the break then
                // skips appending and counting it.
                cap.Inc();

                // Is this the last char?
                if (('"' == c) && (0 != fFoundQuote)) {
                    break;
                }
            }

            // Add the char.
            nLength++;

            if (null != strDest) {
                strDest.append(c);
            }
        }

        // Return the length.
        return nLength;
    }

    /**
     * Reads one token at the current position. A quoted token is decoded with its escapes;
     * otherwise the token runs up to a line end, whitespace, comma or colon and is returned raw,
     * and it is empty when the pointer already sits on a delimiter. Null comes back only when
     * quoted decoding fails.
     */
    public static String ParseNameOrValue(CharArrayPointer cap) {
        String strRet = null;

        if ('"' == cap.m_cCur) {
            StringBuffer strBuffer = DecodeProtocolString(cap);
            if (null != strBuffer) {
                strRet = strBuffer.toString();
            }
        }
        else {
            int nStart = cap.GetCurPosition();

            while (true) {
                if ((cap.IsLineEnd()) || cap.IsSpace() || (',' == cap.m_cCur) || (':' == cap.m_cCur)) {
                    break;
                }

                cap.Inc();
            }

            char []acData = cap.GetCharArray();
            int nEnd = cap.GetCurPosition();

            strRet = new String(acData, nStart, nEnd - nStart);
        }
        return strRet;
    }

    /**
     * Parses one line of comma-separated items, each either name: value or a bare value stored
     * with a null name. Example: a: 1, "b c": x, z gives (a, 1), (b c, x) and (null, z). Returns
     * null for an invalid pointer, a failed token, or an item followed by anything other than a
     * comma or the line end; a blank line gives an empty list. The line end itself is left
     * unconsumed.
     */
    public static GVector.NameValueNodes ParseNameValuePairs(CharArrayPointer cap) {
        if ((null == cap) || !cap.IsValid()) {
            return null;
        }

        GVector.NameValueNodes oVector = new GVector.NameValueNodes();

        // Get to the first non space
        while (true) {
            if (cap.IsLineEnd() || !cap.IsSpace()) {
                break;
            }

            cap.Inc();
        }

        // Are we done?
        if (cap.IsLineEnd()) {
            return oVector;
        }

        // Get the name value pairs.
        while (true) {
            NameValueNode oNVNode = new NameValueNode();

            // An item starting with a comma or colon has no name, and a lone comma gives a node
            // with both fields null.
            if (!cap.IsLineEnd() && ((',' != cap.m_cCur) && (':' != cap.m_cCur))) {
                // Get the name or value.
                oNVNode.m_strName = ParseNameOrValue(cap);
                if (null == oNVNode.m_strName) {
                    return null;
                }

                // Spaces.
                while (true) {
                    if (cap.IsLineEnd() || !cap.IsSpace()) {
                        break;
                    }

                    cap.Inc();
                }
            }

            if (':' == cap.m_cCur) {
                cap.Inc();

                // Spaces.
                while (true) {
                    if (cap.IsLineEnd() || !cap.IsSpace()) {
                        break;
                    }

                    cap.Inc();
                }

                oNVNode.m_strValue = ParseNameOrValue(cap);
                if (null == oNVNode.m_strValue) {
                    return null;
                }

                // Spaces.
                while (true) {
                    if (cap.IsLineEnd() || !cap.IsSpace()) {
                        break;
                    }

                    cap.Inc();
                }
            }
            else {
                // With no colon, the token read as a name is really a bare value.
                oNVNode.m_strValue = oNVNode.m_strName;
                oNVNode.m_strName  = null;
            }

            // Add it.
            oVector.addElement(oNVNode);

            // Are we done?
            if (cap.IsLineEnd()) {
                break;
            }

            // Need end comma.
            if (',' != cap.m_cCur) {
                // Anything else after an item, such as a second bare word in a b, rejects the
                // whole line.
                return null;
            }

            cap.Inc();

            // Spaces.
            while (true) {
                if (cap.IsLineEnd() || !cap.IsSpace()) {
                    break;
                }

                cap.Inc();
            }
        }
        return oVector;
    }

    /**
     * Resolves the name inside the app's private files directory through
     * Context.getFileStreamPath.
     */
    public static byte[] ReadFileToByteArray(String strFile, Context context) {
        // Get the full path.
        File oFile = context.getFileStreamPath(strFile);

        return ReadFileToByteArray(oFile);
    }

    public static byte[] ReadFileToByteArray(File oFile) {
        byte []abyData = null;

        FileInputStream oStream = null;
        try {
            // The whole file goes into one array sized from its length; a missing file makes
            // FileInputStream throw, which gives null.
            int nLength = (int)oFile.length();
            abyData  = new byte[nLength];

            // Get an input stream.
            oStream = new FileInputStream(oFile);

            // Read in the data; an early end of stream keeps what was read.
            int      nRead = 0;
            for (int nIndex = 0; nIndex < nLength; nIndex += nRead) {
                // read can return fewer bytes than requested, so the loop resumes where it
                // stopped; -1 marks the end of the stream.
                nRead = oStream.read(abyData, nIndex, nLength - nIndex);

                if (0 > nRead) {
                    break;
                }
            }
        }
        catch (Throwable e) {
            abyData = null;
        }

        // Close the stream if we can.
        if (null != oStream) {
            try {
                oStream.close();
            }
            catch (Throwable e) {
            }
        }

        return abyData;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // 	External Methods
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public void Close() {
        if (null != m_oOutputStream) {
            try {
                m_oOutputStream.close();
            }
            catch (Throwable e) {
            }

            m_oOutputStream = null;
        }

        m_cap = null;
    }

    public boolean OpenForInput(String strFile, Context context) {
        // Close any streams.
        Close();

        // Earlier state is cleared first, so after a failed open ReadLine returns null.
        try {
            byte []abyData = ReadFileToByteArray(strFile, context);

            if (null != abyData) {
                // Decodes as UTF-8; an empty file gives an empty buffer, which still counts as
                // opened.
                m_cap = new CharArrayPointer(abyData);

                return true;
            }
        }
        catch (Throwable e) {
        }

        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static StringBuffer DecodeProtocolString(CharArrayPointer cap) {
        // Get the total required size.
        int nOffset = cap.GetCurPosition();
        // Works in two passes: a measuring pass with no buffer counts the characters, the pointer
        // is rewound to where it started, and a second pass fills a buffer of that capacity. Both
        // passes read the same characters, so the pointer ends up past the string just as after
        // one pass.
        int nSize = DecodeProtocolString(cap, -1, null);
        if (0 <= nSize) {
            // Create the string buffer.
            StringBuffer strBuffer = new StringBuffer(nSize);
            cap.SetCurPosition(nOffset);

            DecodeProtocolString(cap, -1, strBuffer);

            // Return the buffer.
            return strBuffer;
        }
        return null;
    }

    /**
     * Loops until a line parses to at least one node or the data ends, so malformed and blank
     * lines are skipped without notice.
     */
    public GVector.NameValueNodes ReadLine() {
        GVector.NameValueNodes oLine = null;

        while ((null == oLine) && (null != m_cap) && !m_cap.IsEnd()) {
            // Read the line in
            oLine = ParseNameValuePairs(m_cap);
            if ((null == oLine) || oLine.isEmpty()) {
                oLine = null;
            }

            // Read until the end of the line.
            while (true) {
                // The parser can stop mid-line on a rejected item, so the rest of the line is
                // discarded here.
                if (m_cap.IsLineEnd()) {
                    break;
                }

                m_cap.Inc();
            }

            // Spaces.
            while (true) {
                // IsSpace includes carriage return and newline, so this consumes the line break
                // and any blank lines or indentation before the next line.
                if (!m_cap.IsSpace()) {
                    break;
                }

                m_cap.Inc();
            }
        }

        return (null != oLine) ? oLine : null;
    }
}
