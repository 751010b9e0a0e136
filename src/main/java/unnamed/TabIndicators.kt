@file:JvmName("TabIndicators")

package unnamed

import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Facade for material3 TabRowDefaults.PrimaryIndicator(modifier, width, height, color, shape) (JVM name mangled);
 * sizes in dp, colour as a packed long, [default] = its default mask (bit 2 height, bit 4 shape).
 */
fun primaryIndicator(
    defaults: TabRowDefaults, modifier: Modifier, width: Float, height: Float, color: Long, shape: Shape?,
    composer: Composer, changed: Int, default: Int,
) = composer.emit {
    if (default.isDefault(2) && default.isDefault(4)) {
        defaults.PrimaryIndicator(modifier, width.dp, color = packedColor(color))
    } else if (default.isDefault(2)) {
        defaults.PrimaryIndicator(modifier, width.dp, color = packedColor(color), shape = shape!!)
    } else if (default.isDefault(4)) {
        defaults.PrimaryIndicator(modifier, width.dp, height.dp, packedColor(color))
    } else {
        defaults.PrimaryIndicator(modifier, width.dp, height.dp, packedColor(color), shape!!)
    }
}
