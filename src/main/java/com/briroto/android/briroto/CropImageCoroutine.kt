package com.briroto.android.briroto

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import java.io.File

/**
 * A single-use coroutine that crops the image held by [cropperState]
 * into a fixed-name `cropped_image.png` file under `context.cacheDir`,
 * selects the cropped file's URI and closes the cropper.
 */
class CropImageCoroutine(
    private val context: Context,
    private val cropperState: ImageCropperState,
    private val selectedImageUri: MutableState<Uri?>,
    private val showCropper: MutableState<Boolean>,
) {
    suspend fun run() {
        // The fixed name means each crop overwrites the last file and yields the same URI.
        val croppedFile = File(context.cacheDir, "cropped_image.png")
        val result = Uri.fromFile(croppedFile)
        cropperState.crop(context, result)
        // These lines run only after crop returns. If crop throws, the selection and cropper stay
        // as they were.
        selectedImageUri.value = result
        showCropper.value = false
    }
}
