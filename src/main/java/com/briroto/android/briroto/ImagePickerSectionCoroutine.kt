package com.briroto.android.briroto

import android.net.Uri
import android.os.AsyncTask

import androidx.compose.runtime.MutableState

import com.briroto.android.core.GDrawable
import com.briroto.android.briroto.partners.projectb.AvatarHelpers
import com.briroto.android.hal.HalFactory
import com.briroto.android.ui.GDrawableExt

import unnamed.BitmapHolder
import unnamed.PaletteResult
import unnamed.PaletteTask

/**
 * A single-use coroutine that resolves the currently selected image
 * into a [GDrawable], hands it to [onImageSelected], and works out
 * in the background via [PaletteTask] whether the image is dark.
 *
 * Branching:
 *  - selectedImageUri.value != null -> build a [GDrawable] from the URI,
 *  - selectedResId.value    != null -> load a bundled drawable from resources,
 *  - both null                      -> do nothing.
 */
class ImagePickerSectionCoroutine(
    private val onImageSelected: (GDrawable) -> Unit,
    private val demo: FragmentImageDemo,
    private val selectedImageUri: MutableState<Uri?>,
    private val selectedResId: MutableState<Int?>,
    private val isDarkImage: MutableState<Boolean>,
) {
    suspend fun run() {
        val image = when {
            selectedImageUri.value != null -> {
                // When both selections are set, the URI wins. Its string form goes to
                // createDrawable.
                val d = HalFactory.createDrawable(java.lang.String.valueOf(selectedImageUri.value), 0)
                // The listener gets the drawable before palette work starts, so it never waits on
                // the dark flag.
                onImageSelected(d)
                d
            }
            selectedResId.value != null -> {
                val d = AvatarHelpers.drawableFromResource(demo.context, selectedResId.value!!)
                onImageSelected(d)
                d
            }
            else -> null
        }

        if (image != null) {
            // Both branches must yield a GDrawableExt, or this cast throws ClassCastException.
            val holder = BitmapHolder((image as GDrawableExt).image.bitmap)
            // The palette runs on the shared AsyncTask pool, and run() returns without waiting, so
            // isDarkImage changes later.
            PaletteTask(
                holder,
            ) { palette -> updateDarkFlag(isDarkImage, palette) }.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                holder.bitmap,
            )
        }
    }

    companion object {
        // Falls back to white when the palette has no swatch.
        fun updateDarkFlag(isDark: MutableState<Boolean>, d: PaletteResult?) {
            // A null result leaves the current dark flag unchanged.
            if (d != null) {
                val swatch = d.swatch
                isDark.value = ViewHelpers.isDarkColor(if (swatch != null) swatch.rgb else 16777215)
            }
        }
    }
}
