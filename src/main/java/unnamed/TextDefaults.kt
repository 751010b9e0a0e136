@file:JvmName("TextDefaults")

package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Facade for foundation-layout's fill and sizeIn modifiers (JVM names mangled); sizes in dp. */
@JvmField val FILL_MAX_SIZE: Modifier = Modifier.fillMaxSize()

@JvmField val FILL_MAX_WIDTH: Modifier = Modifier.fillMaxWidth()

/**
 * sizeIn(minWidth, minHeight, maxWidth, maxHeight) as the app's R8-shortened call passes it: [mask] is sizeIn's default
 * mask; the one bound it sets is given in [bound] ([unused] is a placeholder for a defaulted one).
 */
fun sizeIn(modifier: Modifier, unused: Float, bound: Float, mask: Int): Modifier = modifier.sizeIn(
    minWidth = if (mask.isDefault(0)) Dp.Unspecified else bound.dp,
    minHeight = if (mask.isDefault(1)) Dp.Unspecified else bound.dp,
    maxWidth = if (mask.isDefault(2)) Dp.Unspecified else bound.dp,
    maxHeight = if (mask.isDefault(3)) Dp.Unspecified else bound.dp,
)
