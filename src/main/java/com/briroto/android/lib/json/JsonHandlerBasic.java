package com.briroto.android.lib.json;

/**
 * Handler that accepts every event. Subclasses override the events they need.
 */
public class JsonHandlerBasic implements GJsonHandler
{
    @Override
    public boolean startObject(int depth)
    {
        return true;
    }

    @Override
    public boolean endObject(int depth)
    {
        return true;
    }

    @Override
    public boolean startArray(int depth)
    {
        return true;
    }

    @Override
    public boolean endArray(int depth)
    {
        return true;
    }

    @Override
    public boolean startPair(int depth, String key)
    {
        return true;
    }

    @Override
    public boolean endPair(int depth)
    {
        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive value)
    {
        return true;
    }

    //! Errors do not cancel, so a broken input makes the parse fail.
    @Override
    public boolean error(String errorText)
    {
        return true;
    }
}
