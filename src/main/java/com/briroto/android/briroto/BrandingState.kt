/*
 * Immutable snapshot of branding: color strings with defaults, optional drawables and an optional
 * route, changed only by making a new copy.
 */
package com.briroto.android.briroto

import com.briroto.android.api.GDefinedRoute
import com.briroto.android.core.GDrawable

internal data class BrandingState(
    val headerColor: String = "",
    val primaryColor: String = "#0070E0",
    val secondaryColor: String = "#FF6A13",
    val tertiaryColor: String = "#54C8E8",
    val logoImage: GDrawable? = null,
    val avatarImage: GDrawable? = null,
    val adImage: GDrawable? = null,
    val route: GDefinedRoute? = null
)
