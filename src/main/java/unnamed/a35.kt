@file:JvmName("a35")

package unnamed

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/** Facade for Modifier.background(Color, Shape) (JVM name mangled); colour as a packed long. */
fun i(modifier: Modifier, color: Long, shape: Shape): Modifier = modifier.background(packedColor(color), shape)
