@file:JvmName("IconWidgets")

package unnamed

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector

/** Facades for material3 Icon (JVM names mangled); same parameters in the same order. */
@Composable
@JvmName("painterIcon")
fun painterIcon(painter: Painter, contentDescription: String?, modifier: Modifier, tint: Color) {
    Icon(painter, contentDescription, modifier, tint)
}

@Composable
@JvmName("vectorIcon")
fun vectorIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(imageVector, contentDescription, modifier, tint)
}
