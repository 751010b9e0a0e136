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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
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
import com.briroto.android.briroto.dialogs.DialogCreateShortcut
import com.briroto.android.briroto.dialogs.DialogFavoriteActions
import com.briroto.android.briroto.dialogs.DialogRenameFavorite
import com.briroto.android.briroto.firebase.analytics.FavoriteSummaryEvent
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Favorites: the saved shares, sent with a tap; the row menu edits, renames, deletes or pins a
 * shortcut; the add button starts a new favorite in the configurator.
 */
class FragmentFavoritesCompose : GFragment(), GEventListener {
    companion object {
        @JvmStatic
        fun newInstance() = FragmentFavoritesCompose()

        /** Drag-reorder: moves the favorite dragged from [from] to the place of [to], shown and kept. */
        @JvmStatic
        fun compareFavorites(favorites: SnapshotStateList<GTicket>, from: LazyListItemInfo, to: LazyListItemInfo): Any {
            favorites.add(to.index, favorites.removeAt(from.index))
            G.get().briroto.favoritesManager?.moveFavorite(from.index, to.index)
            return Unit
        }

        /** The add-favorite button under the list, rendered on the given composer. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun renderFavoriteFooter(fragment: FragmentFavoritesCompose, composer: Composer, changed: Int): Any {
            val content: @Composable () -> Unit = { fragment.FavoriteFooter(Modifier) }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            return Unit
        }

        /** Reloads [favorites] when the favorites list changed, as eventsOccurred does. */
        @JvmStatic
        fun onFavoritesEvent(favorites: SnapshotStateList<GTicket>, briroto: GBriroto?, code: Int, what: Int, extra: Any?) {
            if (18 == code && (what and 1) != 0) {
                reloadFavorites(favorites)
            }
        }

        /** Fills [favorites] and keeps it current until the effect leaves the composition. */
        @JvmStatic
        fun registerFavoriteListener(favorites: SnapshotStateList<GTicket>, scope: DisposableEffectScope): DisposableEffectResult {
            val listener = ComposeStateEventListener(0, favorites)
            reloadFavorites(favorites)
            G.get().briroto.favoritesManager?.addListener(listener)
            return scope.onDispose { G.get().briroto.favoritesManager?.removeListener(listener) }
        }

        private fun reloadFavorites(favorites: MutableList<GTicket>) {
            favorites.clear()
            G.get().briroto.favoritesManager?.favorites?.forEach { favorites.add(it) }
        }

        @JvmStatic
        fun openFavoritesDialog(shown: MutableState<Boolean>): Any {
            shown.value = true
            return Unit
        }

        @JvmStatic
        fun closeFavoritesDialog(shown: MutableState<Boolean>): Any {
            shown.value = false
            return Unit
        }
    }

    private val favorites = mutableStateListOf<GTicket>()

