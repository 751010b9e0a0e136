package com.briroto.android.briroto

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Adapts a per-item span function to the lazy grid's index-based
 * span signature.
 */
class ItemSpanFunction(
    private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The grid's span scope passes through unchanged, so the item function can read the line span
     * limits.
     */
    override fun invoke(it: LazyGridItemSpanScope, i: Int): GridItemSpan = span(it, items[i])
}
