@file:JvmName("ButtonColorFactory")

package unnamed

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Facade for ButtonDefaults.textButtonColors (JVM name mangled); disabled colours keep their defaults. */
@Composable
@JvmName("textButtonColors")
fun textButtonColors(containerColor: Color, contentColor: Color): ButtonColors =
    ButtonDefaults.textButtonColors(containerColor = containerColor, contentColor = contentColor)
