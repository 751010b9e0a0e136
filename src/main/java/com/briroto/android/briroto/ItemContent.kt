/*
 * Draws one lazy-grid cell per call: the list element is read as a resource id, painted into a
 * square clipped tile, and wired to a click action that writes the shared selection states.
 */
package com.briroto.android.briroto

import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Grid item of the resource picker: shows the drawable resource at
 * `items[index]` as a rounded tile that selects it when clicked.
 */
class ItemContent(
    private val items: List<Any?>,
    private val selectedResId: MutableState<Int?>,
    private val selectedImageUri: MutableState<Uri?>,
    private val showResourcePicker: MutableState<Boolean>,
) {
    @Composable operator fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
    ) {
        // Elements must be Number instances holding drawable ids; any other type throws
        // ClassCastException, and an out-of-range index throws.
        val resId: Int = (items[index] as Number).toInt()
        // Padding comes before clip and background, so the gray fill and rounded corners sit
        // inside a 4dp margin; clickable after clip keeps the touch ripple inside the rounded
        // shape.
        val m = Modifier
            .aspectRatio(1f)
            .padding(4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.LightGray)
            .clickable(onClick = ResourcePickAction(resId, selectedResId, selectedImageUri, showResourcePicker))

        Box(
            modifier = m,
            contentAlignment = Alignment.Center,
        ) {
            // Crop scales the image to cover the square tile while keeping its proportions,
            // cutting off what overflows.
            Image(
                painter = painterResource(id = resId),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
