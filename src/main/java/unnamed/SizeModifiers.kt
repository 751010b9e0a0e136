@file:JvmName("SizeModifiers")

package unnamed

import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Facades for Modifier.size(Dp) / requiredSize(Dp) (JVM names mangled); sizes in dp. */
fun size(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)

fun requiredSize(modifier: Modifier, size: Float): Modifier = modifier.requiredSize(size.dp)
