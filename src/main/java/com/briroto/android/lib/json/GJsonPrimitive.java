package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 * A notification that a primitive has been found
 * Primitives will have one of the following types:
 * <BR> 1: Boolean
 * <BR> 2: Long
 * <BR> 3: double
 * <BR> 4: String
 * <BR> 5: Null
 */
public class GJsonPrimitive implements GCommon
{
    /**
     * Character array that the computed string value comes from
     */
    public char[] _buffer;

    /**
     * Starting location in the _buffer array for the string value
     */
    public int _start = 0;

    /**
     * Ending location in the _buffer array for the string value
     */
    public int _end = 0;

    /**
     * Type of primitive being found.
     * Note that this does not actually have to be in sync with a getXXX call (this calculates whatever it wants).
     */
    public int _type = -1;

    /**
     * Whether or not value has been processed yet.
     */
    public boolean _processed = false;

    /**
     * Whether or not the value has been successfully processed.
     */
    public boolean _success = true;

    /**
     * Boolean value of this primitive.
     */
    public boolean _bool = false;

    /**
     * Long value of this primitive once processed.
     */
    public long longValue = 0L;

    /**
     * Double value of this primitive once processed.
     */
    public double doubleValue = 0.0;
    
    /**
     * String value of this primitive once processed.
     */
    public String stringValue = null;

    /**
     * Writes out a 1-4 byte UTF-8 sequence to a destination character array.
     * 
     * @param codepoint
     *            Input codepoint.
     * @param destNdx
     *            Index to start writing to.
     * @param destBuffer
     *            Destination to write to.
     * @return the number of bytes written.
     */
    public static int encodeUtf8(int codepoint, int destNdx, char[] destBuffer)
    {
        // Each UTF-8 byte is stored in its own char of destBuffer, so the caller must leave room
        // for up to 4 chars from destNdx. Codepoint 0xE9 gives 0xC3 0xA9, and 0x20AC gives 0xE2
        // 0x82 0xAC.
        if (0x7F >= codepoint)
        {
            // 1 byte, 7 usable bits
            destBuffer[destNdx] = (char)codepoint;
            return 1;
        }
        
        if (0x7FF >= codepoint)
        {
            // 2 bytes, 11 usable bits
            destBuffer[destNdx + 1] = (char)((codepoint & 0x3F) | 0x80); // Lower 6
            // The lead byte carries the 110 prefix and each trailing byte carries 10 plus 6
            // payload bits.
            destBuffer[destNdx] = (char)(((codepoint >> 6) & 0x1F) | 0xC0); // Upper 5
            
            return 2;
        }
        else if (0xFFFF >= codepoint)
        {
            // 3 bytes, 16 usable bits
            destBuffer[destNdx + 2] = (char)((codepoint & 0x3F) | 0x80); // Lower 6
            destBuffer[destNdx + 1] = (char)(((codepoint >> 6) & 0x3F) | 0x80); // Middle 6
            // A 3-byte lead byte has the 1110 prefix and keeps bits 12-15 of the codepoint.
            destBuffer[destNdx] = (char)(((codepoint >> 12) & 0xF) | 0xE0); // Upper 4
            
            return 3;
        }
        else if (0x10FFFF >= codepoint)
        {
            // 4 bytes, 21 usable bits
            destBuffer[destNdx + 3] = (char)((codepoint & 0x3F) | 0x80); // Lower 6
            destBuffer[destNdx + 2] = (char)(((codepoint >> 6) & 0x3F) | 0x80); // Lowish 6
            destBuffer[destNdx + 1] = (char)(((codepoint >> 12) & 0x3F) | 0x80); // Upperish 6
            destBuffer[destNdx] = (char)(((codepoint >> 18) & 0x7) | 0xF0); // Upper 3
            
            // A 4-byte lead byte has the 11110 prefix, so at most 21 bits fit, which covers the
            // 0x10FFFF limit.
            return 4;
        }

        // Only reached for codepoints above 0x10FFFF
        return 0;        
    }
    
    /**
     * Gets the boolean value of this primitive
     * 
     * @return  True if the value was parsed as true, false if it was parsed
     *          as false
     */
    public boolean getBool()
    {
        return _bool;
    }

    /**
     * Converts and returns this primitive as a double value
     * 
     * @return  Double value for this primitive
     */
    public double getDouble()
    {
        // _processed is shared by getDouble, getLong and getString. Whichever runs first fills the
        // cached fields, and later calls return those fields without reparsing; getString parses
        // the text itself unless it already has the string (or failed on it).
        if (_processed)
        {
            return doubleValue;
        }
        else
        {
            // Process based on type
            switch (_type)
            {
            // parseLong also sets doubleValue to the same value widened to double.
            case 2:     // Long
                _processed = true;
                _success = parseLong();
                break;

            case 3:     // Double
                _processed = true;
                _success = parseDouble();
                break;
                
            // Non-numeric types yield NaN but still count as processed and successful.
            case 4:     // String
            case 0:
            case 1:
            case 5:
            default:
                // NOT SUPPORTED
                _processed = true;
                _success = true;
                doubleValue = Double.NaN;
                break;
            }

            return doubleValue;
        }
    }