    override fun getTitle(): String = getString(R.string.quick_header_favorites)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    FavoritesScreen()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are only handled while the fragment is started.
        G.get().briroto.favoritesManager?.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        G.get().briroto.favoritesManager?.removeListener(this)
    }

    override fun onResumeEx() {
        super.onResumeEx()
        // Rebuilt on every resume, so changes made in pushed fragments show up.
        refresh()
    }

    override fun eventsOccurred(briroto: GBriroto?, code: Int, what: Int, extra: Any?) {
        // Favorites list changed.
        if (18 == code && (what and 1) != 0) {
            refresh()
        }
    }

    private fun refresh() {
        reloadFavorites(favorites)
    }

    private fun sendFavorite(ticket: GTicket) {
        pushFragment(FragmentConfigurator.newInstance(TicketBuilder(ticket, TicketBuilder.Type.Favorite, "fav")))
        FavoriteSummaryEvent.instance().sendFavorite(true)
    }

    private fun indexOfFavorite(ticket: GTicket): Int {
        val list = G.get().briroto.favoritesManager?.favorites ?: return -1
        for (i in 0 until list.length()) {
            if (list.at(i) === ticket) {
                return i
            }
        }
        return -1
    }

    private fun showActions(ticket: GTicket) {
        val builder = TicketBuilder(ticket, TicketBuilder.Type.Favorite, "fav")
        G.get().windowManager.pushDialog(DialogFavoriteActions.newInstance(object : DialogFavoriteActions.FavoriteActionListener {
            override fun editFavorite() {
                builder._type = TicketBuilder.Type.ModifyFavorite
                pushFragment(FragmentConfigurator.newInstance(builder))
            }

            override fun renameFavorite() {
                if (!G.get().briroto.consentManager.hasConsent()) {
                    G.get().showConsentDialog(object : FragmentConsent.ConsentListener {
                        override fun onConsentGranted() = renameFavorite()
                        override fun onConsentDenied() {}
                    })
                    return
                }
                val index = indexOfFavorite(ticket)
                if (index < 0) {
                    return // no longer a favorite
                }
                G.get().windowManager.pushDialog(DialogRenameFavorite.newInstance(object : DialogRenameFavorite.RenameFavoriteListener {
                    override fun renameComplete() {
                        FavoriteSummaryEvent.instance().incrementFavoritesModified()
                    }
                }, ticket, index))
            }

            override fun deleteFavorite() {
                val index = indexOfFavorite(ticket)
                if (index >= 0) {
                    G.get().briroto.favoritesManager.removeFavorite(index)
                    FavoriteSummaryEvent.instance().incrementFavoritesDeleted()
                }
            }

            override fun createShortcut() {
                G.get().windowManager.pushDialog(DialogCreateShortcut.newInstance(ticket))
            }
        }, builder))
    }

    @Composable
    private fun FavoritesScreen() {
        Box(modifier = Modifier.fillMaxSize()) {
            if (favorites.isEmpty()) {
                Text(
                    text = stringResource(R.string.dialog_favorites_info_nofaves),
                    modifier = Modifier.align(Alignment.Center).padding(24.dp)
                )
            }
            val listState = rememberLazyListState()
            val reorderState = rememberReorderableLazyListState(listState) { from, to -> compareFavorites(favorites, from, to) }
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                itemsIndexed(favorites, key = { _, ticket -> System.identityHashCode(ticket) }) { index, ticket ->
                    val content: @Composable ReorderableCollectionItemScope.(Boolean) -> Unit = {
                        Column {
                            FavoriteRow(ticket, Modifier.draggableHandle())
                            HorizontalDivider()
                        }
                    }
                    // Compiled, content is a Function4 (scope, dragging, composer, changed).
                    FragmentFavoritesComposeKt.ReorderableItemCustom(this, reorderState, System.identityHashCode(ticket), Modifier, index, true,
                        Function4::class.java.cast(content), currentComposer, 0, 0)
                }
            }
            FavoriteFooter(Modifier.align(Alignment.BottomEnd))
        }
    }

    @Composable
    private fun FavoriteFooter(modifier: Modifier) {
        FloatingActionButton(
            onClick = {
                pushFragment(FragmentConfigurator.newInstance(TicketBuilder(null, TicketBuilder.Type.NewFavorite, null)))
            },
            modifier = modifier.padding(16.dp)
        ) {
            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.add_favorite))
        }
    }

    @Composable
    private fun FavoriteRow(ticket: GTicket, dragHandle: Modifier) {
        val recipients = TicketBuilder(ticket, TicketBuilder.Type.Favorite, "fav").inviteNames.toString()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { sendFavorite(ticket) }
                .padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.DragHandle, contentDescription = null, modifier = dragHandle.padding(end = 8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = H.getTicketName(ticket) ?: "",
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (recipients.isNotEmpty()) {
                    Text(
                        text = recipients,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            IconButton(onClick = { showActions(ticket) }) {
                Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.edit_favorite))
            }
        }
    }
}
