package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.api.GUser;
import com.briroto.android.briroto.components.BrirotoAvatarViewKt;

import kotlin.jvm.functions.Function2;

/**
 * Restart block (R8-merged): case 0 recomposes BrirotoAvatarView.
 */
public final class AvatarRestartLambda implements Function2 {
    public final GUser mUser;
    public final int mChanged;
    public final int mSelector;

    public AvatarRestartLambda(GUser user, int changed, int selector) {
        mUser = user;
        mChanged = changed;
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object composer, Object force) {
        return BrirotoAvatarViewKt.invokeComposeBrirotoAvatarView(mUser, mChanged, (Composer) composer, (Integer) force);
    }
}
