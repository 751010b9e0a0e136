@file:JvmName("ButtonColorFactory")

package unnamed

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

/** Facade for ButtonDefaults.textButtonColors (JVM name mangled); disabled colours keep their defaults. */
@Composable
@JvmName("textButtonColors")
fun textButtonColors(containerColor: Color, contentColor: Color): ButtonColors =
    ButtonDefaults.textButtonColors(containerColor = containerColor, contentColor = contentColor)

/**
 * Facade for material3 ButtonDefaults.buttonColors(containerColor, contentColor, ...) (JVM name mangled); colours as
 * packed longs, [mask] = its default mask (bit 1: contentColor left at its default; the disabled colours always are).
 */
fun buttonColors(containerColor: Long, contentColor: Long, composer: Composer, mask: Int): ButtonColors {
    var colors: ButtonColors? = null
    composer.emit {
        colors = if (mask.isDefault(1)) ButtonDefaults.buttonColors(containerColor = packedColor(containerColor))
        else ButtonDefaults.buttonColors(containerColor = packedColor(containerColor), contentColor = packedColor(contentColor))
    }
    return colors!!
}
