@file:JvmName("ProgressIndicators")

package unnamed

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Facade for material3 CircularProgressIndicator(modifier, color, strokeWidth, trackColor, strokeCap) (JVM name
 * mangled); colours as packed longs. R8 dropped the default mask: the app's call leaves strokeWidth and strokeCap at
 * their defaults ([strokeWidth], [strokeCap] are placeholders).
 */
fun circularProgressIndicator(modifier: Modifier, color: Long, strokeWidth: Float, trackColor: Long, strokeCap: Int, composer: Composer, changed: Int) =
    composer.emit { CircularProgressIndicator(modifier, packedColor(color), trackColor = packedColor(trackColor)) }
