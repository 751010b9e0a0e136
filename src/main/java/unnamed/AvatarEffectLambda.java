package unnamed;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;

import com.briroto.android.api.GUser;
import com.briroto.android.briroto.components.BrirotoAvatarViewKt;

import kotlin.jvm.functions.Function1;

/**
 * App lambda (R8-merged): case 0 is BrirotoAvatarView's avatar-listener DisposableEffect body.
 */
public final class AvatarEffectLambda implements Function1 {
    public final GUser mUser;
    public final MutableState mDrawableState;
    public final int mSelector;

    public AvatarEffectLambda(GUser user, MutableState drawableState, int selector) {
        mUser = user;
        mDrawableState = drawableState;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object scope) {
        return BrirotoAvatarViewKt.invokeAttachAvatarListener(mUser, mDrawableState, (DisposableEffectScope) scope);
    }
}
