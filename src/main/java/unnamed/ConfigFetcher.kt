/*
 * Caches configuration values in an atomic reference, reports whether they are stale against a
 * clock, and passes updates to the store. The constructor launches ConfigLoadTask with mode 0 in
 * the given context. If nothing is cached yet, the first read of cachedConfigValue blocks on
 * ConfigLoadTask with mode 1.
 */
package unnamed

import android.util.Log
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

class ConfigFetcher(tl: ExecutionContext, clock: TimeSource, fetcher: ConfigStore) {
    @JvmField
    val clock: TimeSource

    @JvmField
    val fetcher: ConfigStore

    @JvmField
    val cachedConfig: AtomicReference<Any?> = AtomicReference()

    init {
        this.clock = clock
        this.fetcher = fetcher
        CoroutineLauncher.launch(ScopeUtils.scopeOf(tl), null, null, ConfigLoadTask(this, null, 0), 3)
    }

    val cachedConfigValue: ConfigValues
        get() {
            val reference = cachedConfig
            if (reference.get() == null) {
                // Load the values once; if another thread stored them first, keep those.
                val loaded = CoroutineLauncher.runBlocking(EmptyContext.INSTANCE, ConfigLoadTask(this, null, 1))
                // Each reader that sees an empty cache may run its own blocking load; the
                // compare-and-set loop keeps the first stored result and spins until the reference
                // is non-null.
                while (!reference.compareAndSet(null, loaded) && reference.get() == null) {
                }
            }
            return reference.get()!! as ConfigValues
        }

    val isCacheExpired: Boolean
        get() {
            val fetchedAt = cachedConfigValue.fetchedAt
            val cacheDuration = cachedConfigValue.cacheDuration
            if (fetchedAt != null && cacheDuration != null) {
                // Expired when either field is null or the elapsed time reaches the duration:
                // fetched at 1000 with duration 500 is fresh at 1499 and expired at 1500.
                if (clock.current().timestamp - fetchedAt < cacheDuration) {
                    return false
                }
            }
            return true
        }

    suspend fun updateConfigValues(config: ConfigValues) {
        try {
            fetcher.update(ConfigUpdateTask(config, null, 2))
        } catch (e: IOException) {
            Log.w("FirebaseSessions", "Failed to update config values: $e")
        }
    }
}
