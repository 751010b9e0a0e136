package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

/**
 * Listener that refreshes the place region manager on a matching system event.
 */
public final class CacheClearListener implements GEventListener
{
    public PlaceRegionManager m_cache;
    public GBriroto m_briroto;
    
    @Override
    public final void eventsOccurred(GBriroto briroto, int type1, int type2, Object object)
    {
        // Only this bit is tested; other bits may be set in type2 too. m_cache must be set before
        // events arrive.
        if ( (1 == type1) && 
                ((type2 & 0x100) != 0) )
        {
            m_cache.refreshLocation();
        }
    }
}
