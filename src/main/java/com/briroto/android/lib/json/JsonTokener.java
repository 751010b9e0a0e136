package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 * A JSON tokenizer that is very similar to a flex/bison tokenizer.
 */
public class JsonTokener implements GCommon
{
    /**
     * The Json source that we are loading the token from.
     */
    public char[] buffer;

    /**
     * The current position in the buffer.
     */
    public int position;
    
    /**
     * The limit of the buffer.
     */
    public int limit;

    /**
     * The current token that has been built during tokenization.
     */
    public JsonToken token = new JsonToken();
    
    /**
     * A cached true literal.
     */
    public String trueLiteral = Helpers.staticString("rue");
    
    /**
     * A cached false literal.
     */
    public String falseLiteral = Helpers.staticString("alse");
    
    /**
     * A cached null literal.
     */
    public String nullLiteral = Helpers.staticString("ull");
    
    /**
     * Identifies if the character is one of the given characters.
     * 
     * @param c
     *  The character to look up.
     * @return
     *  True if the character is within the list of legal characters. False if not.
     */
    public static boolean within(char c, char first, char second, char third, char fourth, char fifth)
    {
        // True if c equals any of the five chars.
        return (c == first) || (c == second) || (c == third) || (c == fourth) || (c == fifth);
    }
    
    /**
     * Match the literal in the string, of the specified length.
     * 
     * @param literalString
     * @param length
     * @return true if the literal matched
     */
    public final boolean matchLiteral(String literalString, int length)
    {
        char[] literal = literalString.toCharArray();
        // length must not exceed the literal's length. Too little input left is a mismatch.
        if (limit - position < length)
        {
            return false;
        }

        int lenLvl = length;
        // Comparison runs back to front. position moves only on a full match, so a failed match
        // leaves it just after the first letter.
        while (0 != lenLvl--)
        {
            char c = buffer[position + lenLvl];
            if (c != literal[lenLvl])
            {
                return false;
            }
        }

        // Consume the matched literal
        position += length;

        return true;
    }

    /**
     * Gets the character at the current position without incrementing the current
     * position.
     * 
     * @return
     *  The character at the current position.
     */
    public char getCurrentChar()
    {
        // At the limit this returns 0, as nextChar does.
        return (position == limit) ? 0 : buffer[position];
    }
    
    /**
     * Gets the current token.
     * 
     * @return
     *  The current token. This is NOT a copy of the current token, but rather the 
     *  actual item.
     */
    public JsonToken getToken()
    {
        return token;
    }
    
    /**
     * Gets the next character and increments the position.
     * 
     * @return
     *  The next character lodged at the current position, or 0 at the limit.
     */
    public final char nextChar()
    {
        // At the limit this returns 0 without advancing, and readToken treats 0 as end of input.
        if (position == limit)
        {
            return 0;
        }

        return buffer[position++];
    }
    
    /**
     * Rebind the buffer of the Tokenizer.
     * 
     * @param pointer
     *  The Json source to use when parsing.
     * @param offset
     *  The offset into the buffer for where to start parsing.
     * @param size
     *  The index in the buffer where parsing stops.
     */
    public void init(char[] pointer, int offset, int size)
    {
        // size is an exclusive end index, not a length counted from offset. The token shares this
        // array.
        buffer = pointer;
        position = offset;
        limit = size;
        token._buffer = pointer;
    }
    
    /**
     * Skips a block comment out of the Json source.
     */
    public final boolean skipBlockComment()
    {
        // Iterate until we either run out of room or find '*' followed by '/'
        while (position != limit)
        {
            // The '*' is consumed, then the next char is only peeked. The '/' is consumed by the
            // return below.
            if (nextChar() == '*')
            {
                // Did we find end?
                if (position != limit && buffer[position] == '/')
                {
                    // We now have full comment
                    break;
                }
            }
        }

        return (nextChar() == '/');
    }
    
    /**
     * Skips a comment out of the Json source.
     */
    public final boolean skipComment()
    {
        // Grab character that comes after '/'
        char c = nextChar();
        if (c == '*')
        {
            return skipBlockComment();
        }
        else if (c == '/')
        {
            return skipLineComment();
        }

        // Invalid '/' character found
        return  false;
    }
    
