package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Abstract content provider that can use a scheme for context.
 */
public abstract class SchemeContentProvider implements GContentProvider
{
    /**
     * Null until setScheme is called.
     */
    public String scheme;

    /**
     * Stop component work.
     */
    @Override
    public void stop()
    {

    }

    /**
     * Set the scheme used by this components
     * @param scheme Scheme used by this component
     */
    public void setScheme(String scheme)
    {
        this.scheme = scheme;
    }

    /**
     * Indicates if content provider supports opening of incoming URI.
     * @return {@code True} if content provider can open incoming URI.
     */
    @Override
    public boolean isMatches(GUri data)
    {
        // data must be non-null. Matches only when the stored scheme equals the URI's scheme.
        return Helpers.safeEquals(scheme, data.getScheme());
    }
}
