@file:JvmName("DrawingExtensions")

package unnamed

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.BitmapPainter

/** Facade for BitmapPainter(ImageBitmap) with its defaults (JVM name mangled); the app passes mask 1-only calls. */
fun bitmapPainter(image: ImageBitmap, mask: Int): BitmapPainter = BitmapPainter(image)

/** Facade for Modifier.background(Color, Shape) (JVM name mangled). */
@JvmName("background")
fun drawingBackground(modifier: Modifier, color: Color, shape: Shape): Modifier = modifier.background(color, shape)
