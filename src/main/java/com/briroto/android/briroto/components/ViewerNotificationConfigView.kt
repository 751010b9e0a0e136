/*
 * Shows the four ticket viewer notification switches as one card, inside a FrameLayout for
 * view-based layouts. On first composition, each switch state is read from
 * ticketViewerEventManager through fetchStatus and kept in a Compose state list. Every tap
 * replaces the matching list entry, which recomposes the card, and writes the new value back
 * through handleToggleChange. Setting showAllSection adds a master switch on top that turns every
 * item on or off together.
 */
package com.briroto.android.briroto.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.briroto.android.briroto.G
import com.briroto.android.briroto.R
import com.briroto.android.briroto.colorAttribute

import unnamed.Assert

class ViewerNotificationConfigView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Compose state, so changing it from outside recomposes the card to add or drop the master
     * switch row.
     */
    var showAllSection: Boolean by mutableStateOf(false)

    init {
        ComposeView(context).apply {
            setContent {
                NotificationConfigView()
            }
        }.also(::addView)
    }

    @Composable
    private fun NotificationConfigView(modifier: Modifier = Modifier) {
        // Built once for the lifetime of this composition, so the manager is read only when the
        // card first appears; changes made to those settings elsewhere afterwards are not picked
        // up here.
        val items = remember {
            val itemsInitVal = arrayOf(
                NotificationItem(
                    type = NotificationType.OFF_ROUTE,
                    isOn = fetchStatus(NotificationType.OFF_ROUTE)
                ),
                NotificationItem(
                    type = NotificationType.IDLE,
                    isOn = fetchStatus(NotificationType.IDLE)
                ),
                NotificationItem(
                    type = NotificationType.ARRIVAL_SOON,
                    isOn = fetchStatus(NotificationType.ARRIVAL_SOON)
                ),
                NotificationItem(
                    type = NotificationType.ARRIVAL,
                    isOn = fetchStatus(NotificationType.ARRIVAL)
                )
            )
            // A snapshot state list recomposes on index assignment but not on edits to an
            // element's var fields, so every change below stores a copy at the index instead.
            mutableStateListOf(*itemsInitVal)
        }
        // Recomputed on each recomposition: with three of the four items on, it is false and the
        // master switch shows off.
        val isAllOnItem = items.all { it.isOn }

        Column(modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(colorAttribute(R.attr.backgroundCardColor))) {
            if (showAllSection) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(R.string.enable_all),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Switch(
                        checked = isAllOnItem, onCheckedChange = { isChecked ->
                            items.forEachIndexed { index, item ->
                                if (item.isOn != isChecked) {
                                    items[index] = item.copy(isOn = isChecked)
                                    handleToggleChange(item.type, isChecked)
                                }
                            }
                        }
                    )
                }
                HorizontalDivider(color = Color.Black.copy(alpha = 0.5f))
            }

            // Each NotificationItem is turned into a fresh SettingItem on every recomposition,
            // with the title and info resources taken from its type.
            items.forEachIndexed { index, item ->
                SwitchSetting(item = SettingItem(
                    localizedTitleRes = item.type.localizedTitleRes,
                    localizedInfoRes = item.type.localizedInfoRes,
                    isOn = item.isOn,
                    isExpanded = item.isExpanded
                ),
                    toggleOnClick = { isChecked ->
                        //to trigger state change
                        items[index] = item.copy(isOn = isChecked)
                        handleToggleChange(item.type, isChecked)
                    },
                    onClick = {
                        items[index] = item.copy(isExpanded = !item.isExpanded)
                    })

                // Dividers go only between rows: with four items, indices 0 to 2 get one and the
                // last does not.
                if (index < items.size - 1) {
                    HorizontalDivider(color = Color.Black.copy(alpha = 0.5f))
                }
            }
        }
    }

    /**
     * Maps each type to the manager's matching query; any other type calls Assert.unreachable and
     * then falls back to false.
     */
    private fun fetchStatus(notificationType: NotificationType): Boolean {
        val eventManager =
            G.get().briroto.ticketViewerEventManager
        return when (notificationType) {
            NotificationType.OFF_ROUTE -> eventManager.isOffRouteNotificationEnabled()
            NotificationType.IDLE -> eventManager.isIdleNotificationEnabled()
            NotificationType.ARRIVAL_SOON -> eventManager.isArrivalSoonNotificationEnabled()
            NotificationType.ARRIVAL -> eventManager.isArrivalNotificationEnabled()
            else -> {
                Assert.unreachable()
                false
            }
        }
    }

    /**
     * Counterpart of fetchStatus that writes the state through the manager's setter for the given
     * type; it is called after the list entry has already been replaced.
     */
    private fun handleToggleChange(notificationType: NotificationType, isChecked: Boolean) {
        val eventManager =
            G.get().briroto.ticketViewerEventManager
        when (notificationType) {
            NotificationType.OFF_ROUTE -> eventManager.enableOffRouteNotification(isChecked)
            NotificationType.IDLE -> eventManager.enableIdleNotification(isChecked)
            NotificationType.ARRIVAL_SOON -> eventManager.enableArrivalSoonNotification(isChecked)
            NotificationType.ARRIVAL -> eventManager.enableArrivalNotification(isChecked)
            else -> Assert.unreachable()
        }
    }
}
