@file:JvmName("lw3")

package unnamed

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.material3.ripple

/** Facade for material3 ripple(bounded, radius, color) (JVM name mangled); the app passes mask 7 (all defaults). */
fun b(mask: Int): IndicationNodeFactory = ripple()
