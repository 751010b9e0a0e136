@file:JvmName("PaddingHelper")

package unnamed

import androidx.compose.ui.Modifier

/** Facade for foundation-layout's padding modifiers (JVM names mangled); see ij8. */
fun paddingSymmetricWithDefaults(modifier: Modifier, horizontal: Float, vertical: Float, mask: Int): Modifier =
    N(modifier, horizontal, vertical, mask)

fun paddingWithDefaults(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, mask: Int): Modifier =
    P(modifier, start, top, end, bottom, mask)
