/*
 * Stores an image's URL, drawable and integer state, and leaves the real loading to an attached
 * image cache. load asks the cache to extract the URL unless the state is already 1 or 2. unload
 * drops the drawable and resets the state to 0, but only when a cache is attached and no load is
 * running. The state otherwise changes only through the constructor and setState. Listeners and
 * keyed context values are passed on to a CommonSink, and eventsOccurred names this image as the
 * event source.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class Image implements GImagePrivate
{
    private int _state;
    private String _url;
    private GDrawable _drawable;
    private CommonSink _commonSink;
    /**
     * Defaults to 3. Here it is only stored and read back.
     */
    private int _supportedCache = 3;
    private GImageCache _imageCache;
    /**
     * Stored and returned as given, with no use in this class.
     */
    private String _hashCode;

    public Image()
    {
        _state = 0;
        _commonSink = new CommonSink(Helpers.staticString("Image"));
    }

    public Image(String url, GDrawable drawable)
    {
        // Supplying a drawable starts the image in state 2, which the comment in load calls
        // loaded.
        _state = (null != drawable) ? 2 : 0;
        _url = url;
        _drawable = drawable;
        _commonSink = new CommonSink(Helpers.staticString("Image"));
    }

    @Override
    public int getState()
    {
        return _state;
    }

    @Override
    public String getUrl()
    {
        return _url;
    }

    @Override
    public GDrawable getDrawable()
    {
        return _drawable;
    }

    @Override
    public boolean load()
    {
        // Stays true when nothing needs doing: when the image is already loaded or loading, or
        // when the URL is empty. In the empty case only the drawable is cleared and the state is
        // left as it is.
        boolean success = true;

        // 2 = loaded, 1 = loading
        if ((2 != _state) && (1 != _state))
        {
            if (Helpers.isEmpty(_url))
            {
                _drawable = null;
            }
            else
            {
                // Without an attached cache, load reports false and changes nothing.
                success = (null == _imageCache) ? false : _imageCache.extract(Helpers.wrapThis(this), _url);
            }
        }

        return success;
    }

    @Override
    public boolean unload()
    {
        boolean success = false;

        // Returns false while state is 1 or when no cache is attached. The URL is kept so that a
        // later load can fetch it again.
        if (1 != _state)
        {
            if (null != _imageCache)
            {
                _drawable = null;
                _state = 0;
                success = true;
            }
        }

        return success;
    }

    @Override
    public void setState(int state)
    {
        _state = state;
    }

    @Override
    public void setUrl(String url)
    {
        _url = url;
    }

    @Override
    public void setDrawable(GDrawable drawable)
    {
        _drawable = drawable;
    }

    @Override
    public void attachCache(GImageCache imageCache)
    {
        _imageCache = imageCache;
    }

    @Override
    public void setSupportedCache(int cache)
    {
        _supportedCache = cache;
    }

    @Override
    public int getSupportedCache()
    {
        return _supportedCache;
    }

    @Override
    public void setHashCode(String hashCode)
    {
        _hashCode = hashCode;
    }

    @Override
    public String getHashCode()
    {
        return _hashCode;
    }

    //
    // GEventSink implementation
    //

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object target)
    {
        // Passes the wrapped image in as the sink, so listeners see this image rather than the
        // CommonSink.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, events, target);
    }

    @Override
    public boolean hasContext(long key)
    {
        return _commonSink.hasContext(key);
    }

    @Override
    public void associateContext(long key, Object value)
    {
        _commonSink.associateContext(key, value);
    }

    @Override
    public Object getContext(long key)
    {
        return _commonSink.getContext(key);
    }

    @Override
    public void clearContext(long key)
    {
        _commonSink.clearContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    @Override
    public void deriveContext(GEventSink source)
    {
        _commonSink.deriveContext(source);
    }
}
