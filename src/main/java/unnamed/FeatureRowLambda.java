package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.FragmentFeatureShowcaseKt;
import com.briroto.android.briroto.WhatsNewItem;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8: recompose blocks (Composer, changed) of one-argument composables. */
public final class FeatureRowLambda implements Function2 {

    private final Object argument;
    private final int changed;
    private final int kind;

    public FeatureRowLambda(Object argument, int changed, int kind) {
        this.argument = argument;
        this.changed = changed;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object composer, Object force) {
        switch (kind) {
            default: return FragmentFeatureShowcaseKt.restartFeatureRow((WhatsNewItem) argument, changed, (Composer) composer, (Integer) force);
        }
    }
}
