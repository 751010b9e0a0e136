/*
 * Routes URI loads to registered content providers, asking them in registration order and letting
 * the first whose isMatches accepts the URI do the load; stop() is forwarded to each provider in
 * the same order. The registry itself always reports no match.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

public class ContentProviderRegistry implements GContentResolver
{
    public GVector<GContentProvider> providers = new GVector<GContentProvider>();

    @Override
    public boolean isMatches(GUri uri)
    {
        return false;
    }

    @Override
    public GCommon load(GUri uri)
    {
        int length = providers.size();
        for (int i = 0; i < length; i++)
        {
            GContentProvider provider = providers.elementAt(i);
            if (provider.isMatches(uri))
            {
                try
                {
                    // Only the first matching provider is tried; if its load throws, the exception
                    // is logged and null is returned without falling back to later providers.
                    return provider.load(uri);
                }
                catch (Exception e)
                {
                    Debug.ex(e, false);
                    return null;
                }
            }
        }

        return null;
    }

    @Override
    public void registerProvider(GContentProvider provider)
    {
        providers.addElement(provider);
    }

    @Override
    public void stop()
    {
        int length = providers.size();
        for (int i = 0; i < length; i++)
        {
            GContentProvider provider = providers.elementAt(i);
            provider.stop();
        }
    }
}
