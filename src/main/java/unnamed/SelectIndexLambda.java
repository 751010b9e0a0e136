package unnamed;

import androidx.compose.runtime.MutableIntState;

import com.briroto.android.briroto.FragmentFeatureShowcaseKt;

import kotlin.jvm.functions.Function0;

/** App lambdas merged by R8: click handlers that store an index into an int state. */
public final class SelectIndexLambda implements Function0 {

    private final int index;
    private final MutableIntState state;
    private final int kind;

    public SelectIndexLambda(int index, MutableIntState state, int kind) {
        this.index = index;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            default: return FragmentFeatureShowcaseKt.selectNoteIndex(index, state);
        }
    }
}
