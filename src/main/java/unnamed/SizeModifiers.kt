@file:JvmName("SizeModifiers")

package unnamed

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Facades for foundation-layout's size modifiers (JVM names mangled); sizes in dp. */
fun size(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)

fun requiredSize(modifier: Modifier, size: Float): Modifier = modifier.requiredSize(size.dp)

@JvmField val fillMaxSize: Modifier = Modifier.fillMaxSize()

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
