package com.briroto.android.briroto

/**
 * Per-item function that always returns `null`.
 */
object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * A null key makes the lazy grid use its default index-based key.
     */
    override fun invoke(it: Any?): Nothing? = null
}
