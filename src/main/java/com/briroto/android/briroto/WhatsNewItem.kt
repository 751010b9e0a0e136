/*
 * Holds one feature entry of a release note as resource ids.
 */
package com.briroto.android.briroto

import java.util.UUID

data class WhatsNewItem(
    val id: String = UUID.randomUUID().toString(),
    val iconResId: Int,
    val titleResId: Int,
    val descriptionResId: Int
)
