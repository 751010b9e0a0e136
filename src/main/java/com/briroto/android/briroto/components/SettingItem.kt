/*
 * Holds the string resources, on state and expansion of one switch row.
 */
package com.briroto.android.briroto.components

data class SettingItem(
    var localizedTitleRes: Int,
    var localizedInfoRes: Int,
    var isOn: Boolean,
    var isExpanded: Boolean = false,
)
