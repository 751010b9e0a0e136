@file:JvmName("ColorSchemes")

package unnamed

import androidx.compose.material3.ColorScheme

/** Facade for material3 ColorScheme's colour getters (JVM names mangled); colours as packed longs. */
fun primary(scheme: ColorScheme): Long = scheme.primary.value.toLong()

fun secondary(scheme: ColorScheme): Long = scheme.secondary.value.toLong()

fun onSurfaceVariant(scheme: ColorScheme): Long = scheme.onSurfaceVariant.value.toLong()

fun surfaceVariant(scheme: ColorScheme): Long = scheme.surfaceVariant.value.toLong()

fun error(scheme: ColorScheme): Long = scheme.error.value.toLong()
