package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import unnamed.JsonCancelException;

/**
 * Json parser that passes its events to a stack of handlers
 * and keeps a stack of caller data.
 * Additionally, it tracks depth.
 */
public class JsonParser implements GJsonParser
{
    /**
     * Only error() tolerates a null handler. Every other event calls it directly.
     */
    public GJsonHandler handler;
    
    /**
     * These three stacks move together: pushHandler adds one entry to each and popHandler removes
     * one from each. dataStack is managed separately through pushData and popData.
     */
    public GVector<GJsonHandler> handlerStack = new GVector<GJsonHandler>(4);
    public GVector<Long> savedDepthStack = new GVector<Long>(4);
    public GVector<Long> depthStack = new GVector<Long>(4);
    public int depth = 0;
    
    /**
     * Stack for additional data needed for each specific type
     */
    public GVector<GCommon> dataStack = new GVector<GCommon>(4);

    /**
     * Tokenizer that reads tokens from the input.
     */
    public JsonTokener tokener = new JsonTokener();
    
    /**
     * Container for the current token as NEW things come in...
     */
    public JsonToken currentToken = tokener.getToken();

    /**
     * Container for the current primitive based on the data found in currentToken...
     */
    public GJsonPrimitive currentPrimitive = new GJsonPrimitive();

    /**
     * Clears handler stack, data stack and current handler
     */
    @Override
    public void clearStack()
    {
        handlerStack.removeAllElements();
        savedDepthStack.removeAllElements();
        depthStack.removeAllElements();
        dataStack.removeAllElements();
        handler = null;
    }

    /**
     * The handler gets the same depth for endArray as startArray gave it. A top-level array
     * starting from depth 0 reports 1 for both.
     */
    public boolean endArray() throws Exception
    {
        if (!handler.endArray(depth))
        {
            throwCancellation();
        }
        
        --depth;
        
        return true;
    }

    public boolean endObject() throws Exception
    {
        if (!handler.endObject(depth))
        {
            throwCancellation();
        }
        
        --depth;
        
        return true;
    }

    /**
     * Pairs do not change depth; they report the depth of the enclosing object.
     */
    public boolean endPair() throws Exception
    {
        if (!handler.endPair(depth))
        {
            throwCancellation();
        }
        
        return true;
    }

    /**
     * Notification that an error has occurred
     */
    public boolean error(String errorText) throws Exception
    {
        // Ignore errors if we have no handler
        if (null == handler)
        {
            // With no handler, errors are dropped and parsing continues toward its normal false
            // result.
            return true;
        }

        if (!handler.error(errorText))
        {
            throwCancellation();
        }
        
        return true;
    }
    
    /**
     * Helper method to parse an array element, which is as follows:
     * <BR> array
     * <BR> [ values ]
     * <BR> [ ws ]
     * 
     * @return  false if array was broken, true otherwise
     */
    public final boolean parseArray() throws Exception
    {
        // startArray always comes first, and every exit path below calls endArray, so handler
        // events stay balanced even on errors.
        startArray();
        
        boolean valid = true;
        tokener.skipSpaces();
        // The tokener peeks at the next char without consuming it, so "[]" never reaches
        // parseValue.
        if (tokener.getCurrentChar() != ']')
        {
            // parseValue reads its own first token, so each pass starts right after '[' or ','.
            while (parseValue())
            {
                valid = tokener.readToken();
                // Skip comments
                while ((currentToken._type == 14) && valid)
                {
                    valid = tokener.readToken();
                }
                
                // Expect ']' (5) or ',' (12)
                if (!valid || !((currentToken._type == 5) ||
                                (currentToken._type == 12)))
                {
                    // After a value, only ']' (5) or ',' (12) may follow. Anything else is
                    // reported and the rest of the input is drained.
                    endArray();
                    return reportErrorAndSkip("Missing ',' or ']' in array declaration", tokener.getToken(), 5);
                }
                else if (currentToken._type == 5)
                {
                    endArray();
                    return true;
                }
            }
            
            // Reached when a value fails. The error was already reported by parseValue or a nested
            // container.
            endArray();
            return skipToRecover(5);
        }
        else
        {
            // Grab ']' and leave!
            tokener.readToken();
            endArray();
            return true;
        }
    }