    /**
     * Converts and returns this primitive as a long value.
     * NOTE: This will truncate double values
     * 
     * @return  Long value for this primitive
     */
    public long getLong()
    {
        if (_processed)
        {
            return longValue;
        }
        else
        {
            // Process based on type
            switch (_type)
            {
            case 2:     // Long
                _processed = true;
                _success = parseLong();
                break;

            case 3:     // Double
                _processed = true;
                _success = parseDouble();
                break;

            // A quoted number such as "42" is read by parseQuotedLong after the quotes are
            // stripped.
            case 4:     // String
                _processed = true;
                _success = parseQuotedLong();
                break;
                
            // Booleans, null and unknown types parse nothing. _processed stays false and longValue
            // is returned as it stands.
            case 0:
            case 1:
            case 5:
            default:
                // NOT SUPPORTED
                break;
            }
            
            return longValue;
        }
    }

    /**
     * Returns the JSON string representation of this primitive
     * 
     * @param alreadyUnescaped
     *              if the string is already unescaped (does NOT contain backslashes),
     *              putting in "true" here will help performance
     * @return  the string represented in JSON
     */
    public String getString(boolean alreadyUnescaped)
    {
        // Make sure this as actually declared as a String first
        if (4 != _type)
        {
            // Non-string types return null without touching _processed or the cached values.
            return null;
        }

        if (_processed && (null != stringValue || !_success))
        {
            return stringValue;
        }
        else
        {
            _processed = true;
            _success = true;

            // Strip off quotes. It is legal 
            // to create zero length JSON strings!
            int start = _start + 1;
            // _start and _end include both quotes. A token "ab" at 10..14 gives start 11 and end
            // 13, and "" gives start == end, an empty string.
            int end = _end - 1;
            
            // Don't unescape strings that don't need to be
            if (alreadyUnescaped)
            {
                // This overwrites the closing quote in the shared input array. The tokener has
                // already moved past it, and the 0 lies outside the start..end range copied below.
                _buffer[end] = 0;
            }
            else
            {
                // Convert escaped characters back to unicode characters
                // within the already allocated character array.
                int curNdx = start;
                int destNdx = start;
                stringValue = null;
                while (curNdx != end)
                {
                    char c = _buffer[curNdx++];
                    // A backslash needs at least one more char before end, so a trailing backslash
                    // fails the whole string.
                    if ('\\' == c)
                    {
                        // Uh oh, we've run out of buffer.
                        if (curNdx == end)
                        {
                            _processed = true;
                            _success = false;
                            return null;
                        }
                        
                        char c2 = _buffer[curNdx++];
                        switch (c2)
                        {
                        case '\\':
                            _buffer[destNdx++] = '\\';
                            break;

                        case '"':
                            _buffer[destNdx++] = '"';
                            break;

                        case '/':
                            _buffer[destNdx++] = '/';
                            break;

                        case 'u':
                            // Grab 4 hex characters and store them as a prim
                            int codepoint = parseHex4(curNdx, end);
                            curNdx += 4;
                            // -1 means fewer than four chars remained before end or one of them
                            // was not a hex digit.
                            if (-1 == codepoint)
                            {
                                _processed = true;
                                _success = false;
                                return null;
                            }
                            
                            // These could be the parsed low and
                            // high surrogates of a single codepoint
                            if (codepoint >= 0xD800 &&
                                codepoint <= 0xDBFF)
                            {
                                // This parses the low surrogate for the high surrogate,
                                // but are we out of range?
                                if ((end - curNdx) < 6)
                                {
                                    _processed = true;
                                    _success = false;
                                    return null;
                                }

                                // These are the 6 characters in question
                                char c4 = _buffer[curNdx++];
                                if ('\\' != c4)
                                {
                                    _processed = true;
                                    _success = false;
                                    return null;
                                }
                                
                                char c5 = _buffer[curNdx++];
                                if ('u' != c5)
                                {
                                    _processed = true;
                                    _success = false;
                                    return null;
                                }
                                
                                // Grab 4 hex characters and store them as a prim
                                int codepoint2 = parseHex4(curNdx, end);
                                curNdx += 4;
                                if (codepoint2 < 0xDC00 || codepoint2 > 0xDFFF)
                                {
                                    _processed = true;
                                    _success = false;
                                    return null;
                                }

                                // Combine the low and high pairs into one codepoint
                                codepoint = 0x10000 + (((codepoint & 0x3FF) << 10) | (codepoint2 & 0x3FF));
                            }

                            // Write the codepoint as one or two UTF-16 chars
                            destNdx += Character.toChars(codepoint, _buffer, destNdx);
                            break;

                        case 'b':
                            _buffer[destNdx++] = '\b';
                            break;

                        case 'f':
                            _buffer[destNdx++] = '\f';
                            break;

                        case 'n':
                            _buffer[destNdx++] = '\n';
                            break;

                        case 'r':
                            _buffer[destNdx++] = '\r';
                            break;

                        case 't':
                            _buffer[destNdx++] = '\t';
                            break;

                        // Any escape letter other than \ " / u b f n r t fails the whole string.
                        default:
                            // Uh oh
                            _processed = true;
                            _success = false;
                            return null;
                        }
                    }
                    else
                    {
                        // No modification necessary.
                        _buffer[destNdx++] = c;
                    }
                }
                // destNdx is at most the old end, the closing-quote slot, so this terminator stays
                // inside the token.
                _buffer[destNdx] = 0;
                end = destNdx;
            }

            if (_success)
            {
                // The String copies the chars, so later in-place edits of _buffer do not change
                // stringValue.
                stringValue = new String(_buffer, start, end - start);
            }
            
            return stringValue;
        }
    }
    public int getType()
    {
        return _type;
    }
    /**
     * Gives a String separate from the cached stringValue. Returns null when the type is not 4 or
     * unescaping failed.
     */
    public String ownString(boolean alreadyUnescaped)
    {
        String str = getString(alreadyUnescaped);
        if (null == str)
        {
            return null;
        }
        return new String(str.toCharArray());
    }

