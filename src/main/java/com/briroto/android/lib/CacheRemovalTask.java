/*
 * Queued job whose processing removes the entry for key from cache.
 */
package com.briroto.android.lib;

public final class CacheRemovalTask extends BaseJob {

    public GImageCachePrivate cache;
    public String key;

    @Override
    public final void onProcess() {
        this.cache.removeFromCache(this.key);
    }
}
