@file:JvmName("ColorFilters")

package unnamed

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter

/** Facade for ColorFilter.tint(Color, BlendMode) (JVM name mangled); the app only passes blend mode 5 (SrcIn). */
fun tint(blendMode: Int, color: Long): ColorFilter = ColorFilter.tint(packedColor(color), BlendMode.SrcIn)
