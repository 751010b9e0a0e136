package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.briroto.android.briroto.FragmentFavoritesComposeKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import sh.calvin.reorderable.ReorderableLazyListState;

/**
 * Restart block: recomposes FragmentFavoritesComposeKt.ReorderableItemCustom with its arguments.
 */
public final class ReorderableItemUpdate implements Function2 {
    public final LazyItemScope mScope;
    public final ReorderableLazyListState mState;
    public final Object mKey;
    public final Modifier mModifier;
    public final Integer mIndex;
    public final boolean mCustomDragHandle;
    public final Function4 mContent;
    public final int mChanged;
    public final int mDefaults;

    public ReorderableItemUpdate(LazyItemScope scope, ReorderableLazyListState state, Object key, Modifier modifier, Integer index, boolean customDragHandle, Function4 content, int changed, int defaults) {
        mScope = scope;
        mState = state;
        mKey = key;
        mModifier = modifier;
        mIndex = index;
        mCustomDragHandle = customDragHandle;
        mContent = content;
        mChanged = changed;
        mDefaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object force) {
        return FragmentFavoritesComposeKt.restartReorderableItemCustom(mScope, mState, mKey, mModifier, mIndex, mCustomDragHandle, mContent, mChanged, mDefaults, (Composer) composer, (Integer) force);
    }
}
