package unnamed;

import androidx.compose.runtime.MutableState;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.briroto.components.BrirotoAvatarViewKt;

/**
 * App listener (R8-merged): case 0 copies a changed avatar drawable into BrirotoAvatarView's state.
 */
public final class AvatarImageListener implements GEventListener {
    public final MutableState mDrawableState;
    public final int mSelector;

    public AvatarImageListener(MutableState drawableState, int selector) {
        mDrawableState = drawableState;
        mSelector = selector;
    }

    @Override
    public final void eventsOccurred(GBriroto briroto, int listener, int events, Object obj) {
        BrirotoAvatarViewKt.invokeOnAvatarImageChanged(mDrawableState, briroto, listener, events, obj);
    }
}
