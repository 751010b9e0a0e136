@file:JvmName("ColorConstants")

package unnamed

import androidx.compose.ui.graphics.Color

/** Packed values of Color.Black and Color.Transparent (their getters' JVM names are mangled). */
@JvmField val black: Long = Color.Black.value.toLong()

@JvmField val transparent: Long = Color.Transparent.value.toLong()
