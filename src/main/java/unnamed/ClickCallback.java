package unnamed;

import com.briroto.android.briroto.components.PitchModel;
import com.briroto.android.briroto.components.PitchView;

import kotlin.jvm.functions.Function0;

/**
 * App click lambdas (R8-merged, two captures): case 22 forwards a PitchView banner tap.
 */
public final class ClickCallback implements Function0 {
    public final int mSelector;
    public final Object mFirst;
    public final Object mSecond;

    public ClickCallback(int selector, Object first, Object second) {
        mSelector = selector;
        mFirst = first;
        mSecond = second;
    }

    @Override
    public final Object invoke() {
        return PitchView.invokeHandleBannerTap((PitchView) mFirst, (PitchModel) mSecond);
    }
}