    /**
     * Helper method to parse an object element, which is as follows:
     * <BR>     object
     * <BR>     { members }
     * 
     * @return  false if object was broken, true otherwise
     */
    public final boolean parseObject() throws Exception
    {
        startObject();

        int type;
        // Each pass reads a member name. Reading '}' here closes the object, which covers both {}
        // and a trailing comma as in {"a":1,}.
        while (tokener.readToken())
        {
            boolean valid = true;
            // Skip comments
            while ((currentToken._type == 14) && valid)
            {
                valid = tokener.readToken();
            }
            
            if (!valid)
            {
                break;
            }
            
            type = currentToken._type;
            if (type == 3)      // '}'
            {
                endObject();
                return true;
            }
            else if (type == 6) // String
            {
                // Member names are taken verbatim between the quotes, and escape sequences in them
                // are not decoded. The shared currentPrimitive is overwritten for this.
                setPrimitiveType(4);
                startPair(currentPrimitive.getString(true));
            }
            else
            {
                // Any other token ends the object and falls through to the error after the loop.
                break;
            }

            // We are now parsing an object identifier
            if (!tokener.readToken() || (currentToken._type != 13))
            {
                // The ':' must come right after the name; comments between the two are not
                // skipped.
                endPair();
                endObject();
                return reportErrorAndSkip("Missing ':' after object member name", tokener.getToken(), 3);
            }
            
            // We are now parsing an object value
            if (parseValue())
            {
                if (tokener.readToken())
                {
                    type = currentToken._type;
                    // '}', ',' or comment
                    if ((type == 3) ||
                        (type == 12) ||
                        (type == 14))
                    {
                        valid = true;
                        while ((currentToken._type == 14) && valid)
                        {
                            valid = tokener.readToken();
                        }
                        
                        // After any comments, '}' closes the object. Otherwise the next loop pass
                        // reads the following token as the member name.
                        if (currentToken._type == 3)
                        {
                            endPair();
                            endObject();
                            return true;
                        }
                        
                        // Continue looping!
                        endPair();
                        continue;
                    }
                }

                endPair();
                endObject();
                return reportErrorAndSkip("Missing ',' or '}' in object declaration", tokener.getToken(), 3);
            }
            endPair();
            endObject();
            return skipToRecover(3);
        }

        // Reached when the input ends or yields an error or unexpected token where a member name
        // was expected.
        endObject();
        return reportErrorAndSkip("Missing '}' or object member name", tokener.getToken(), 3);
    }
    
    /**
     * Helper method to parse a value element, which is a full JSON token.
     * 
     * @return  false if value element was broken, true otherwise
     */
    public final boolean parseValue() throws Exception
    {
        // parseValue reads the token itself, so callers must not have consumed the value's first
        // token. currentToken is the tokener's own token object, not a copy.
        skipComments();
        JsonToken value = currentToken;
        switch (value._type)
        {
            case 6:     // String
                setPrimitiveType(4);
                primitive(currentPrimitive);
                break;
                
            case 2:     // '{'
                return parseObject();

            case 7:     // Number
                setPrimitiveType(2);
                primitive(currentPrimitive);
                break;
            
            case 8:     // Floating point number
                setPrimitiveType(3);
                primitive(currentPrimitive);
                break;
                
            case 4:     // '['
                return parseArray();

            case 9:     // true
                // Booleans and null bypass setPrimitiveType, so only _type and _bool are fresh for
                // them.
                currentPrimitive._type = 1;
                currentPrimitive._bool = true;
                primitive(currentPrimitive);
                break;
                
            case 10:    // false
                currentPrimitive._type = 1;
                currentPrimitive._bool = false;
                primitive(currentPrimitive);
                break;
                
            case 11:    // null
                currentPrimitive._type = 5;
                primitive(currentPrimitive);
                break;

            // End of input (1), error tokens (15) and stray punctuation land here.
            default:
                return reportError("Syntax error: value, object or array expected.", value);
        }

        return true;
    }
    
