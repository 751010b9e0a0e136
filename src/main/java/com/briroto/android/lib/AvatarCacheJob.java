package com.briroto.android.lib;

import com.briroto.android.hal.GDrawablePrivate;

/**
 * Job that caches an avatar image and reports the result to the avatar uploader.
 */
public final class AvatarCacheJob extends BaseJob
{
    /* BackgroundJob */
    @Override
    public final void onComplete()
    {
        GImagePrivate forImage = image;
        GBrirotoPrivate briroto = this.briroto;
        // Once briroto has stopped, the image is left untouched and the uploader is not notified.
        if (!briroto.isStarted()) {
            return;
        }
        // The image is updated only if the cache save succeeded. The uploader is told the outcome
        // either way.
        if (saved) {
            forImage.setUrl(url);
            forImage.setHashCode(hashCode);
            forImage.setDrawable(drawable);
        }
        briroto.getAvatarUploader().uploadingComplete(saved, false);
    }

    /* BackgroundJob */
    @Override
    public final void onProcess()
    {
        GImageCachePrivate imageCache = this.imageCache;
        String url = this.url;
        // The old entry is removed first so the save replaces any earlier image under this url.
        // The index is saved whatever the outcome.
        imageCache.removeFromCache(url);
        saved = imageCache.saveToCache(url, drawable, true);
        imageCache.saveIndex();
    }

    /* BackgroundJob */
    @Override
    public final boolean useHandler()
    {
        return true;
    }

    /**
     * Briroto instance the job runs for.
     */
    public GBrirotoPrivate briroto;

    /**
     * Cache used to store the image.
     */
    public GImageCachePrivate imageCache;

    /**
     * The image to update once the drawable is stored.
     */
    public GImagePrivate image;

    /**
     * The drawable to store.
     */
    public GDrawablePrivate drawable;

    /**
     * Hash code to assign to the image.
     */
    public String hashCode;

    /**
     * The URL of the image
     */
    public String url;

    /**
     * Whether or not the drawable was stored in the cache.
     */
    public boolean saved;
}
