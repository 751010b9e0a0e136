/*
 * Pairs a notification type with its on state and row expansion.
 */
package com.briroto.android.briroto.components

data class NotificationItem(
    val type: NotificationType,
    var isOn: Boolean,
    var isExpanded: Boolean = false,
)
