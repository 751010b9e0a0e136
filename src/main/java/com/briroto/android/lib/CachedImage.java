/*
 * Holds one image's URL, drawable, hash, cache mask and numeric load state, and passes listener
 * and context handling to a CommonSink named "Image". load hands the real work to a GImageCache
 * through extract, so attachCache must run before any load can do more than return early. unload
 * drops the drawable and resets state to 0. The constructor sets state 2 when it is given a
 * drawable, and load treats states 1 and 2 as having nothing to do.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class CachedImage implements GImagePrivate
{
    @Override
    public int getState()
    {
        return mState;
    }

    @Override
    public void setState(int state)
    {
        mState = state;
    }

    @Override
    public String getUrl()
    {
        return mUrl;
    }

    @Override
    public void setUrl(String url)
    {
        mUrl = url;
    }

    @Override
    public int getSupportedCache()
    {
        return mSupportedCache;
    }

    @Override
    public void setSupportedCache(int cacheMask)
    {
        mSupportedCache = cacheMask;
    }

    @Override
    public String getHashCode()
    {
        return mHash;
    }

    @Override
    public void setHashCode(String hash)
    {
        mHash = hash;
    }

    @Override
    public GDrawable getDrawable()
    {
        return mDrawable;
    }

    @Override
    public void setDrawable(GDrawable drawable)
    {
        mDrawable = drawable;
    }

    @Override
    public void attachCache(GImageCache cache)
    {
        mCache = cache;
    }

    /**
     * The checks run in a fixed order: states 1 and 2 return true at once, then an empty URL, then
     * a missing cache. Only after all three does the image, wrapped by Helpers.wrapThis, go to the
     * cache's extract with the URL, and load returns extract's result.
     */
    @Override
    public boolean load()
    {
        // If the image is already loaded or loading, just return
        if ((1 == mState) || (2 == mState)) {
            return true;
        }

        // Don't attempt to load an empty URL
        if (Helpers.isEmpty(mUrl)) {
            // An empty URL counts as success: the drawable is cleared, the state is left as it
            // was, and no cache is consulted.
            mDrawable = null;
            return true;
        }

        // We can't do anything if we don't have a cache attached
        if (mCache == null) {
            // Without a cache, load reports failure and leaves both state and drawable unchanged.
            return false;
        }

        // Tell the cache to extract the requested image
        return mCache.extract(Helpers.wrapThis(this), mUrl);
    }

    /**
     * Refuses while state is 1 or while no cache is attached. Otherwise it clears the drawable,
     * sets state 0 and returns true, whether the state was 2 or any other value.
     */
    @Override
    public boolean unload()
    {
        if (1 == mState) {
            return false;
        }

        if (mCache == null) {
            return false;
        }

        mDrawable = null;
        mState = 0;
        return true;
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return mCommonSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return mCommonSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return mCommonSink.getListeners();
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        mCommonSink.deriveContext(sink);
    }

    @Override
    public void associateContext(long key, Object obj)
    {
        mCommonSink.associateContext(key, obj);
    }

    @Override
    public Object getContext(long key)
    {
        return mCommonSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return mCommonSink.getContextKeys();
    }

    @Override
    public void clearContext(long key)
    {
        mCommonSink.clearContext(key);
    }

    @Override
    public boolean hasContext(long key)
    {
        return mCommonSink.hasContext(key);
    }

    public CachedImage(String url, GDrawable drawable)
    {
        super();
        // A supplied drawable starts the image in state 2, which load skips; a null drawable
        // starts it at 0.
        mState = (drawable != null) ? 2 : 0;
        mUrl = url;
        mDrawable = drawable;
        mCommonSink = new CommonSink(Helpers.staticString("Image"));
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object obj)
    {
        // Forwards events to the sink with this image, wrapped, as the source.
        mCommonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, obj);
    }

    /**
     * Leaves URL, drawable, hash and cache unset, with state 0.
     */
    public CachedImage()
    {
        super();
        mState = 0;
        mCommonSink = new CommonSink(Helpers.staticString("Image"));
    }

    /**
     * Both constructors create this sink, so it is non-null after construction.
     */
    public CommonSink mCommonSink;
    public GImageCache mCache;

    public String mUrl;
    public GDrawable mDrawable;
    public String mHash;
    /**
     * Defaults to 3; setSupportedCache replaces the whole mask.
     */
    public int mSupportedCache = 3;
    public int mState;
}
