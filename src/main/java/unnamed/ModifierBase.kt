@file:JvmName("ModifierBase")

package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Facade for foundation-layout's size modifiers (JVM names mangled); sizes in dp. */
@JvmField val fillMaxWidth: Modifier = Modifier.fillMaxWidth()

fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)

/** fillMaxWidth(fraction); [mask] bit 0 leaves the fraction at its default 1. */
fun fillMaxWidthWithDefaults(modifier: Modifier, fraction: Float, mask: Int): Modifier =
    modifier.fillMaxWidth(if (mask.isDefault(0)) 1f else fraction)
