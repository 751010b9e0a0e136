@file:JvmName("Texts")

package unnamed

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Facade for material3 Text (its JVM name is mangled). The arguments are those the app's calls
 * kept; [mask] is material3 Text's own default mask (bit n = its parameter n left at its default),
 * so a set bit puts Text's default back in place of the placeholder passed here.
 */
@Composable
@JvmName("text")
fun text(
    text: String,
    modifier: Modifier?,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight?,
    letterSpacing: TextUnit,
    textDecoration: TextDecoration?,
    textAlign: TextAlign?,
    lineHeight: TextUnit,
    overflow: Int,
    softWrap: Boolean,
    maxLines: Int,
    minLines: Int,
    onTextLayout: ((TextLayoutResult) -> Unit)?,
    mask: Int,
) {
    Text(
        text = text,
        modifier = if (mask.isDefault(1) || modifier == null) Modifier else modifier,
        color = if (mask.isDefault(2)) Color.Unspecified else color,
        fontSize = if (mask.isDefault(3)) TextUnit.Unspecified else fontSize,
        fontWeight = if (mask.isDefault(5)) null else fontWeight,
        letterSpacing = if (mask.isDefault(7)) TextUnit.Unspecified else letterSpacing,
        textDecoration = if (mask.isDefault(8)) null else textDecoration,
        textAlign = if (mask.isDefault(9)) null else textAlign,
        lineHeight = if (mask.isDefault(10)) TextUnit.Unspecified else lineHeight,
        overflow = if (mask.isDefault(11)) TextOverflow.Clip else if (overflow == 2) TextOverflow.Ellipsis else if (overflow == 3) TextOverflow.Visible else TextOverflow.Clip,
        softWrap = if (mask.isDefault(12)) true else softWrap,
        maxLines = if (mask.isDefault(13)) Int.MAX_VALUE else maxLines,
        minLines = if (mask.isDefault(14)) 1 else minLines,
        onTextLayout = if (mask.isDefault(15)) null else onTextLayout,
        style = LocalTextStyle.current,
    )
}
