package com.briroto.android.briroto.platform

import com.briroto.android.api.BrirotoFactory
import com.briroto.android.api.GInvite
import com.briroto.android.briroto.G

// 30 minutes, the app's default share duration.
private const val TAG_FAVORITE_DURATION_MS = 1800000L

/**
 * Saves a favorite that shares to the given tag (once: nothing is added when an equal favorite
 * exists), so a newly bought tag can be shared to with one tap.
 */
fun createFavoriteForTag(tagName: String?) {
    if (tagName.isNullOrEmpty()) {
        return
    }
    val favoritesManager = G.get().briroto.favoritesManager ?: return
    val ticket = BrirotoFactory.createTicket(TAG_FAVORITE_DURATION_MS, null, null)
    ticket.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, tagName, tagName))
    ticket.setName(tagName)
    if (!favoritesManager.hasFavorite(ticket)) {
        favoritesManager.addFavorite(ticket)
    }
}
