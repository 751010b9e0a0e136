@file:JvmName("SizeModifiers")

package unnamed

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Facades for foundation-layout's size modifiers (JVM names mangled); sizes in dp. */
fun size(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)

fun requiredSize(modifier: Modifier, size: Float): Modifier = modifier.requiredSize(size.dp)

/** defaultMinSize(minWidth, minHeight); [mask] bit n leaves that bound at its default. */
fun defaultMinSize(modifier: Modifier, size: Float, mask: Int): Modifier = modifier.defaultMinSize(
    minWidth = if (mask and 1 != 0) Dp.Unspecified else size.dp,
    minHeight = if (mask and 2 != 0) Dp.Unspecified else size.dp,
)

/** heightIn(min, max); [mask] bit 1 leaves max at its default. */
fun heightIn(modifier: Modifier, min: Float, mask: Int): Modifier =
    modifier.heightIn(min = min.dp, max = if (mask and 2 != 0) Dp.Unspecified else min.dp)

fun width(modifier: Modifier, width: Float): Modifier = modifier.width(width.dp)

fun fillMaxSize(modifier: Modifier): Modifier = modifier.fillMaxSize()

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

fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)

/** fillMaxWidth(fraction); [mask] bit 0 leaves the fraction at its default 1. */
fun fillMaxWidthWithDefaults(modifier: Modifier, fraction: Float, mask: Int): Modifier =
    modifier.fillMaxWidth(if (mask.isDefault(0)) 1f else fraction)
