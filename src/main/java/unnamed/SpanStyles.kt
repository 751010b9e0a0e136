@file:JvmName("SpanStyles")

package unnamed

import androidx.compose.ui.text.SpanStyle

/** Facade for SpanStyle(color = ...) (constructor JVM name mangled); the app's calls set only the colour (packed long). */
fun color(color: Long): SpanStyle = SpanStyle(color = packedColor(color))
