@file:JvmName("SwitchSettingCompose")

package com.briroto.android.briroto.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

/**
 * Kotlin entry to the composable SwitchSetting, which is kept as compiled Java (SwitchSettingViewKt) and takes the
 * composer explicitly.
 */
@Composable
fun SwitchSetting(item: SettingItem, toggleOnClick: (Boolean) -> Unit, onClick: () -> Unit) =
    SwitchSettingViewKt.SwitchSetting(item, toggleOnClick, onClick, currentComposer, 0)
