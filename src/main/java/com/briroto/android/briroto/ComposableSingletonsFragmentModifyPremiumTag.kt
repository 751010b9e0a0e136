/*
 * Wraps the Material filled info icon in one shared composable lambda field under an explicit JVM
 * class name, with a fixed content description for accessibility services to read.
 */
@file:JvmName("ComposableSingletons\$FragmentModifyPremiumTagKt")

package com.briroto.android.briroto

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Suppress("FunctionNaming")
@Composable
internal fun InfoIcon() {
    Icon(
        imageVector = Icons.Filled.Info,
        contentDescription = "Info icon"
    )
}

/** The icon slot that FragmentModifyPremiumTag passes to its result dialog. */
@JvmField
internal val infoIconLambda: @Composable () -> Unit = { InfoIcon() }
