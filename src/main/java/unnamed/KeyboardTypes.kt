@file:JvmName("KeyboardTypes")

package unnamed

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardType

/**
 * Facade for KeyboardOptions(keyboardType = ...) (constructor JVM name mangled); the app's call sets only the keyboard
 * type ([mask] leaves every other option at its default), given by its int value (Text 1 ... Email 6 ... Decimal 9).
 */
fun options(keyboardType: Int, mask: Int): KeyboardOptions = KeyboardOptions(
    keyboardType = listOf(
        KeyboardType.Text, KeyboardType.Ascii, KeyboardType.Number, KeyboardType.Phone, KeyboardType.Uri,
        KeyboardType.Email, KeyboardType.Password, KeyboardType.NumberPassword, KeyboardType.Decimal,
    ).firstOrNull { it.hashCode() == keyboardType } ?: KeyboardType.Unspecified,
)
