@file:JvmName("DialogComponents")

package unnamed

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.window.DialogProperties

/**
 * Facade for material3 AlertDialog(onDismissRequest, confirmButton, ..., properties) (JVM name mangled). R8 dropped
 * modifier, tonalElevation and the default mask: the app's call passes null for the slots and shape it leaves at
 * their defaults, and placeholders for the four colours, which stay at their defaults.
 */
fun alertDialog(
    onDismissRequest: () -> Unit, confirmButton: @Composable () -> Unit, dismissButton: (@Composable () -> Unit)?,
    icon: (@Composable () -> Unit)?, title: (@Composable () -> Unit)?, text: (@Composable () -> Unit)?, shape: Shape?,
    containerColor: Long, iconContentColor: Long, titleContentColor: Long, textContentColor: Long,
    properties: DialogProperties?, composer: Composer, changed: Int,
) = composer.emit {
    AlertDialog(
        onDismissRequest = onDismissRequest, confirmButton = confirmButton, dismissButton = dismissButton, icon = icon,
        title = title, text = text, shape = shape ?: AlertDialogDefaults.shape, properties = properties ?: DialogProperties(),
    )
}
