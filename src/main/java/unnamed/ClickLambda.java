package unnamed;

import com.briroto.android.api.GCard;
import com.briroto.android.briroto.FragmentPrivateGroups;

import androidx.compose.runtime.Composer;

import com.briroto.android.api.GGroup;
import com.briroto.android.briroto.FragmentTags;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/** App lambdas merged by R8: click handlers with captured values (and one dialog content block). */
public final class ClickLambda extends Lambda implements Function0, Function2 {

    private final int kind;
    private final Object first;
    private final Object second;
    private final Object third;

    public ClickLambda(int kind, Object first, Object second) {
        this(kind, first, second, null);
    }

    public ClickLambda(int kind, Object first, Object second, Object third) {
        super(kind == 8 ? 2 : 0);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            default: return FragmentPrivateGroups.accessNavigateToCard((FragmentPrivateGroups) first, (GCard) second);
        }
    }

    /** Composable blocks (Composer, changed) with three captures: case 8 is the content of FragmentTags' tag actions dialog. */
    @Override
    public Object invoke(Object composer, Object changed) {
        return FragmentTags.renderActionsDialogContent((GGroup) first, (FragmentTags) second, (Function0) third, (Composer) composer, (Integer) changed);
    }
}
