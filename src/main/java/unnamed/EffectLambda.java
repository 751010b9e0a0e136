package unnamed;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;
import com.briroto.android.briroto.FragmentPrivateGroups;

import com.briroto.android.briroto.components.DeviceOrientationListenerKt;

import kotlin.jvm.functions.Function1;

/**
 * App DisposableEffect bodies (R8-merged, two captures): case 10 starts the orientation listener of
 * DeviceOrientationListenerKt.
 */
public final class EffectLambda implements Function1 {
    public final int mSelector;
    public final Object mFirst;
    public final Object mSecond;

    public EffectLambda(int selector, Object first, Object second) {
        mSelector = selector;
        mFirst = first;
        mSecond = second;
    }

    @Override
    public final Object invoke(Object scope) {
        switch (mSelector) {
            case 21: return FragmentPrivateGroups.accessPopulateGroupList((SnapshotStateList) mFirst, (FragmentPrivateGroups) mSecond, (LazyListScope) scope);
            case 22: return FragmentPrivateGroups.accessBindCardListener((GCard) mFirst, (GEventListener) mSecond, (DisposableEffectScope) scope);
            default: return DeviceOrientationListenerKt.createOrientationEffect((Context) mFirst, (Function1) mSecond, (DisposableEffectScope) scope);
        }
    }
}
