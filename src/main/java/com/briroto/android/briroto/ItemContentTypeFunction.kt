package com.briroto.android.briroto

/**
 * Adapts a per-item content type function to the lazy grid's
 * index-based content type signature.
 */
class ItemContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Items with equal content types may reuse each other's compositions.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
