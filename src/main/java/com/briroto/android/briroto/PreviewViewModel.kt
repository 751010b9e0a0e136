package com.briroto.android.briroto

import androidx.lifecycle.ViewModel
import com.briroto.android.api.GDefinedRoute
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The branding (colours, images, route) being tried out in the premium demos; activity-scoped so
 * the demo screens and the preview map share it.
 */
internal class PreviewViewModel : ViewModel() {
    private val _brandingState = MutableStateFlow(BrandingState())
    val brandingState: StateFlow<BrandingState> = _brandingState

    fun updateBranding(transform: (BrandingState) -> BrandingState) {
        _brandingState.value = transform(_brandingState.value)
    }

    fun updateRoute(route: GDefinedRoute?) {
        updateBranding { it.copy(route = route) }
    }
}
