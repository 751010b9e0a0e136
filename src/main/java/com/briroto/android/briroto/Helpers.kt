package com.briroto.android.briroto

import com.briroto.android.lib.GGroupManagerPrivate

/**
 * True when the user owns at least one premium tag (the tag half of H.isPremiumMember).
 */
fun hasPremiumTag(): Boolean =
    (BrirotoUtils.getGroupManager() as GGroupManagerPrivate).getOwnedTags().length() > 0

/**
 * True when the user has premium features to manage: a premium share or an owned tag.
 */
fun isPremiumOwner(): Boolean = H.isPremiumMember()
