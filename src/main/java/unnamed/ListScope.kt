@file:JvmName("ListScope")

package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

/** LazyListScope.item / items with their default key and content type (Java cannot pass the defaults). */
fun item(scope: LazyListScope, content: @Composable LazyItemScope.() -> Unit) {
    scope.item(content = content)
}

fun items(scope: LazyListScope, count: Int, itemContent: @Composable LazyItemScope.(index: Int) -> Unit) {
    scope.items(count, itemContent = itemContent)
}