    /**
     * Sets up the current primitive from the current token.
     * 
     * @param type
     *         The primitive type.
     */
    public final void setPrimitiveType(int type)
    {
        // One GJsonPrimitive is reused for every value and key. Resetting _processed and the cached
        // string makes the getters parse the new token, and handlers must copy anything they keep
        // before returning.
        currentPrimitive._processed = false;
        currentPrimitive.stringValue = null;
        currentPrimitive._start = currentToken._start;
        currentPrimitive._end = currentToken._end;
        currentPrimitive._type = type;
    }
    
    /**
     * Reads tokens until one is not a comment.
     */
    public final void skipComments() throws Exception
    {
        // At least one token is always read.
        boolean valid;
        do
        {
            valid = tokener.readToken();
        }
        while ((currentToken._type == 14) && valid);
    }
    
    /**
     * Skips all remaining tokens up to the end of the input.
     * 
     * @param recoverType
     *  The token type to recover to (not used).
     * @return
     *  Always false.
     */
    public final boolean skipToRecover(int recoverType)
    {
        int tokenType;
        while (true)
        {
            // readToken consumes at least one char per call until the limit, so this loop ends. A
            // NUL char in the input also reads as end of input (type 1).
            tokener.readToken();
            tokenType = currentToken._type;
            if (tokenType == 1)
            {
                break;
            }
        }
        
        return false;
    }
    
    /**
     * Begins parsing an array element
     * 
     * @return  true; throws if the handler wants us to stop
     */
    public boolean startArray() throws Exception
    {
        // depth rises before the handler is told, so the handler sees the container's own depth.
        ++depth;
        if (!handler.startArray(depth))
        {
            throwCancellation();
        }
        return true;
    }

    /**
     * Begins parsing an object element
     * 
     * @return  true; throws if the handler wants us to stop
     */
    public boolean startObject() throws Exception
    {
        ++depth;
        if (!handler.startObject(depth))
        {
            throwCancellation();
        }
        return true;
    }

    public boolean startPair(String id) throws Exception
    {
        if (!handler.startPair(depth, id))
        {
            throwCancellation();
        }
        return true;
    }

    /**
     * Throw an exception when a handler wants us to stop
     */
    public void throwCancellation() throws Exception
    {
        // parse catches this exception and returns true.
        throw new JsonCancelException();
    }

    /**
     * Returns the last pushed calling state.
     * 
     * @return  The last pushed calling state.
     */
    @Override
    public GCommon topData()
    {
        return dataStack.lastElement();
    }

    /**
     * Reports an error to the handler.
     * @param errorText Text description of the error
     * @return false
     */
    public final boolean reportError(String errorText, JsonToken token) throws Exception
    {
        error(Helpers.staticString(errorText));
        return false;
    }
    
    /**
     * Reports an error to the handler and then skips the rest of the input.
     * 
     * @return
     *  Always false.
     */
    public final boolean reportErrorAndSkip(String errorText, JsonToken token, int recoverType) throws Exception
    {
        reportError(errorText, token);
        return skipToRecover(recoverType);
    }

