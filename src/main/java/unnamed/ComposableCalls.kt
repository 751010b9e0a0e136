@file:JvmName("ComposableCalls")

package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/*
 * Shared by the facades whose Java callers (Compose compiler output, R8-shortened) pass the composer and the
 * $changed/$default ints themselves: the facade runs the real composable inside a composable lambda on that composer.
 * The callers' $changed bits describe the library function's own parameter list, so they are not handed on
 * (0 = "unknown": the callee compares its arguments itself).
 */
internal fun Composer.emit(content: @Composable () -> Unit) {
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit).invoke(this, 0)
}

/** Bit [bit] of a Kotlin/Compose default mask: that parameter is left at its default. */
internal fun Int.isDefault(bit: Int): Boolean = this and (1 shl bit) != 0

/** A packed Color value (Color.value as a long) as a Color. */
internal fun packedColor(packed: Long): Color = Color(packed.toULong())

/** A packed TextUnit value (sp or em in the high bits, the float in the low 32 bits) as a TextUnit. */
internal fun textUnit(packed: Long): TextUnit = when (packed and 0xFF00000000L) {
    0x100000000L -> Float.fromBits(packed.toInt()).sp
    0x200000000L -> Float.fromBits(packed.toInt()).em
    else -> TextUnit.Unspecified
}

/** TextOverflow by its int value (Clip 1, Ellipsis 2, Visible 3, StartEllipsis 4, MiddleEllipsis 5). */
internal fun textOverflow(value: Int): TextOverflow =
    listOf(TextOverflow.Clip, TextOverflow.Ellipsis, TextOverflow.Visible, TextOverflow.StartEllipsis, TextOverflow.MiddleEllipsis)
        .firstOrNull { it.hashCode() == value } ?: TextOverflow.Clip
