/*
 * Hosts a single SwitchSetting composable inside a classic FrameLayout so view-based layouts can
 * show one setting row. The row is held in Compose state and is supplied through setSettingItem;
 * nothing is drawn until then. Taps on the switch or the row replace the held item with a copy,
 * which recomposes the row. Only switch taps are passed on to the listener.
 */
package com.briroto.android.briroto.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView

class SwitchSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var onToggleChangeListener: OnToggleChangeListener? = null

    /**
     * Backed by Compose state, so each reassignment redraws the row.
     */
    private var _item: SettingItem? by mutableStateOf(null)

    init {
        ComposeView(context).apply {
            setContent {
                _item?.let {
                    SwitchSetting(
                        item = it,
                        toggleOnClick = { toggle ->
                            _item = it.copy(isOn = toggle)
                            onToggleChangeListener?.onToggleChanged(toggle)
                        },
                        onClick = {
                            _item = it.copy(isExpanded = !it.isExpanded)
                        }
                    )
                }
            }
        }.also(::addView)
    }

    fun setOnToggleChangeListener(listener: OnToggleChangeListener?) {
        onToggleChangeListener = listener
    }

    fun setSettingItem(settingItem: SettingItem) {
        _item = settingItem
    }
}
