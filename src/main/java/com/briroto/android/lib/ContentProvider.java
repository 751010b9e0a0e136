/*
 * Base for content providers that claim URIs by scheme: a subclass calls setSchema, and isMatches
 * compares that scheme with uri.getScheme() through Helpers.safeEquals, while stop does nothing
 * here.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

abstract class ContentProvider implements GContentProvider
{
    protected void setSchema(String schema)
    {
        _schema = schema;
    }


    //--------------------------------------------------------------------------
    // GContentProvider Interface
    //--------------------------------------------------------------------------

    public boolean isMatches(GUri uri)
    {
        return Helpers.safeEquals(_schema, uri.getScheme());
    }

    public void stop()
    {
    }


    private String _schema;
}
