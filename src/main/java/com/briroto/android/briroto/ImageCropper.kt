package com.briroto.android.briroto

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.canhub.cropper.CropImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * State of an [ImageCropper]: the image being cropped, the frame's shape and whether its aspect
 * ratio is fixed (1:1); crop() writes the framed part to a PNG file.
 */
class ImageCropperState(val uri: Uri?) {
    var fixAspectRatio by mutableStateOf(false)
    var cropShape by mutableStateOf(CropImageView.CropShape.RECTANGLE)

    internal var view: CropImageView? = null

    /** Crops into a file in the cache folder; its uri, or null when nothing could be cropped. */
    suspend fun crop(context: Context): Uri? {
        val target = Uri.fromFile(File(context.cacheDir, "cropped_" + System.currentTimeMillis() + ".png"))
        return if (crop(context, target)) target else null
    }

    /** Crops into the given file uri; false when nothing could be cropped. */
    suspend fun crop(context: Context, target: Uri): Boolean {
        val bitmap: Bitmap = view?.getCroppedImage() ?: return false
        return withContext(Dispatchers.IO) {
            val path = target.path ?: return@withContext false
            FileOutputStream(path).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
    }
}

/**
 * A state for the image with this uri (its string form; "null" for none), kept while the key
 * stays the same.
 */
@Composable
fun rememberImageCropperState(key: String): ImageCropperState = remember(key) {
    ImageCropperState(if (key == "null") null else Uri.parse(key))
}

/**
 * The crop frame over the state's image (the image cropper library's CropImageView).
 */
@Composable
fun ImageCropper(state: ImageCropperState, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context ->
            CropImageView(context).also { view ->
                state.view = view
                state.uri?.let { view.setImageUriAsync(it) }
            }
        },
        update = { view ->
            view.cropShape = state.cropShape
            if (state.fixAspectRatio) {
                view.setAspectRatio(1, 1)
            }
            view.setFixedAspectRatio(state.fixAspectRatio)
        },
        modifier = modifier
    )
}
