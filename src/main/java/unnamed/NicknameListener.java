package unnamed;

import androidx.compose.runtime.MutableState;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.briroto.components.LeftNavigation;

/**
 * App listener (R8-merged): case 1 copies a changed nickname into LeftNavigation's state.
 */
public final class NicknameListener implements GEventListener {
    public final MutableState mNickName;
    public final int mSelector;

    public NicknameListener(MutableState nickName, int selector) {
        mNickName = nickName;
        mSelector = selector;
    }

    @Override
    public final void eventsOccurred(GBriroto briroto, int listener, int events, Object obj) {
        LeftNavigation.onUserEvent(mNickName, briroto, listener, events, obj);
    }
}
