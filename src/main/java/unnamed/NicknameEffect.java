package unnamed;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;

import com.briroto.android.api.GUser;
import com.briroto.android.briroto.components.LeftNavigation;

import kotlin.jvm.functions.Function1;

/**
 * App lambda (R8-merged): case 1 is the profile header's nickname DisposableEffect body.
 */
public final class NicknameEffect implements Function1 {
    public final GUser mUser;
    public final MutableState mNickName;
    public final int mSelector;

    public NicknameEffect(GUser user, MutableState nickName, int selector) {
        mUser = user;
        mNickName = nickName;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object scope) {
        return LeftNavigation.nicknameEffect(mUser, mNickName, (DisposableEffectScope) scope);
    }
}
