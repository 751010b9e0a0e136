package com.briroto.android.briroto

import android.content.Context
import androidx.annotation.AttrRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * The colour that a theme attribute of the app (R.attr.primaryTextColor, R.attr.backgroundCardColor ...) resolves to
 * in the current context's theme. Java callers (Compose output) get the packed Color value as a long.
 */
@Composable
fun colorAttribute(@AttrRes attr: Int): Color {
    val attributes = LocalContext.current.obtainStyledAttributes(intArrayOf(attr))
    try {
        return Color(attributes.getColor(0, 0))
    } finally {
        attributes.recycle()
    }
}

/**
 * The colour a theme attribute resolves to in this context's theme (outside composition).
 */
fun Context.getColorFromAttr(@AttrRes attr: Int): Color {
    val attributes = obtainStyledAttributes(intArrayOf(attr))
    try {
        return Color(attributes.getColor(0, 0))
    } finally {
        attributes.recycle()
    }
}
