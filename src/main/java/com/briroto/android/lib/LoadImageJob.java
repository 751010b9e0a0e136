package com.briroto.android.lib;

import android.net.Uri;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GDrawablePrivate;

/**
 * Loads one image from the disk cache or through the content resolver on a worker thread, then
 * publishes it on the handler.
 */
class LoadImageJob extends BaseJob
{
    /**
     * Pause taken at the start of every onProcess, even when the image is then found in the cache.
     */
    public static final long RELAX_TIME = 30;

    private String _url;
    private GBrirotoPrivate _briroto;
    private GImagePrivate _image;
    private GDrawablePrivate _drawable;
    private GImageCachePrivate _imageCache;
    private GContentResolver _contentResolver;
    private boolean _useMemCache;
    private boolean _useDiskCache;
    private boolean _saveToMemCache;

    /**
     * Constructs LoadImageJob object.
     */
    public LoadImageJob(GBrirotoPrivate briroto, GImagePrivate image)
    {
        _briroto = briroto;
        _image = image;
        _url = image.getUrl();
        _imageCache = _briroto.getImageCachePrivate();
        _contentResolver = _briroto.getContentResolver();

        int cache = image.getSupportedCache();
        // Bit 1 enables the memory cache and bit 2 the disk cache. For example, 3 enables both and
        // 0 neither.
        _useMemCache = ((cache & 1) != 0);
        _useDiskCache = ((cache & 2) != 0);
        _saveToMemCache = false;
    }

    /**
     * @see Job#onAbort()
     */
    @Override
    public void onAbort()
    {
        super.onAbort();
        // An aborted job leaves the image in the same state, 3, as a failed load.
        _image.setState(3);
    }

    /**
     * @see Job#onComplete()
     */
    @Override
    public void onComplete()
    {
        super.onComplete();
        // skip all this if briroto is not started
        if(_briroto.isStarted())
        {
            if (_drawable != null)
            {
                _image.setDrawable(_drawable);
                _image.setState(2);
                _image.eventsOccurred(_briroto, 7, 1, _image);
                
                // Cache the result in memory if requested
                if (_saveToMemCache)
                {
                    // The memory cache is written here on the handler thread, and only when a
                    // drawable was found and memory caching is enabled.
                    _imageCache.getMemoryCache().cache(_url, _drawable);
                }
            }
            else
            {
                _image.setState(3);
                _image.eventsOccurred(_briroto, 7, 1, _image);
            }
        }
    }

    /**
     * @see Job#onProcess()
     */
    @Override
    public void onProcess()
    {
        Concurrent.sleep(RELAX_TIME);

        // First try to retrieve this from the disk cache, if enabled
        if (_useDiskCache)
        {
            GDrawablePrivate dp = (GDrawablePrivate)CoreFactory.createDrawable();
            boolean retrievedFromCache = _imageCache.extractFromCache(_url, dp);
            if (retrievedFromCache)
            {
                // We retrieved this from the disk cache,
                // so we definitely should put this in memory
                if (_useMemCache)
                {
                    // The memory cache is not read here; the flag only makes onComplete store the
                    // drawable.
                    _saveToMemCache = true;
                }
                _drawable = dp;
                return;
            }
        }

        // Not found in the disk cache.
        // Load it through the content resolver.
        GUri uri = ParsedUri.parse(_url);
        // A null result leaves _drawable null, and onComplete then reports state 3.
        GDrawablePrivate dpFromWeb = (GDrawablePrivate)_contentResolver.load(uri);

        // Store this result if we got it
        if (dpFromWeb != null)
        {
            if (_useMemCache)
            {
                _saveToMemCache = true;
            }
            if (_useDiskCache)
            {
                // Write through the cache
                _imageCache.saveToCache(_url, dpFromWeb);
            }
            _drawable = dpFromWeb;
        }
    }
    
    /**
     * Should this be done on a handler or on a thread.
     * @return boolean yes/no.
     */
    public boolean useHandler()
    {
        // Makes JobThread post onComplete or onAbort to the handler instead of calling them on the
        // worker thread.
        return true;
    }
}
