@file:JvmName("SolidBrush")

package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/** Facade for the SolidColor(Color) constructor (JVM signature mangled); takes the packed colour. */
fun create(color: Long): SolidColor = SolidColor(Color(color.toULong()))
