package com.briroto.android.briroto

import android.content.Context
import com.briroto.android.api.GInvite

/**
 * The user-facing name of an invite type ("Email", "Link" ...), shown for a recipient that has no
 * address of its own.
 */
fun localizeInviteType(context: Context, type: Int): String {
    val resId = when (type) {
        GInvite.TYPE_ACCOUNT -> R.string.invite_builder_unknown_user
        GInvite.TYPE_EMAIL -> R.string.email
        GInvite.TYPE_SMS -> R.string.invite_builder_unknown_phone
        GInvite.TYPE_TWITTER -> R.string.twitter
        GInvite.TYPE_FACEBOOK -> R.string.facebook
        GInvite.TYPE_LINK, GInvite.TYPE_SHARE -> R.string.link
        GInvite.TYPE_GROUP -> R.string.invite_builder_unknown_group
        GInvite.TYPE_CLIPBOARD -> R.string.clipboard
        GInvite.TYPE_EVERNOTE -> R.string.evernote
        else -> R.string.invite_builder_unknown
    }
    return context.getString(resId)
}
