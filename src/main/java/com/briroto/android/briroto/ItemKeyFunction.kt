package com.briroto.android.briroto

/**
 * Adapts a per-item key function to the lazy grid's index-based
 * key signature.
 */
class ItemKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The index must be valid for items. The key is computed on every call.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
