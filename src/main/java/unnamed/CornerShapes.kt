@file:JvmName("CornerShapes")

package unnamed

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Facade for RoundedCornerShape(Dp) (JVM name mangled); radius in dp. */
fun rounded(radius: Float): RoundedCornerShape = RoundedCornerShape(radius.dp)
