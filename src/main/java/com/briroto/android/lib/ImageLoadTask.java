package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GDrawablePrivate;

/**
 * ImageLoadTask defines the background worker used for loading
 * image data from relevant cache/ or URI
 */
public class ImageLoadTask extends BaseJob
{
    // Fields
    public static final long PROCESS_DELAY_MS = 30L;
    public GDrawablePrivate drawable;
    public GBrirotoPrivate briroto;
    public GImagePrivate image;
    public String url;
    public GImageCachePrivate imageCache;
    public GContentResolver contentResolver;
    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    public boolean memoryCached;

    /**
     * URL and cache bits are read once here and are not re-read from the image.
     */
    public ImageLoadTask(GBrirotoPrivate briroto, GImagePrivate image)
    {
        this.briroto = briroto;
        this.image = image;
        url = image.getUrl();

        imageCache = this.briroto.getImageCachePrivate();
        contentResolver = this.briroto.getContentResolver();

        // Cache level bits: 1 = memory, 2 = disk
        int support = image.getSupportedCache();
        cacheInMemory = ((support & 1) != 0);
        cacheOnDisk = ((support & 2) != 0);
        memoryCached = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAbort()
    {
        // Mark images as failed
        super.onAbort();
        image.setState(3);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onComplete()
    {
        // Cache drawable if needed and execute relevant callbacks
        super.onComplete();
        // Results are applied only while briroto is started; otherwise the image state is left as
        // it was.
        if (briroto.isStarted())
        {
            // Null means both the disk cache and the content resolver gave nothing; the same event
            // fires as on success, but with state 3.
            if (drawable == null)
            {
                image.setState(3);
                image.eventsOccurred(briroto, 7, 1, image);
            }
            else
            {
                image.setDrawable(drawable);
                image.setState(2);
                image.eventsOccurred(briroto, 7, 1, image);

                // Add to memory cache if memory caching is supported
                if (memoryCached)
                {
                    // Memory caching happens only here, after onProcess set memoryCached.
                    imageCache.getMemoryCache().cache(url, drawable);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProcess()
    {
        // Delay background image handling slightly
        Concurrent.sleep(PROCESS_DELAY_MS);

        // Test if we can extract cached image instead from disk cache
        boolean validCache = false;
        // A disk hit skips the content resolver and is not saved to disk again.
        if (cacheOnDisk)
        {
            GDrawablePrivate cachedDrawable = (GDrawablePrivate)CoreFactory.createDrawable();
            if (imageCache.extractFromCache(url, cachedDrawable))
            {
                validCache = true;
                if (cacheInMemory)
                {
                    memoryCached = true;
                }
                drawable = cachedDrawable;
            }
        }

        // Return on-success (early out)
        if (validCache)
        {
            return;
        }

        // Otherwise load the image through the content resolver
        GUri uri = ParsedUri.parse(url);
        GDrawablePrivate content = (GDrawablePrivate)contentResolver.load(uri);

        // If content was loaded, keep it and save it to the disk cache if supported
        if (content != null)
        {
            if (cacheInMemory)
            {
                memoryCached = true;
            }
            if (cacheOnDisk)
            {
                // Only freshly loaded content is written to the disk cache.
                imageCache.saveToCache(url, content);
            }
            drawable = content;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean useHandler()
    {
        return true;
    }
}
