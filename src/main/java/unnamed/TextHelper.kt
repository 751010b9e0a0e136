@file:JvmName("TextHelper")

package unnamed

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit

/**
 * Facade for material3 Text(String, ...) (JVM name mangled). The arguments are those the app's R8-shortened calls
 * keep (fontStyle, fontFamily and onTextLayout were dropped as always-default); colours and text units come packed
 * as longs, textAlign boxed. [default] is Text's own default mask (bit n = Text's parameter n left at its default).
 */
fun text(
    text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?, letterSpacing: Long,
    textDecoration: TextDecoration?, textAlign: Any?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int,
    minLines: Int, style: TextStyle?, composer: Composer, changed: Int, changed1: Int, default: Int,
) = composer.emit {
    Text(
        text = text,
        modifier = if (default.isDefault(1) || modifier == null) Modifier else modifier,
        color = if (default.isDefault(2)) Color.Unspecified else packedColor(color),
        fontSize = if (default.isDefault(3)) TextUnit.Unspecified else textUnit(fontSize),
        fontWeight = if (default.isDefault(5)) null else fontWeight,
        letterSpacing = if (default.isDefault(7)) TextUnit.Unspecified else textUnit(letterSpacing),
        textDecoration = if (default.isDefault(8)) null else textDecoration,
        textAlign = if (default.isDefault(9)) null else textAlign(textAlign),
        lineHeight = if (default.isDefault(10)) TextUnit.Unspecified else textUnit(lineHeight),
        overflow = if (default.isDefault(11)) textOverflow(1) else textOverflow(overflow),
        softWrap = default.isDefault(12) || softWrap,
        maxLines = if (default.isDefault(13)) Int.MAX_VALUE else maxLines,
        minLines = if (default.isDefault(14)) 1 else minLines,
        style = if (default.isDefault(16) || style == null) LocalTextStyle.current else style,
    )
}

/** A boxed TextAlign, or another boxed TextAlign value whose hashCode is the int value (Left 1 ... End 6). */
private fun textAlign(value: Any?): TextAlign? = when (value) {
    null -> null
    is TextAlign -> value
    else -> TextAlign.values().firstOrNull { it.hashCode() == value.hashCode() }
}
