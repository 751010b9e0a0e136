package unnamed;

import android.content.Context;

import androidx.compose.runtime.Composer;

import com.briroto.android.api.GInvite;
import com.briroto.android.briroto.components.DeviceOrientationListenerKt;
import com.briroto.android.briroto.components.InviteListView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Restart blocks (R8-merged, two captures): case 5 recomposes DeviceOrientationListener, case 6
 * an InviteListView item.
 */
public final class RestartLambda implements Function2 {
    public final int mChanged;
    public final int mSelector;
    public final Object mFirst;
    public final Object mSecond;

    public RestartLambda(int changed, int selector, Object first, Object second) {
        mChanged = changed;
        mSelector = selector;
        mFirst = first;
        mSecond = second;
    }

    @Override
    public final Object invoke(Object composer, Object force) {
        switch (mSelector) {
            case 6:
                return InviteListView.invokeInviteItemRestart((InviteListView) mFirst, (GInvite) mSecond, mChanged, (Composer) composer, (Integer) force);
            default:
                return DeviceOrientationListenerKt.restartDeviceOrientationListener((Context) mFirst, (Function1) mSecond, mChanged, (Composer) composer, (Integer) force);
        }
    }
}
