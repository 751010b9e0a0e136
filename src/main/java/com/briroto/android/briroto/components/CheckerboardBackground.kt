package com.briroto.android.briroto.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws a checkerboard of two colours behind the content, the usual backdrop that shows where an
 * image is transparent.
 */
fun Modifier.checkerboardBackground(
    color1: Color = Color.LightGray,
    color2: Color = Color.White,
    squareSize: Dp = 8.dp
): Modifier = drawBehind {
    val square = squareSize.toPx()
    val columns = (size.width / square).toInt() + 1
    val rows = (size.height / square).toInt() + 1
    for (row in 0 until rows) {
        for (column in 0 until columns) {
            drawRect(
                color = if ((row + column) % 2 == 0) color1 else color2,
                topLeft = Offset(column * square, row * square),
                size = Size(square, square)
            )
        }
    }
}
