package com.briroto.android.briroto.platform;

/**
 * LISTENER_AVATAR is passed as the event code e. AVATAR_STATE_CHANGED is a bit within p0.
 */
public class GE extends com.briroto.android.api.GE {
    /**
     * A listener state base offset to push things further along.
     */
    public static final int LISTENER_BASE_OFFSET = 1424;

    /**
     * A listener state from the avatar progress sink.
     */
    public static final int LISTENER_AVATAR = 2147419539;

    /**
     * An avatar state change event.
     */
    public static final int AVATAR_STATE_CHANGED = (1 << 0);
}
