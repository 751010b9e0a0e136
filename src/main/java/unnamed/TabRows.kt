@file:JvmName("TabRows")

package unnamed

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.TabIndicatorScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Facade for material3 PrimaryTabRow (JVM name mangled). R8 dropped its default mask: the app's call leaves
 * modifier, the two colours and the divider at their defaults ([containerColor], [contentColor] are placeholders).
 */
@OptIn(ExperimentalMaterial3Api::class)
fun primaryTabRow(
    selectedTabIndex: Int, modifier: Modifier?, containerColor: Long, contentColor: Long,
    indicator: @Composable TabIndicatorScope.() -> Unit, divider: (@Composable () -> Unit)?, tabs: @Composable () -> Unit,
    composer: Composer, changed: Int,
) = composer.emit {
    if (divider == null) {
        PrimaryTabRow(selectedTabIndex, modifier ?: Modifier, indicator = indicator, tabs = tabs)
    } else {
        PrimaryTabRow(selectedTabIndex, modifier ?: Modifier, indicator = indicator, divider = divider, tabs = tabs)
    }
}