    /**
     * Skips a line comment out of the Json source.
     * @return true
     */
    public final boolean skipLineComment()
    {
        // Iterate until we either run out of room or find '\r' or '\n'
        while (position != limit)
        {
            // The newline is consumed. Reaching the end of input still counts as a complete
            // comment.
            char peekChar = nextChar();
            if ((peekChar == '\r') || (peekChar == '\n'))
            {
                break;
            }
        }
        
        // We now have full comment
        return true;
    }
    
    /**
     * Loads the current token with the correct properties based on the number at
     * the current position.
     */
    public final void readNumber()
    {
        // Digits and . e E + - are accepted in any order, so "1-2" is one token. Deciding whether
        // the number is valid is left to Helpers.
        while (true)
        {
            // Load up the next char from the buffer.
            char c;
            if (position == limit)
            {
                break;
            }

            // If the character is a digit or one of . e E + or -,
            // we will continue with the loop.
            c = buffer[position];
            if (c >= '0' && c <= '9')
            {
                position++;
                continue;
            }
            else if (within(c, '.', 'e', 'E', '+', '-'))
            {
                // Floating point number
                token._type = 8;
                // Any of . e E + - turns the token into a floating point number (8). "-5" stays 7
                // because readToken already consumed the '-'.
                position++;
                continue;
            }

            break;
        }
    }
    
    /**
     * Extracts a string from the Json source.
     */
    public final boolean readString()
    {
        char prev = 0;
        while (true)
        {
            if (position == limit)
            {
                break;
            }

            char c = nextChar();
            // The char after a backslash is skipped, so \" does not end the string.
            if (c == '\\')
            {
                nextChar();
                prev = c;
                continue;
            }
            
            if (c == '\"')
            {
                return true;
            }

            prev = c;
        }

        return (prev == '\"');
    }
    
    /**
     * Loads the next token from the Json source.
     */
    public boolean readToken()
    {
        boolean valid = true;
        skipSpaces();
        
        // _start is the first char after whitespace and _end is just past the last char consumed.
        // For strings, this range includes both quotes.
        token._start = position;
        char c = nextChar();
        switch (c)
        {
            // Both the limit and a NUL char in the input give end of input.
            case 0:
                // End of input
                token._type = 1;
                break;
            case '-':
                token._type = 7;
                readNumber();
                break;
                
            // Comments come back as type 14 tokens, which callers skip.
            case '/':
                token._type = 14;
                valid = skipComment();
                break;
                
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                token._type = 7;
                readNumber();
                break;
            case '{':
                token._type = 2;
                break;
            case '}':
                token._type = 3;
                break;
            case '[':
                token._type = 4;
                break;
            case ']':
                token._type = 5;
                break;
            case ',':
                token._type = 12;
                break;
            case ':':
                token._type = 13;
                break;
            case '\"':
                token._type = 6;
                valid = readString();
                break;
            // The first letter is already consumed, so the cached literals hold only the remaining
            // letters: 'f' followed by "alse".
            case 'f':
                token._type = 10;
                valid = matchLiteral(falseLiteral, 4);
                break;
            case 'n':
                token._type = 11;
                valid = matchLiteral(nullLiteral, 3);
                break;
                
            case 't':
                token._type = 9;
                valid = matchLiteral(trueLiteral, 3);
                break;
            // Any other char is consumed and becomes a one-char error token.
            default:
                valid = false;
                break;
        }
        
        // Error tokens still advance position, which keeps skipToRecover moving.
        if (!valid)
        {
            // Error token
            token._type = 15;
        }

        token._end = position;
        return valid;
    }
    
    /**
     * Skips over all blank space in the Json source.
     */
    public void skipSpaces()
    {
        while (position != limit)
        {
            char c = buffer[position];
            // Only these four chars count as whitespace, the same set JSON allows.
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
            {
                position++;
                continue;
            }
            
            return;
        }
    }
    
    /**
     * Identifies if the character is one of the given characters.
     */
    public static boolean within(char c, char first, char second, char third, char fourth)
    {
        return (c == first) || (c == second) || (c == third) || (c == fourth);
    }
}