    /**
     * Attempts to parse the input source as JSON
     * 
     * @param inputJson    The JSON text to parse
     * @return  True if the parse succeeded or was cancelled by a handler, false otherwise
     */
    @Override
    public boolean parse(String inputJson)
    {
        // Bail right away if we don't actually have anything to process.
        if (null == inputJson)
        {
            // Null and empty input both return false without calling any handler.
            return false;
        }
        
        // Bail if empty
        int size = inputJson.length();
        if (size == 0)
        {
            return false;
        }

        // Catch all problems
        boolean cancelled = false;
        int startDepth = depth;
        try
        {
            // toCharArray gives a private array, which the in-place edits of the primitive and
            // tokener rely on.
            char[] inputChars = inputJson.toCharArray();
            tokener.init(inputChars, 0, size);
            // The primitive and the tokener share the same array, so unescaping overwrites input
            // that was already tokenized.
            currentPrimitive._buffer = inputChars;
            // Only one top-level value is read, and text after it is not examined.
            return parseValue();
        }
        catch (JsonCancelException jce)
        {
            // A handler asking to stop counts as success.
            cancelled = true;
            depth = startDepth;
        }
        catch (Exception ex)
        {
            // Ignored
            depth = startDepth;
        } 

        // Any other exception, including one raised inside a handler, yields false.
        return cancelled;
    }

    /**
     * Adds data to the data stack.
     * 
     * @param data
     */
    @Override
    public void pushData(GCommon data)
    {
        dataStack.addElement(data);
    }

    /**
     * Pops the top data from the data stack.
     */
    @Override
    public void popData()
    {
        dataStack.removeElementAt(dataStack.size() - 1);
    }

    
    /**
     * Sets the internal handler to the next object
     */
    @Override
    public void pushHandler(GJsonHandler handler)
    {
        // Without an explicit depth, the saved depth and the depth offset are both the current
        // depth, so depth is unchanged.
        handlerStack.addElement(handler);
        savedDepthStack.addElement((long) depth);
        depthStack.addElement((long) depth);
        this.handler = handler;
    }
    
    /**
     * Sets the internal handler to the next object.
     * 
     * @param handler
     * @param nextHandlerDepth depth to adjust when pushing handler.
     */
    @Override
    public void pushHandler(GJsonHandler handler, int nextHandlerDepth)
    {
        // The saved depth is restored on pop. Pushing at depth 3 with nextHandlerDepth 0 lets the
        // new handler count from 0.
        handlerStack.addElement(handler);
        savedDepthStack.addElement((long) depth);
        depthStack.addElement((long) nextHandlerDepth);
        depth = nextHandlerDepth;
        this.handler = handler;
    }
    
    /**
     * Removes the internal object as the last in the stack
     */
    @Override
    public void popHandler()
    {
        // One entry comes off each of the three stacks. The previous handler becomes current, or
        // null once the stack is empty.
        int size = handlerStack.size();
        handlerStack.removeElementAt(size - 1);
        long handlerInitialDepth = savedDepthStack.elementAt(size - 1);
        long handlerDelta = depthStack.elementAt(size - 1);
        savedDepthStack.removeElementAt(size - 1);
        depthStack.removeElementAt(size - 1);
        handler = (size - 1 > 0) ? handlerStack.lastElement() : null;
        
        // depth returns to its value at push, shifted by any imbalance. After pushHandler(h, 0) at
        // depth 3, popping at depth 0 gives 0 - 0 + 3 = 3.
        depth = depth - (int)handlerDelta + (int)handlerInitialDepth;
    }
    
    /**
     * Called when a primitive is found.
     * Primitives will have one of the following types:
     * <BR> 1: Boolean
     * <BR> 2: Long
     * <BR> 3: Double
     * <BR> 4: String
     * <BR> 5: Null
     * 
     * @param primitive Structure representing the primitive and its string value
     * @return true; throws if the handler wants parsing to end
     */
    public boolean primitive(GJsonPrimitive primitive) throws Exception
    {
        // Primitives report the enclosing container's depth; a lone top-level value reports the
        // starting depth, normally 0.
        if (!handler.primitive(depth, primitive))
        {
            throwCancellation();
        }
        return true;
    }
}
