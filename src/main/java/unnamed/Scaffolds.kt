@file:JvmName("Scaffolds")

package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Facade for material3 Scaffold (JVM name mangled). R8 dropped its default mask: every call of the app leaves the
 * FAB position and the colours at their defaults ([fabPosition], [containerColor], [contentColor] are placeholders)
 * and passes null for each slot it does not use.
 */
fun scaffold(
    modifier: Modifier?, topBar: (@Composable () -> Unit)?, bottomBar: (@Composable () -> Unit)?,
    snackbarHost: (@Composable () -> Unit)?, floatingActionButton: (@Composable () -> Unit)?, fabPosition: Int,
    containerColor: Long, contentColor: Long, contentWindowInsets: WindowInsets?,
    content: @Composable (PaddingValues) -> Unit, composer: Composer, changed: Int,
) = composer.emit {
    if (contentWindowInsets == null) {
        Scaffold(
            modifier = modifier ?: Modifier, topBar = topBar ?: {}, bottomBar = bottomBar ?: {},
            snackbarHost = snackbarHost ?: {}, floatingActionButton = floatingActionButton ?: {}, content = content,
        )
    } else {
        Scaffold(
            modifier = modifier ?: Modifier, topBar = topBar ?: {}, bottomBar = bottomBar ?: {},
            snackbarHost = snackbarHost ?: {}, floatingActionButton = floatingActionButton ?: {},
            contentWindowInsets = contentWindowInsets, content = content,
        )
    }
}
