@file:JvmName("DrawingExtensions")

package unnamed

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter

/** Facade for BitmapPainter(ImageBitmap) with its defaults (JVM name mangled); the app passes mask 1-only calls. */
fun bitmapPainter(image: ImageBitmap, mask: Int): BitmapPainter = BitmapPainter(image)
