@file:JvmName("SpacedArrangement")

package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.dp

/** Facade for Arrangement.spacedBy(Dp) (JVM name mangled); space in dp. */
fun spacedBy(space: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(space.dp)
