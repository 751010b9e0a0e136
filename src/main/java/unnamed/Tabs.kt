@file:JvmName("Tabs")

package unnamed

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Facade for material3 Tab(selected, onClick, modifier, enabled, text, icon, selectedContentColor,
 * unselectedContentColor) (JVM name mangled); colours as packed longs. R8 dropped the default mask: enabled stays at
 * its default (true, [enabled] is a placeholder) and the interaction source is not passed.
 */
fun tab(
    selected: Boolean, onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, text: (@Composable () -> Unit)?,
    icon: (@Composable () -> Unit)?, selectedContentColor: Long, unselectedContentColor: Long, composer: Composer,
    changed: Int,
) = composer.emit {
    Tab(
        selected = selected, onClick = onClick, modifier = modifier ?: Modifier, text = text, icon = icon,
        selectedContentColor = packedColor(selectedContentColor), unselectedContentColor = packedColor(unselectedContentColor),
    )
}