    /**
     * Loads the current token value as a double.
     */
    public final boolean parseDouble()
    {
        // Swap out item we are on with 0 as a terminator
        char savedChar = _buffer[_end];
        // The char at _end is saved and restored, so the shared buffer is unchanged after parsing.
        _buffer[_end] = 0;
        
        // Parse the double with Helpers
        doubleValue = Helpers.toDouble(new String(_buffer, _start, _end - _start));
        
        // Put back in place
        _buffer[_end] = savedChar;
        
        // Truncated long value
        longValue = (long)doubleValue;
        
        return true;
    }
    
    /**
     * Loads the current token value as a long.
     */
    public final boolean parseLong()
    {
        // Swap out item we are on with 0 as a terminator
        char savedChar = _buffer[_end];
        _buffer[_end] = 0;
        
        // Parse the long with Helpers
        longValue = Helpers.toLong(new String(_buffer, _start, _end - _start));
        
        // Put back in place
        _buffer[_end] = savedChar;
        
        // Matching double value
        doubleValue = (double)longValue;

        // All good
        return true;
    }

    /**
     * Loads the current quoted string token value as a long.
     */
    public final boolean parseQuotedLong()
    {
        // Overwrite the closing quote with a terminator, nothing needs to be put back
        int actualEnd = _end - 1;
        // The closing quote is left overwritten. For "42" at 0..4, chars 1..2 are parsed.
        _buffer[actualEnd] = 0;
        
        // Parse the long with Helpers
        longValue = Helpers.toLong(new String(_buffer, _start + 1, actualEnd - (_start + 1)));
        // Widening to double loses precision for magnitudes above 2^53.
        doubleValue = longValue;
        
        return true;
    }
    
    /**
     * Parses four hex digits from the buffer. 
     * JSON hex values range from "0000" to "FFFF" and are
     * used when parsing the JSON escape codes/Unicode values.
     * 
     * @return Parsed four digit hex value, or -1 if there is no valid value.
     */
    public final int parseHex4(int curNdx, int bufLam)
    {
        // Not enough room for a 4 digit hex code
        int remaining = (bufLam - curNdx);
        // bufLam is an exclusive end index, so exactly four chars must remain before it.
        if (4 > remaining)
        {
            return -1;
        }
        char[] buffer = _buffer;
        int codepoint = 0;
        for (int i = 0; i < 4; ++i)
        {
            char c = buffer[curNdx++];
            int digit;
            // Digits accumulate most significant first, in either case. "00e9" gives 0xE9 = 233.
            codepoint *= 16;
            if (c >= '0' && c <= '9')
            {
                digit = c - '0';
            }
            else if (c >= 'a' && c <= 'f')
            {
                digit = c - 'a' + 10;
            }
            else if (c >= 'A' && c <= 'F')
            {
                digit = c - 'A' + 10;
            }
            else
            {
                return -1;
            }

            codepoint += digit;
        }
        return codepoint;
    }
}
