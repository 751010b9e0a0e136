package com.briroto.android.briroto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.Composer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.briroto.android.api.GBriroto
import com.briroto.android.api.GEventListener
import com.briroto.android.api.GTicket
import com.briroto.android.briroto.dialogs.DialogSaveFavorite
import kotlinx.coroutines.delay

/**
 * History of shares: each row shows who it went to and the time left (or how long ago it
 * expired). An active share can be modified, extended by 15 minutes or stopped; an expired one
 * can be sent again or saved as a favorite.
 */
class FragmentHistoryCompose : GFragment(), GEventListener {
    companion object {
        @JvmStatic
        fun newInstance() = FragmentHistoryCompose()

        /** Fills the fragment's history list. */
        @JvmStatic
        fun loadHistoryEntries(fragment: FragmentHistoryCompose): Any {
            fragment.refresh()
            return Unit
        }

        /** Reloads [tickets] on ticket or favorites changes, as eventsOccurred does. */
        @JvmStatic
        fun onHistoryEvent(tickets: SnapshotStateList<GTicket>, briroto: GBriroto?, code: Int, what: Int, extra: Any?) {
            if ((1 == code && (what and 0x70020) != 0) || (18 == code && (what and 1) != 0)) {
                reloadTickets(tickets)
            }
        }

        /** Fills [tickets] and keeps it current until the effect leaves the composition. */
        @JvmStatic
        fun registerHistoryListener(tickets: SnapshotStateList<GTicket>, scope: DisposableEffectScope): DisposableEffectResult {
            val listener = ComposeStateEventListener(1, tickets)
            reloadTickets(tickets)
            G.get().briroto.addListener(listener)
            G.get().briroto.favoritesManager?.addListener(listener)
            return scope.onDispose {
                G.get().briroto.removeListener(listener)
                G.get().briroto.favoritesManager?.removeListener(listener)
            }
        }

        private fun reloadTickets(tickets: MutableList<GTicket>) {
            tickets.clear()
            G.get().briroto.historyManager?.tickets?.forEach { ticket ->
                // Deleted tickets are not listed.
                if ((ticket.state and 0x100) == 0) {
                    tickets.add(ticket)
                }
            }
            // Latest expiry first, as FragmentHistory orders its rows.
            tickets.sortByDescending { it.expireTime }
        }

        /** The history screen onCreateView sets, rendered on the given composer. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun renderHistoryList(fragment: FragmentHistoryCompose, composer: Composer, changed: Int): Any {
            val content: @Composable () -> Unit = { MaterialTheme { fragment.HistoryScreen() } }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            return Unit
        }

        /** One list item: the history screen's empty-list text, shown while no share is in the list. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun renderHistoryItem(fragment: FragmentHistoryCompose, scope: LazyItemScope, composer: Composer, changed: Int): Any {
            val content: @Composable () -> Unit = {
                if (fragment.tickets.isEmpty()) Text(stringResource(R.string.history_empty), Modifier.padding(24.dp))
            }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            return Unit
        }

        // 15 minutes per extension, at most 12 hours from now.
        private const val EXTEND_MS = 15 * 60 * 1000L
        private const val MAX_REMAINING_MS = 12 * 60 * 60 * 1000L
    }

    private val tickets = mutableStateListOf<GTicket>()

    override fun getTitle(): String = getString(R.string.widget_history)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    HistoryScreen()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        G.get().briroto.addListener(this)
        G.get().briroto.favoritesManager?.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        G.get().briroto.removeListener(this)
        G.get().briroto.favoritesManager?.removeListener(this)
    }

    override fun onResumeEx() {
        super.onResumeEx()
        refresh()
    }

    override fun eventsOccurred(briroto: GBriroto?, code: Int, what: Int, extra: Any?) {
        // Ticket list or ticket state changes (1), favorites changed (18).
        if ((1 == code && (what and 0x70020) != 0) || (18 == code && (what and 1) != 0)) {
            refresh()
        }
    }

    private fun refresh() {
        reloadTickets(tickets)
    }

    private fun isActive(ticket: GTicket, now: Long) = ticket.isActive && ticket.expireTime > now

    private fun modifyOrResend(ticket: GTicket, active: Boolean) {
        val type = if (active) TicketBuilder.Type.Modify else TicketBuilder.Type.New
        pushFragment(FragmentConfigurator.newInstance(TicketBuilder(ticket, type, "hst")))
    }

    private fun extend(ticket: GTicket) {
        val now = G.get().briroto.time
        val remain = maxOf(ticket.expireTime - now, 0L)
        if (remain < MAX_REMAINING_MS) {
            ticket.modify(minOf(remain + EXTEND_MS, MAX_REMAINING_MS), null, null)
        }
    }

    private fun isFavorite(ticket: GTicket): Boolean =
        null != G.get().briroto.favoritesManager?.findMatch(ticket)

    @Composable
    private fun HistoryScreen() {
        var now by remember { mutableLongStateOf(G.get().briroto.time) }
        LaunchedEffect(Unit) {
            while (true) {
                delay(1000)
                now = G.get().briroto.time
            }
        }
        Box(modifier = Modifier.fillMaxSize()) {
            if (tickets.isEmpty()) {
                Text(
                    text = stringResource(R.string.history_empty),
                    modifier = Modifier.align(Alignment.Center).padding(24.dp)
                )
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(tickets) { ticket ->
                    HistoryRow(ticket, now)
                    HorizontalDivider()
                }
            }
        }
    }

    @Composable
    private fun HistoryRow(ticket: GTicket, now: Long) {
        val active = isActive(ticket, now)
        val names = TicketBuilder(ticket, TicketBuilder.Type.New, null).inviteNames.toString()
        val title = ticket.name?.takeIf { it.isNotEmpty() } ?: names
        val remaining = ticket.expireTime - now
        val status = if (active) {
            H.ElapsedToStr(remaining, false) + " " + stringResource(R.string.history_text_remaining).lowercase()
        } else {
            stringResource(R.string.history_ticket_state_expired) + " " +
                stringResource(R.string.common_ago_1s, H.ElapsedToStr(maxOf(-remaining, 0L), false))
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { modifyOrResend(ticket, active) }
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Text(text = title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (names.isNotEmpty() && names != title) {
                Text(text = names, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Text(text = status, style = MaterialTheme.typography.bodySmall)
            Row {
                if (active) {
                    TextButton(onClick = { modifyOrResend(ticket, true) }) {
                        Text(stringResource(R.string.history_button_modify))
                    }
                    TextButton(onClick = { extend(ticket); refresh() }) {
                        Text(stringResource(R.string.history_button_add_15))
                    }
                    TextButton(onClick = { ticket.modify(0, null, null) }) {
                        Text(stringResource(R.string.history_button_expire))
                    }
                } else {
                    TextButton(onClick = { modifyOrResend(ticket, false) }) {
                        Text(stringResource(R.string.history_button_resend))
                    }
                    TextButton(onClick = { ticket.deleteTicket() }) {
                        Text(stringResource(R.string.quick_menu_delete))
                    }
                    if (!isFavorite(ticket)) {
                        TextButton(onClick = {
                            G.get().windowManager.pushDialog(DialogSaveFavorite.newInstance(ticket, null))
                        }) {
                            Text(stringResource(R.string.add_to_favorites))
                        }
                    }
                }
            }
        }
    }
}
