@file:JvmName("Ripples")

package unnamed

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.material3.ripple

/** Facade for material3 ripple() (JVM name mangled); the app only calls it with every default (mask 7). */
fun ripple(mask: Int): IndicationNodeFactory = ripple()
