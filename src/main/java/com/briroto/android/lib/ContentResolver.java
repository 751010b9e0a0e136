/*
 * Routes URI loads to registered content providers: registerProvider appends to an ordered list,
 * load hands the URI to the first provider whose isMatches accepts it, and stop stops every
 * registered provider.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

class ContentResolver implements GContentResolver
{
    private GVector<GContentProvider> _contentProviders;


    public ContentResolver()
    {
        _contentProviders = new GVector<GContentProvider>();
    }


    //--------------------------------------------------------------------------
    // GContentProvider Interface
    //--------------------------------------------------------------------------

    public boolean isMatches(GUri uri)
    {
        // The resolver does not claim any URI itself; matching is left to the providers it holds.
        return false;
    }

    public GCommon load(GUri uri)
    {
        GCommon result = null;
        int providersCount = _contentProviders.size();
        for (int i = 0; i < providersCount; i++)
        {
            GContentProvider provider = _contentProviders.elementAt(i);
            // Registration order decides priority: the loop breaks at the first match, so a later
            // matching provider is not tried even when this one throws, and load then returns null
            // after logging through Debug.ex.
            if (provider.isMatches(uri))
            {
                try
                {
                    result = provider.load(uri);
                }
                catch (Exception e)
                {
                    Debug.ex(e, false);
                }
                break;
            }
        }

        return result;
    }

    public void stop()
    {
        int providersCount = _contentProviders.size();
        for (int i = 0; i < providersCount; i++)
        {
            GContentProvider provider = _contentProviders.elementAt(i);
            provider.stop();
        }
    }

    public void registerProvider(GContentProvider provider)
    {
        _contentProviders.addElement(provider);
    }
}
