/*
 * Holds one server error as a type code, error string, details text and an optional extra object.
 * The constructors fill these fields, nothing changes them afterwards, and the GServerError
 * getters return them as stored.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GServerError;

/* package */ class ServerError implements GServerError
{
    private int         _type;
    private String      _error;
    private Object      _extraParam;
    private String      _details;
    
    public ServerError(int type, String error, String details)
    {
        _type = type;
        _error = error;
        _details = details;
    }

    /**
     * The three-argument constructor never sets _extraParam, so getExtraParam returns null unless
     * this overload was used.
     */
    public ServerError(int type, String error, String details, Object extraParam)
    {
        _type = type;
        _error = error;
        _details = details;
        _extraParam = extraParam;
    }
    
    @Override
    public int getType()
    {
        return _type;
    }
    
    @Override
    public String getError()
    {
        return _error;
    }

    @Override
    public Object getExtraParam()
    {
        return _extraParam;
    }

    @Override
    public String getErrorDetails()
    {
        return _details;
    }
}
