package com.briroto.android.briroto

import android.net.Uri

import androidx.compose.runtime.MutableState

/**
 * Click action for a drawable-picker tile: select [resId] from the
 * bundled picker, clear the URI selection (mutual exclusion), and
 * close the picker.
 */
class ResourcePickAction(
    private val resId: Int,
    private val selectedResId: MutableState<Int?>,
    private val selectedImageUri: MutableState<Uri?>,
    private val showResourcePicker: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        selectedResId.value = resId
        // Clearing the URI is required because the image coroutine prefers a URI, and a stale one
        // would hide this pick.
        selectedImageUri.value = null
        showResourcePicker.value = false
    }
}
