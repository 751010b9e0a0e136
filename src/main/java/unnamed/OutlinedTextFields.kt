@file:JvmName("OutlinedTextFields")

package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Facade for material3 OutlinedTextField(String, ...) (called from Java with the composer; leadingIcon, trailingIcon,
 * prefix, suffix, isError, singleLine and colors were dropped by R8 as always-default). [default] is the text field's
 * own default mask (bit n = its parameter n left at its default).
 */
fun outlinedTextField(
    value: String, onValueChange: (String) -> Unit, modifier: Modifier?, enabled: Boolean, readOnly: Boolean,
    textStyle: TextStyle?, label: (@Composable () -> Unit)?, placeholder: (@Composable () -> Unit)?,
    supportingText: (@Composable () -> Unit)?, visualTransformation: VisualTransformation?,
    keyboardOptions: KeyboardOptions?, keyboardActions: KeyboardActions?, maxLines: Int, minLines: Int,
    interactionSource: MutableInteractionSource?, shape: Shape?, composer: Composer, changed: Int, changed1: Int,
    default: Int,
) = composer.emit {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier ?: Modifier,
        enabled = default.isDefault(3) || enabled,
        readOnly = !default.isDefault(4) && readOnly,
        textStyle = if (default.isDefault(5) || textStyle == null) LocalTextStyle.current else textStyle,
        label = if (default.isDefault(6)) null else label,
        placeholder = if (default.isDefault(7)) null else placeholder,
        supportingText = if (default.isDefault(12)) null else supportingText,
        visualTransformation = if (default.isDefault(14) || visualTransformation == null) VisualTransformation.None else visualTransformation,
        keyboardOptions = if (default.isDefault(15) || keyboardOptions == null) KeyboardOptions.Default else keyboardOptions,
        keyboardActions = if (default.isDefault(16) || keyboardActions == null) KeyboardActions.Default else keyboardActions,
        maxLines = if (default.isDefault(18)) Int.MAX_VALUE else maxLines,
        minLines = if (default.isDefault(19)) 1 else minLines,
        interactionSource = if (default.isDefault(20)) null else interactionSource,
        shape = if (default.isDefault(21) || shape == null) OutlinedTextFieldDefaults.shape else shape,
    )
}
