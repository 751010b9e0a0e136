package com.briroto.android.map;

import com.briroto.android.api.GCardMember;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;

/**
 * Supplies the drawable a card layer shows for a member in a given state.
 */
public interface GAvatarProvider extends GCommon
{
    GDrawable getMemberStateDrawable(GCardMember member, int state);
}
