package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.briroto.android.briroto.FragmentFixHashedAccount;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8: composable blocks (Composer, changed) with a fragment and four states. */
public final class ThemeContent implements Function2 {

    private final FragmentFixHashedAccount fragment;
    private final MutableState first;
    private final MutableState second;
    private final MutableState third;
    private final MutableState fourth;
    private final int kind;

    public ThemeContent(FragmentFixHashedAccount fragment, MutableState first, MutableState second, MutableState third,
            MutableState fourth, int kind) {
        this.fragment = fragment;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            default:
                return FragmentFixHashedAccount.surfaceContent(fragment, first, second, third, fourth, (Composer) composer, (Integer) changed);
        }
    }
}
