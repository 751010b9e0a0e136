@file:JvmName("CardColorFactory")

package unnamed

import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composer

/** Facade for material3 CardDefaults.cardColors(containerColor) (JVM name mangled); colour as a packed long. */
fun cardColors(containerColor: Long, composer: Composer): CardColors {
    var colors: CardColors? = null
    composer.emit { colors = CardDefaults.cardColors(containerColor = packedColor(containerColor)) }
    return colors!!
}
