/*
 * Background job that writes the image's current drawable into the image cache under key, passing
 * the persistent flag through to the save.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.hal.GDrawablePrivate;

public final class CacheSaveJob extends BaseJob {

    @Override
    public final void onProcess() {
        this.imageCache.saveToCache(this.key, (GDrawablePrivate) this.image.getDrawable(), this.persistent);
    }

    public ImageCache imageCache;
    public GImage image;
    public String key;
    public boolean persistent;
}
