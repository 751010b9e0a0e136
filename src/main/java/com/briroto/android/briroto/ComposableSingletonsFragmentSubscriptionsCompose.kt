/*
 * Provides the text label for a get-info button; the RowScope receiver limits it to row content
 * such as a Button's slot, and it uses a literal string, 18 sp and 8 dp vertical padding.
 */
package com.briroto.android.briroto

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Suppress("FunctionNaming")
@Composable
internal fun RowScope.GetInfoButton() {
    Text(
        text = "Get info",
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
        fontSize = 18.sp,
        textAlign = TextAlign.Center
    )
}
